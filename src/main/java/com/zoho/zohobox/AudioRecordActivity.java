/*
 * Records a voice clip for a form field in parts, with a countdown capped at a requested duration.
 * Each start or resume creates a new MediaRecorder that writes to one temporary cache file. Each
 * pause, or a stop while recording, stops that recorder on a background task and appends the part
 * to the target file. A Handler runnable ticks every 100 ms, counting elapsed milliseconds and
 * whole seconds, and ends the session once the limit is reached. The flags stop (no session under
 * way) and pause (recorder running) are shared by the buttons, the timer and both tasks; on
 * finishing, the field's form view gets the recorded length and its playback layout.
 */
package com.zoho.zohobox;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZOHOCreator;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class AudioRecordActivity extends ActionBarActivity {

    public static final String AUDIO_TITLE = "AUDIO_TITLE";
    public static final String RECORD_DURATION = "RECORD_DURATION";
    public static final String AUDIO_TARGET_FILE = "AUDIO_TARGET_FILE";

    public final static String AUDIO_FIELD_LAYOUT = "AUDIO_FIELD_LAYOUT";
    public final static String AUDIO_FIELD_OBJECT = "AUDIO_FIELD_OBJECT";
    public final static String AUDIO_FIELD_ID = "AUDIO_FIELD_ID";

    private ZCApplication zcApp;
    private ZCField zcField;
    /**
     * Recording limit in milliseconds, read from RECORD_DURATION; it stays 0 without that extra,
     * and then the very first timer tick (pro 100 >= 0) already reaches the limit.
     */
    private int duration;
    private View zcFieldLayout;
    /**
     * Final audio file that every recorded part is appended to; it is also set as the field's
     * record file path when recording starts.
     */
    private String targetFile = null;
    private MediaRecorder mMediaRecorder = null;
    /**
     * True while a part is being recorded, false when paused or not yet started.
     */
    private boolean pause = false;
    private ProximaNovaTextView durationTimerTextView;

    ProximaNovaTextView pauseOrRecordTextview;
    LinearLayout playBackLayout;
    RelativeLayout fieldValueBeforeSelect;
    ProximaNovaTextView decreasingTimerFormLayout;
    /**
     * Timer counters: pro sums milliseconds at 100 per tick, tmp counts ticks within the current
     * second, and decreasecount counts whole seconds elapsed, with increasecount rising alongside
     * it.
     */
    int increasecount = 0;
    int pro = 0;
    int decreasecount = 0;
    int tmp = 0;
    Handler handler = new Handler();
    SeekBarForRecording seekBarForRecording = null;
    /**
     * True when no session is under way; while it is set the timer stops re-posting itself and the
     * back button leaves directly.
     */
    boolean stop = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zcApp = ZOHOCreator.getCurrentApplication();
        /**
         * setting up the theme.
         */
        MobileUtil.setTheme(zcApp.getThemeColor(), this);
        setContentView(R.layout.activity_audio_record);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolBarAudioRecord);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        MobileUtil.setTitleBarFromTheme(this, mToolbar, 1, "");

        setListenerForToolbarButtons(mToolbar);

        ProximaNovaTextView titleTextView = (ProximaNovaTextView) mToolbar.findViewById(R.id.actionBarTitle);
        titleTextView.setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
        titleTextView.setText("Audio");

        String audioTitle = "";
        if (getIntent().hasExtra(AUDIO_TITLE)) {
            audioTitle = getIntent().getExtras().getString(AUDIO_TITLE);
        }

        if (getIntent().hasExtra(RECORD_DURATION)) {
            duration = getIntent().getIntExtra(RECORD_DURATION, 0);
        }

        if (getIntent().hasExtra(AUDIO_TARGET_FILE)) {
            targetFile = getIntent().getExtras().getString(AUDIO_TARGET_FILE);
        }
        String audioFieldId = "";
        if (getIntent().hasExtra(AUDIO_FIELD_ID)) {
            audioFieldId = getIntent().getExtras().getString(AUDIO_FIELD_ID);
        }
        // The field and its form view are fetched from MobileUtil's object store under each key
        // joined with the field id; the view must be present, as its child views are looked up
        // below with no null check.
        zcField = (ZCField) MobileUtil.getUserObject(AUDIO_FIELD_OBJECT + audioFieldId);
        zcFieldLayout = (View) MobileUtil.getUserObject(AUDIO_FIELD_LAYOUT + audioFieldId);

        if (MobileUtil.isZohoBoxApp(this)) {
            Drawable backarrow = null;
            if (Build.VERSION.SDK_INT > 21) {
                backarrow = this.getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            } else {
                backarrow = this.getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            }
            if (backarrow != null) {
                backarrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(backarrow);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // These three views belong to the form's field layout, not to this screen, so what is
        // written to them on finishing shows up back in the form.
        fieldValueBeforeSelect = (RelativeLayout) zcFieldLayout.findViewById(R.id.fieldValueBeforeSelect);
        playBackLayout = (LinearLayout) zcFieldLayout.findViewById(R.id.playBackLayout);
        decreasingTimerFormLayout = (ProximaNovaTextView) zcFieldLayout.findViewById(R.id.decreasingTimer);
        durationTimerTextView = (ProximaNovaTextView) findViewById(R.id.durationTimerTextView);
        // Shows the full limit as m:ss, where seconds are total seconds minus whole minutes times
        // 60: 90000 ms gives 1 minute and 90 - 60 = 30, shown as 1:30.
        durationTimerTextView.setText(String.format("%01d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))));

        final LinearLayout pauseBtnLayout = (LinearLayout) findViewById(R.id.pauseBtnLayout);
        final LinearLayout stopButtonLayout = (LinearLayout) findViewById(R.id.stopButtonLayout);
        final LinearLayout recordBtnLayout = (LinearLayout) findViewById(R.id.recordBtnLayout);
        final LinearLayout recordingStateLayout = (LinearLayout) findViewById(R.id.recordingStateLayout);
        pauseOrRecordTextview = (ProximaNovaTextView) findViewById(R.id.pauseOrRecordTextview);

        seekBarForRecording = new SeekBarForRecording(durationTimerTextView);

        recordBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing starts on this tap unless MobileUtil.checkAppPermission returns true.
                if (MobileUtil.checkAppPermission(AudioRecordActivity.this, 124, 1)) {
                    if (zcField != null) {
                        recordBtnLayout.setVisibility(View.GONE);
                        recordingStateLayout.setVisibility(View.VISIBLE);
                        // The field points at the target file before any part is recorded into it.
                        zcField.getRecordValue().setFilePath(targetFile);
                        // Marks the recorder as running and clears the counters so the countdown
                        // starts again from the full limit.
                        pause = true;
                        pro = 0;
                        decreasecount = 0;
                        increasecount = 0;
                        StartRecordTask startTask = new StartRecordTask();
                        startTask.execute();
                    }
                    // removeCallBacksAndStart drops any pending tick before posting, so repeated
                    // taps never run two tick chains at once.
                    stop = false;
                    if (seekBarForRecording != null) {
                        seekBarForRecording.removeCallBacksAndStart();
                    }
                }
            }
        });

        pauseBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pause false means paused: this branch resumes into a new part, while the other
                // stops the current part and appends it.
                if (!pause) {
                    pauseBtnLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.audio_pause_btn_bg));
                    pauseOrRecordTextview.setText(getResources().getString(R.string.pause));
                    pause = true;
                    StartRecordTask startTask = new StartRecordTask();
                    startTask.execute();
                } else {
                    pauseBtnLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.audio_record_btn_bg));
                    pauseOrRecordTextview.setText(getResources().getString(R.string.record));
                    pause = false;
                    PauseRecordTask task = new PauseRecordTask();
                    task.execute();
                }
                // The timer is reposted after either branch; when pausing, it runs one tick and
                // then, with pause false, does not post itself again.
                stop = false;
                if (seekBarForRecording != null) {
                    seekBarForRecording.removeCallBacksAndStart();
                }
            }
        });

        stopButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
            }
        });
    }

    /**
     * Re-route the hardware back button-click to the stop button, so that in the worst case, the recording can be stopped as well as saved.
     */
    @Override
    public void onBackPressed() {
        // While a session is under way, only the dialog's positive button stops and saves;
        // otherwise back closes the screen as usual.
        if (!stop) {
            final AlertDialog alertDialog = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(this, "", "Do you want to stop recording", "Ok");
            View positiveView = (View) alertDialog.findViewById(R.id.containerpositivebtnDialogMessage);
            positiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopRecording();
                    alertDialog.dismiss();

                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every part is written to this same cache path, so each new start overwrites the previous
     * part.
     */
    String getTemporaryFileName() {
        return getCacheDir().getAbsolutePath() + File.separator + "tmprecord";
    }

    /**
     * Passes the target file first and the fresh part second to Mp4ParserMerger.appendAudioFiles,
     * and runs on the PauseRecordTask background thread.
     */
    private void appendToFile(@NonNull String outputFile, @NonNull String aacfilet) {
        Mp4ParserMerger.appendAudioFiles(outputFile, aacfilet);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (seekBarForRecording != null) {
            seekBarForRecording.removeCallBacks();
        }
        // A part still recording when the screen is destroyed is stopped and released here but not
        // appended. MediaRecorder.stop throws RuntimeException when no valid audio was captured;
        // that is only logged, so release still runs.
        if (!stop && pause && mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mMediaRecorder.release();
        }
    }

    /**
     * Holds the countdown text view and the runnable that the shared handler runs on the main
     * thread.
     */
    class SeekBarForRecording {

        TextView dValue = null;

        public SeekBarForRecording(TextView dValue) {
            this.dValue = dValue;
        }

        void removeCallBacksAndStart() {
            handler.removeCallbacks(durationTimerThread);
            handler.post(durationTimerThread);
        }

        void removeCallBacks() {
            handler.removeCallbacks(durationTimerThread);
        }

        Runnable durationTimerThread = new Runnable() {
            public void run() {
                // Each tick is 100 ms, so ten ticks make one second, and only then does the text
                // change: with duration 60000 and decreasecount 5, 55000 ms is shown as 0:55.
                pro = pro + 100;
                tmp++;

                if (tmp == 10) {
                    tmp = 0;
                    increasecount++;
                    decreasecount++;
                    dValue.setText(String.format("%01d:%02d", TimeUnit.MILLISECONDS.toMinutes((duration) - (decreasecount * 1000)),
                            TimeUnit.MILLISECONDS.toSeconds((duration) - (decreasecount * 1000)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((duration) - (decreasecount * 1000)))));
                }
                // Re-posting only while recording lets a pause or a stop end the chain after the
                // current tick.
                if (!stop && pause)
                    handler.postDelayed(this, 100);
                // Reaching the limit stops and appends the current part and writes the recorded
                // seconds to the form as m:ss (decreasecount 60 gives 1:00). It then swaps the
                // form to playback and closes the screen, as the stop button does.
                if (pro >= duration) {
                    PauseRecordTask task = new PauseRecordTask();
                    task.execute();
                    stop = true;
                    decreasingTimerFormLayout.setText(String.format("%01d:%02d", TimeUnit.MILLISECONDS.toMinutes(decreasecount * 1000),
                            TimeUnit.MILLISECONDS.toSeconds(decreasecount * 1000) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(decreasecount * 1000))));
                    increasecount = 0;
                    decreasecount = 0;
                    tmp = 0;
                    pro = 0;
                    fieldValueBeforeSelect.setVisibility(View.GONE);
                    playBackLayout.setVisibility(View.VISIBLE);
                    finish();
                }

                // Once the session is over, by the limit or by a stop, the field's record value is
                // marked as uploaded and the second counters are cleared.
                if (stop) {
                    zcField.getRecordValue().setFileUploaded(true);
                    increasecount = 0;
                    decreasecount = 0;
                }
            }
        };
    }

    /**
     * Ends the session, appending the current part only if the button label shows that recording
     * is running. It then reports the elapsed whole seconds to the form, resets the counters and
     * closes; setting stop lets the pending timer tick end its chain.
     */
    private void stopRecording() {
        if (pauseOrRecordTextview.getText().equals(getString(R.string.pause))) {
            pause = false;
            PauseRecordTask task = new PauseRecordTask();
            task.execute();
        }
        // Same m:ss format as the countdown but for elapsed time: decreasecount 75 gives 75000 ms,
        // shown as 1:15.
        decreasingTimerFormLayout.setText(String.format("%01d:%02d", TimeUnit.MILLISECONDS.toMinutes(decreasecount * 1000),
                TimeUnit.MILLISECONDS.toSeconds(decreasecount * 1000) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(decreasecount * 1000))));
        pro = 0;
        decreasecount = 0;
        increasecount = 0;
        fieldValueBeforeSelect.setVisibility(View.GONE);
        playBackLayout.setVisibility(View.VISIBLE);
        stop = true;
        finish();
    }

    /**
     * Start recording a new part into the temporary file.
     */
    class StartRecordTask extends AsyncTask<Object, Void, Exception> {
        @Override
        @SuppressLint("NewApi")
        protected Exception doInBackground(Object... params) {
            // A new recorder is built each time, as a stopped and released MediaRecorder cannot be
            // reused. MediaRecorder needs the source set before the output format, and the format
            // before the encoder and prepare.
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setOutputFile(getTemporaryFileName());
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            Exception exception = null;
            try {
                mMediaRecorder.prepare();
                mMediaRecorder.start();
            } catch (Exception e) {
                exception = e;
                // On failure the recorder is released here and the exception is handed to
                // onPostExecute on the main thread.
                mMediaRecorder.release();
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            if (exception != null) {
                exception.printStackTrace();
                stop = true;
                pause = false;
                if (seekBarForRecording != null) {
                    seekBarForRecording.removeCallBacks();
                }
                Toast.makeText(AudioRecordActivity.this, "Unable to start recording", Toast.LENGTH_SHORT).show();
                if (new File(targetFile).exists()) {
                    // The parts recorded before this start are kept, as the stop button keeps them.
                    stopRecording();
                    zcField.getRecordValue().setFileUploaded(true);
                    return;
                }
                // Nothing was recorded, so the field is empty again and a tap records anew.
                zcField.getRecordValue().setFilePath(null);
                finish();
            }
        }
    }

    /**
     * Stop the recording and append the newly recorded part to the end of the the output file.
     */
    class PauseRecordTask extends AsyncTask<Object, Void, Exception> {
        @Override
        protected Exception doInBackground(Object... params) {
            Exception exception = null;
            try {
                // stop ends the part and finalizes the temporary file; if stop or release throws,
                // nothing is appended, so that part is dropped.
                mMediaRecorder.stop();
                mMediaRecorder.release();
            } catch (Exception ex) {
                ex.printStackTrace();
                exception = ex;
                if (mMediaRecorder != null) {
                    mMediaRecorder.release();
                }
            }

            // Appending runs on this background thread, so the file merge does not block the UI.
            if (exception == null) {
                appendToFile(targetFile, getTemporaryFileName());
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            if (exception != null)
                exception.printStackTrace();
        }
    }


    /**
     * Clicks on the toolbar's custom back layout go through onBackPressed, so they get the same
     * stop confirmation; a null toolbar gets no listener.
     */
    private void setListenerForToolbarButtons(Toolbar toolBar) {

        if (toolBar != null) {
            RelativeLayout backButtonLayoutLayout = (RelativeLayout) toolBar.findViewById(R.id.backCancelActionLayout);
            backButtonLayoutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

    }

}
