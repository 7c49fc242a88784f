package com.zoho.zohobox;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCChoice;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZOHOCreator;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LinearLayout for one form field. The playback fields below (pro, tmp, increasecount,
 * decreasecount, play, mPlayer) hold shared state for SeekBarForPlaying, so only one playback can
 * move them at a time.
 */
public class ZCFieldlLayoutAndroid extends LinearLayout{
	/** Field java object (Model) object */
	private ZCField zcField = null;
	ZCRecordValue recValue = null;
	private ActionBarActivity mActivity = null;
	private Context context;
	private boolean isImageObtained = true;
	boolean pausePlaying=false;
	boolean stop = false;
	/**
	 * Bound to the looper of the thread that builds this layout. The seek bar Runnable is posted
	 * here, so its view updates run on that thread.
	 */
	Handler handler = new Handler();
	int pro = 0;
	int increasecount = 0;
	int decreasecount = 0;
	boolean play = false;
	MediaPlayer mPlayer = null;
	int tmp = 0;
	SeekBar.OnSeekBarChangeListener seekBarOnSeekChangeListener = null;
	View v = null;
	int formLayoutType;
	
	
	/**
	 * This is implementation for multi select choice popup.
	 * The select/Deselect will be handled here
	 *
	 */
	private class ChoiceListViewAdapterMultiselect extends BaseAdapter{
		Context context;
		List<ZCChoice> choiceList;
		List<ZCChoice> selectedChoiceList;
		/**
		 * Holds one entry per choice index. The constructor fills every index with false, so the
		 * get() calls below never unbox a null for 0..size-1. A position outside that range throws
		 * a NullPointerException.
		 */
		HashMap<Integer, Boolean> selectionMap = new HashMap<Integer, Boolean>( );
		LayoutInflater mInflater;
		boolean isInline = false;
		int formLayoutType;
		/**
		 * Constructor
		 */
		public ChoiceListViewAdapterMultiselect(Context contxt,List<ZCChoice> choices, List<ZCChoice> selectedChoices, boolean isInline, int formLayoutType) {
			this.context = contxt;
			this.choiceList = choices;
			this.selectedChoiceList = selectedChoices;
			this.mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.isInline = isInline;
			this.formLayoutType = formLayoutType;
			for(int i=0;i<choices.size();i++) {
				selectionMap.put(i, false);
			}
			if(selectedChoices != null) {
				for(int i=0;i<selectedChoices.size();i++) {
					// Selected choices are matched with indexOf, which uses equals. A selected
					// choice missing from the list is ignored. With duplicate choices only the
					// first match is marked.
					int index = choices.indexOf(selectedChoices.get(i));
					if(index != -1) {
						selectionMap.put(index, true);
					}
				}
			}
		}

		@Override
		public int getCount() {

			return choiceList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void toogleSelect(int pos) {
			if(selectionMap.get(pos)) {
				selectionMap.put(pos, false);
			}
			else {
				selectionMap.put(pos, true);
			}
		}

		/**
		 * Results follow list order, not the order in which items were ticked.
		 */
		public List<ZCChoice> getselectedChoices() {
			List<ZCChoice> selectedChoices = new ArrayList<ZCChoice>();
			for(int i=0;i<choiceList.size();i++) {
				if(selectionMap.get(i)) {
					selectedChoices.add(choiceList.get(i));
				}
			}
			return selectedChoices;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if(v == null) {
				// Inline with formLayoutType 1 uses the inline row. Any other inline type uses the
				// right-left row. A recycled convertView keeps the layout it was first inflated
				// with.
				if(isInline && formLayoutType == 1){
					v = mInflater.inflate(R.layout.android_choice_list_item_inline, null);
				}else if(isInline){
					v = mInflater.inflate(R.layout.android_choice_list_item_right_left_inline, null);
				}else {
					v = mInflater.inflate(R.layout.android_choice_list_item, null);
				}
			}
			else {
				v = convertView;
			}
			ProximaNovaTextView itemName = (ProximaNovaTextView)v.findViewById(R.id.recText);
			itemName.setText(choiceList.get(position).getValue());

			CheckBox choiceCheckBox = (CheckBox) v.findViewById(R.id.choiceCheckBox);
			if(selectionMap.get(position) ) {
				choiceCheckBox.setChecked(true);
			}
			else {
				choiceCheckBox.setChecked(false);
			}
			return v;
		}
	}
	/**
	 *
	 * The select will be handled here for singlve select field.
	 */
	private class ChoiceListViewAdapterSingleSelect extends BaseAdapter{
		Context context;
		List<ZCChoice> choiceList;
		HashMap<Integer, Boolean> selectionMap = new HashMap<Integer, Boolean>( );
		LayoutInflater mInflater;
		boolean isInline = false;
		int formLayoutType;

		/**
		 * Constructor
		 */
		public ChoiceListViewAdapterSingleSelect(Context contxt,List<ZCChoice> choices, ZCChoice selectedChoice, boolean isInline, int formLayoutType) {
			this.context = contxt;
			this.choiceList = choices;
			this.mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.isInline = isInline;
			this.formLayoutType = formLayoutType;
			for(int i=0;i<choices.size();i++) {
				selectionMap.put(i, false);
			}
			if(selectedChoice != null) {
				int index = choices.indexOf(selectedChoice);
				if(index != -1) {
					selectionMap.put(index, true);
				}
			}
		}

		@Override
		public int getCount() {
			return choiceList.size();
		}

		@Override
		public Object getItem(int position) {
			return choiceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Keeps at most one entry true. Returns the newly selected choice, or null when the tap
		 * clears the current selection.
		 */
		public ZCChoice toogleSelect(int pos) {
			ZCChoice toReturn = null;
			if(selectionMap.get(pos)) {
				selectionMap.put(pos, false);
			}
			else {
				for(int i=0;i<choiceList.size();i++) {
					if(i == pos) {
						selectionMap.put(i, true);
						toReturn = choiceList.get(pos);
					}
					else {
						selectionMap.put(i, false);
					}
				}

			}
			return toReturn;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if(v == null) {
				if(isInline && formLayoutType == 1){
					v = mInflater.inflate(R.layout.android_choice_list_item_inline, null);
				}else if(isInline){
					v = mInflater.inflate(R.layout.android_choice_list_item_right_left_inline, null);
				}else {
					v = mInflater.inflate(R.layout.android_choice_list_item, null);
				}
			}
			else {
				v = convertView;
			}
			ProximaNovaTextView itemName = (ProximaNovaTextView)v.findViewById(R.id.recText);
			itemName.setText(choiceList.get(position).getValue());

			CheckBox choiceCheckBox = (CheckBox) v.findViewById(R.id.choiceCheckBox);
			if(selectionMap.get(position) ) {
				choiceCheckBox.setChecked(true);
			}
			else {
				choiceCheckBox.setChecked(false);
			}
			return v;
		}
	}
	class SeekBarForPlaying{
		/** Declaring the Views */
		TextView increasingTimerValue = null;
		TextView decreasingTimerValue = null;
		SeekBar seekBarForPlayBack = null;
		ImageView playOrPauseImageview = null;
		
		/**
		 * Creating the object for SeekBarForPlaying class and assigning the values.
		 * @param increasingTimerValue
		 * @param decreasingTimerValue
		 * @param seekBarForPlayBack
		 * @param playOrPauseImageview
		 */
		public SeekBarForPlaying(TextView increasingTimerValue, TextView decreasingTimerValue, SeekBar seekBarForPlayBack,  ImageView playOrPauseImageview) {
			this.increasingTimerValue = increasingTimerValue;
			this.decreasingTimerValue = decreasingTimerValue;
			this.seekBarForPlayBack = seekBarForPlayBack;
			this.playOrPauseImageview = playOrPauseImageview;
		}
		    /** Declaring the Runnable that advances the seekbar */
			Runnable moveSeekBarThreadForPlaying = new Runnable() {
			// Runs every 100 ms while playing, and pro grows by 100 each tick. tmp counts ticks,
			// so the timer labels change once every 10 ticks (one second). For example,
			// increasecount 75 gives 75000 ms, shown as "1:15". With getMax() 90000 and
			// decreasecount 15, the remaining time is 75000 ms, shown as "1:15".
			public void run() {
				pro +=100;
				tmp+=1;
				if(tmp==10){
					tmp = 0;
					increasecount = increasecount+1;
					decreasecount = decreasecount+1;
					increasingTimerValue.setText(""+String.format("%01d:%02d",
							TimeUnit.MILLISECONDS.toMinutes(increasecount*1000),
							TimeUnit.MILLISECONDS.toSeconds(increasecount*1000) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(increasecount*1000))));

					decreasingTimerValue.setText(""+String.format("%01d:%02d",
							TimeUnit.MILLISECONDS.toMinutes(seekBarForPlayBack.getMax()-decreasecount*1000),
							TimeUnit.MILLISECONDS.toSeconds(seekBarForPlayBack.getMax()-decreasecount*1000) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(seekBarForPlayBack.getMax()-decreasecount*1000))));
				}
				// The listener is set again on every tick before setProgress, so the progress
				// change reaches the current seekBarOnSeekChangeListener.
				seekBarForPlayBack.setOnSeekBarChangeListener(seekBarOnSeekChangeListener);
				 /** Setting the progress to the seekbar for playing.*/
				seekBarForPlayBack.setProgress(pro);
				/** Posting the Runnable again after a delay of 100 milli seconds while not paused and the
					 * progress value of seekbar is less than seekbar maximum value. */
				if(!pausePlaying && pro<seekBarForPlayBack.getMax()){
					
					// Reposting stops once pausePlaying is set or the end is reached. Calling
					// removeCallBacksAndStart resumes from the current pro.
					handler.postDelayed(this, 100);
				}
				 /** Checking weather the seekbar progress is greater than or equal to the seekbar maximum value*/
				if(pro>=seekBarForPlayBack.getMax()){

					/** Resetting the playback state*/
					tmp = 0;
					pro = 0;
					play = false;
					/** Setting the SeekBar progress to zero */
					seekBarForPlayBack.setProgress(0);
					/** Setting the SeekBar increasingTimerValue text to "0:00"*/
					increasingTimerValue.setText(""+String.format("%01d:%02d",
							TimeUnit.MILLISECONDS.toMinutes(0),
							TimeUnit.MILLISECONDS.toSeconds(0) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(0))));
					/** Setting the SeekBar decreasingTimerValue text to the seekbar maximum time.*/
					decreasingTimerValue.setText(String.format("%01d:%02d",
							TimeUnit.MILLISECONDS.toMinutes(seekBarForPlayBack.getMax()),
							TimeUnit.MILLISECONDS.toSeconds(seekBarForPlayBack.getMax()) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(seekBarForPlayBack.getMax()))));
					/** Setting the SeekBar playOrPauseImageview to play icon*/
					playOrPauseImageview.setImageResource(R.drawable.audio_play_icon);
					// At the end the player is stopped, released and set to null, so later null
					// checks see no live player.
					if(mPlayer != null) {
						mPlayer.stop();
						mPlayer.release();
						mPlayer = null;
					}
				}
			}
		};
		
		/**
		 * Method to remove the callbacks and start the handler.
		 */
		void removeCallBacksAndStart() {
			// Removing first stops a second chain of the Runnable from running, which would
			// advance pro twice per 100 ms.
			handler.removeCallbacks(moveSeekBarThreadForPlaying);
			handler.post(moveSeekBarThreadForPlaying);
		}
		
		/**
		 * Method for removing the call backs for seekbar and timer update
		 */
		void removeCallBacks() {
			handler.removeCallbacks(moveSeekBarThreadForPlaying);
		}
	}

	/**
	 * AlertDialogListviewAdapter is used to provide resuable solution(listview) for different
	 * dropdowns.
	 *
	 */
	public class AlertDialogListviewAdapter extends ArrayAdapter<String> {
		private List<String> values;
		private Context context;
		private LayoutInflater vi;
		public AlertDialogListviewAdapter(Context context, List<String> values) {
			super(context,0, values);
			this.values = values;
			this.context = context;
			vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {

			if (convertView == null) {
				convertView = vi.inflate(R.layout.textview_for_adapter, null);
			}
			ProximaNovaTextView itemTextView = (ProximaNovaTextView)convertView.findViewById(R.id.itemTextView);
			itemTextView.setText(values.get(position));
			return convertView;
		}
	}


	public class DecimalDigitsInputFilter implements InputFilter {
	    Pattern mPattern;String finalString="";
	    public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) {

        	// The empty middle alternative lets an empty string match. With (3, 2), "-123.45" and
        	// "12." pass, while "1234" and "1.234" fail.
        	mPattern=Pattern.compile("(-|)([0-9]{0,"+(digitsBeforeZero)+"})||(-|)([0-9]{0,"+(digitsBeforeZero)+"}(\\.[0-9]{0,"+(digitsAfterZero)+"}))");
	    }
	    @Override
	    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	    			// The candidate is the existing text with the new characters added after it,
	    			// and the start/end/dstart/dend ranges are not used. Returning "" drops the
	    			// input, and returning null keeps it unchanged.
	    			finalString = (dest.toString()+ source);
	    			// When the field holds "." and "-" is typed, the check is made against "-".
	    			if(finalString.equals(".-")){
	    				finalString ="-";
	    			}
	    			Matcher matcher = mPattern.matcher(finalString);
	    			if(!matcher.matches()){
						return "";
	    			}
	    		return null;
	    }
	}



	class BitmapDownloaderTask extends AsyncTask<Object, Object, Object> {
		ZCRecordValue recValue = null;
		ZCField zcField = null;
		View view = null;
		ProgressBar progressBar = null;
		String value = null;
		boolean isImageLink = false;
		boolean isAnnotated = false;
		URL nonAnnotatedImageUrl = null;
		Bitmap nonAnnotataedOrigBmp = null;
		View imageDisabledView = null;
		ImageView imageView = null;

		BitmapDownloaderTask(ZCRecordValue _recValue, ZCField _zcField, View view,ProgressBar _progressBar, ImageView _imageView, String _value) {
			recValue = _recValue;
			zcField = _zcField;
			this.view = view;
			progressBar = _progressBar;
			this.imageView = _imageView;
			this.value = _value;
		}

		@Override
		protected void onPreExecute() {
			this.progressBar.setVisibility(View.VISIBLE);
			this.imageDisabledView = view.findViewById(R.id.imageDisabledView);
			this.imageDisabledView.setVisibility(View.VISIBLE);
			// Set false while a download runs and back to true in onPostExecute.
			isImageObtained = false;
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected Object doInBackground(Object... params) {
			URL url = null;
			Bitmap bmp = null;

			// A file value that is not a Bitmap is logged and ignored, and the code goes on to
			// load the image.
			try {
				if(zcField.getRecordValue().getFileValue() != null) {
					bmp = (Bitmap)zcField.getRecordValue().getFileValue();
				}

			} catch (ClassCastException e1) {
				e1.printStackTrace();
			}

			// A value containing "/data/" is read from the local record database with no network
			// access. In this branch the bitmap from the record value is not returned, and empty
			// bytes give null.
			if(value != null  && value.length() > 0 && value.contains("/data/")) {
				byte[] imgbytes = ZOHOCreator.getRecordDBHelper().getImageBitmap(value);
				if(imgbytes != null && imgbytes.length > 0){
					bmp = BitmapFactory.decodeByteArray(imgbytes, 0, imgbytes.length);
					return bmp;
				}
			}else {
				if(bmp != null) {
					return bmp;
				}
				try {
					if(!value.startsWith("/") && value.contains("/")) {
						if(value.length() == 0) {
							if(zcField.isPresetImage()) {
								if(FieldType.IMAGE.equals(zcField.getType())){
									url = new URL(ZOHOCreator.getPresetImageDownloadUrl(zcField.getBaseForm().getAppOwner(), zcField.getBaseForm().getAppLinkName(), zcField.getBaseForm().getComponentLinkName(), zcField.getFieldName()));
								}
							}
						}
						else {
						if(FieldType.SIGNATURE.equals(zcField.getType()) && ZOHOCreator.getCurrentView() != null) {
							url = new URL(ZOHOCreator.getFileUploadURL(zcField.getRecordValue().getDisplayValue(),ZOHOCreator.getCurrentView().getAppOwner(),ZOHOCreator.getCurrentView().getAppLinkName(),ZOHOCreator.getCurrentView().getComponentLinkName(),true));
						}
						else if(value.startsWith("https://") || value.startsWith("http://") || value.contains("/")){
							isImageLink = true;
							url = new URL(value);
						}
						else{
							url = new URL(ZOHOCreator.getFileUploadURL(value,ZOHOCreator.getCurrentView().getAppOwner(),ZOHOCreator.getCurrentView().getAppLinkName(),ZOHOCreator.getCurrentView().getComponentLinkName(),true));
						}
						}
					}
					else {
						// Reached when value starts with "/" or has no "/". The file name is the
						// last segment of the display value, so "/a/b/photo.jpg" gives
						// "photo.jpg".
						String tokens[] = zcField.getRecordValue().getDisplayValue().split("/");
						// An annotated image gets two URLs: the annotated one to show and the
						// original one. The original is found through the record at the
						// "recordposition" intent extra.
						if(zcField.getRecordValue().getAnnotateJson() != null && zcField.getRecordValue().getAnnotateJson().length() > 0) {
							String subFormFieldLinkName = null;
							if(zcField.getBaseForm().getBaseSubFormField() != null) {
								subFormFieldLinkName = zcField.getBaseForm().getBaseSubFormField().getFieldName();
							}
							url  = new URL(ZOHOCreator.getFileUploadURLForPrevAnnotate(tokens[tokens.length-1],ZOHOCreator.getCurrentView().getAppOwner(),ZOHOCreator.getCurrentView().getAppLinkName(),ZOHOCreator.getCurrentView().getComponentLinkName(),true));
							isAnnotated = true;
							nonAnnotatedImageUrl = new URL(ZOHOCreator.getFileUploadURLForNonAnnotatedOrigImage(((ZCRecord) ZOHOCreator.getCurrentView().getRecords().get(ZCFieldlLayoutAndroid.this.mActivity.getIntent().getExtras().getInt("recordposition"))).getRecordId(),
									zcField.getRecordValue().getTimeStamp()+"_"+zcField.getFieldName()+"_nonAnnotatedOrigImg",
									ZOHOCreator.getCurrentView().getAppOwner(), ZOHOCreator.getCurrentView().getAppLinkName(),
									ZOHOCreator.getCurrentView().getComponentLinkName(),
									subFormFieldLinkName));
						}
						else {
							url  = new URL(ZOHOCreator.getFileUploadURL(tokens[tokens.length-1],ZOHOCreator.getCurrentView().getAppOwner(),ZOHOCreator.getCurrentView().getAppLinkName(),ZOHOCreator.getCurrentView().getComponentLinkName(),true));
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				if(url != null) {
					try {

						// Signatures are decoded from the stream as they are. Other types go
						// through MobileUtil.scaleAndDecodeBitmapStream, and for annotated images
						// the original is fetched first.
						if(zcField.getType()== FieldType.SIGNATURE){
							bmp=BitmapFactory.decodeStream(url.openConnection().getInputStream());
						}else{
							if(isAnnotated) {
								nonAnnotataedOrigBmp = BitmapFactory.decodeStream(nonAnnotatedImageUrl.openConnection().getInputStream());
							}
							bmp = MobileUtil.scaleAndDecodeBitmapStream(url.openConnection().getInputStream(),false);
						}
						if(bmp != null) {
							return bmp;
						}
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread, so the views below can be changed here.
			Bitmap bitMap = (Bitmap) result;
			if (bitMap != null) {
				// A bitmap fetched from a direct link is shown but not stored in the record value.
				// For annotated images the original is stored, while the annotated bitmap is the
				// one displayed.
				if (!isImageLink) {
					if (isAnnotated == true && nonAnnotataedOrigBmp != null) {
						recValue.setFileValue(nonAnnotataedOrigBmp);
					} else {
						recValue.setFileValue(bitMap);
					}
				}

				if (zcField.getType().equals(FieldType.IMAGE)) {
					LinearLayout previewLayoutAfterSelect = (LinearLayout) view.findViewById(R.id.previewLayoutAfterSelect);
					previewLayoutAfterSelect.setTag(bitMap);
					imageView.setImageBitmap(bitMap);
					this.progressBar.setVisibility(View.GONE);
					imageDisabledView.setVisibility(View.GONE);
				} else if (zcField.getType().equals(FieldType.SIGNATURE)) {
					this.progressBar.setVisibility(View.GONE);
					imageDisabledView.setVisibility(View.GONE);
					imageView.setImageBitmap(bitMap);
				} else if (zcField.getType().equals(FieldType.FILE_UPLOAD)) {
					RelativeLayout layoutForImageAndFileUpload = (RelativeLayout)view.findViewById(R.id.layoutForImageAndFileUpload);
					zcField.getRecordValue().setFileUploadImageType(true);
					zcField.getRecordValue().setFileValue(bitMap);
					this.progressBar.setVisibility(View.GONE);
					imageView.setImageBitmap(bitMap);
					layoutForImageAndFileUpload.setTag(bitMap);
				}
			} else {
				if (zcField.getType().equals(FieldType.FILE_UPLOAD)) {
					String fileName = null;

					// When no bitmap was obtained, a FILE_UPLOAD field falls back to a file name:
					// the last segment of the display value for a path starting with "/",
					// otherwise value itself. An empty value leaves the name null.
					if (value.startsWith("/")) {
						String tokens[] = zcField.getRecordValue().getDisplayValue().split("/");
						fileName = tokens[tokens.length - 1];
					} else if (value.length() != 0) {
						fileName = value;
					}
					zcField.getRecordValue().setFileName(fileName);
				}
			}
			isImageObtained = true;
		}
	}


}
