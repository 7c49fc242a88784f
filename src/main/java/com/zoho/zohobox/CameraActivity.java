/*
 * Shows a live camera preview and returns one picture, taken by the camera or picked from the
 * gallery, to the caller. onResume opens the chosen camera and onPause releases it, while the
 * surface callbacks start and stop the preview, so the preview runs only while the camera is open
 * and the surface exists. A capture click sets isCapturing, may wait on a countdown, then
 * takePicture decodes the JPEG bytes and deliver stores the bitmap and finishes. isCapturing is
 * cleared when the picture arrives, when takePicture finds no camera, and on release, so clicks
 * during a shot are ignored.
 */
package com.zoho.zohobox;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZOHOCreator;

import java.io.IOException;
import java.io.InputStream;

/**
 * The app's camera for an image field. Extras: FIELD_ID (the field's name, also the name of its
 * record value user object), DEFAULT_CAMERA (0 back, 1 front), COMPONENT_DISP_NAME (title),
 * IS_CAMEAR_SWITCHING_ALLOWED, IS_IMG_FROM_GALLERY_ALLOWED, IS_SELF_TIMER_ENABLED (a 3 second
 * count before the shot). The picture is put as the user object "CapturedImage" + FIELD_ID, and
 * RESULT_OK carries FIELD_ID back, as PreviewActivity's result does.
 */
public class CameraActivity extends ZCActionBarActivity implements SurfaceHolder.Callback {

	/**
	 * Request code of the gallery pick, the only request onActivityResult acts on.
	 */
	private static final int REQUEST_CODE_GALLERY = 1;
	private static final int SELF_TIMER_SECONDS = 3;

	/**
	 * Stays null when onCreate returned early for a killed app, and onResume then skips opening
	 * the camera.
	 */
	private String fieldId;
	/**
	 * The open camera, or null when none is open or opening failed; each use checks for null
	 * first.
	 */
	private Camera camera;
	/**
	 * Index into the device's cameras, from 0 to Camera.getNumberOfCameras() - 1; chosen in
	 * onCreate and cycled by the switch button.
	 */
	private int cameraId;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set by a capture click and cleared when the shot ends or the camera is released; a second
	 * click while it is true does nothing.
	 */
	private boolean isCapturing = false;
	private TextView timerTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Leaves before any view is set up, so fieldId stays null.
		if (MobileUtil.startAppFromSplashIfAppKilled(this)) {
			return;
		}
		fieldId = getIntent().getStringExtra("FIELD_ID");
		ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
		// Theme colour 1 is used when there is no current application.
		MobileUtil.setTheme(zcApp != null ? zcApp.getThemeColor() : 1, this);
		setContentView(R.layout.activity_camera);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolBar);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		MobileUtil.setTitleBarFromTheme(this, mToolbar, 1, "");
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		String title = getIntent().getStringExtra("COMPONENT_DISP_NAME");
		((ProximaNovaTextView) findViewById(R.id.actionBarTitle)).setText(title == null ? "" : title);
		((RelativeLayout) mToolbar.findViewById(R.id.backCancelActionLayout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// DEFAULT_CAMERA 1 asks for the front camera and any other value for the back one;
		// findCamera falls back to index 0 when no camera faces that way.
		cameraId = findCamera(getIntent().getIntExtra("DEFAULT_CAMERA", 0) == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
		surfaceHolder = ((SurfaceView) findViewById(R.id.cameraPreview)).getHolder();
		// surfaceCreated and surfaceDestroyed start and stop the preview on this surface.
		surfaceHolder.addCallback(this);
		timerTextView = (TextView) findViewById(R.id.cameraTimerText);

		View switchButton = findViewById(R.id.cameraSwitch);
		// Shown only when the extra allows it and the device has at least two cameras.
		switchButton.setVisibility(getIntent().getBooleanExtra("IS_CAMEAR_SWITCHING_ALLOWED", false) && Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Releasing first stops the old preview and clears isCapturing before the next
				// camera opens.
				releaseCamera();
				// Cycles through the indexes: with two cameras 0 goes to 1 and 1 back to 0.
				cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
				openCamera();
			}
		});
		View galleryButton = findViewById(R.id.cameraGallery);
		galleryButton.setVisibility(getIntent().getBooleanExtra("IS_IMG_FROM_GALLERY_ALLOWED", false) ? View.VISIBLE : View.GONE);
		galleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_GALLERY);
			}
		});
		findViewById(R.id.cameraCapture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (camera == null || isCapturing) {
					return;
				}
				isCapturing = true;
				// With the self timer the shot comes 3 seconds later; isCapturing is already set,
				// so clicks during the count are ignored.
				if (getIntent().getBooleanExtra("IS_SELF_TIMER_ENABLED", false)) {
					startSelfTimer();
				} else {
					takePicture();
				}
			}
		});
	}

	/**
	 * Returns the first camera with the given facing; 0 when none matches, including on a device
	 * with no cameras.
	 */
	private int findCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opens the camera on every return to the foreground, to match the release in onPause.
		if (fieldId != null) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		// Frees the camera whenever the activity leaves the foreground; onResume opens it again.
		releaseCamera();
		super.onPause();
	}

	private void openCamera() {
		// Camera.open throws a RuntimeException when the camera is in use or missing; camera then
		// stays null, so capture clicks do nothing.
		try {
			camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			camera = null;
			Toast.makeText(this, R.string.camera_not_available, Toast.LENGTH_SHORT).show();
			return;
		}
		startPreview();
	}

	/**
	 * Called after opening and when the surface is created, since either can come first; also
	 * restarts the preview after a failed capture, because taking a picture stops it.
	 */
	private void startPreview() {
		if (camera == null) {
			return;
		}
		try {
			// A failure here is only logged, and startPreview still runs.
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	/**
	 * Does nothing when no camera is open, so onPause and the switch button can both call it.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
			isCapturing = false;
		}
	}

	private void startSelfTimer() {
		timerTextView.setVisibility(View.VISIBLE);
		// Counts 3000 ms in 1000 ms ticks, then takes the shot.
		new CountDownTimer(SELF_TIMER_SECONDS * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds the time left up to whole seconds: 2950 ms gives (2950 + 999) / 1000 = 3,
				// and 1950 ms gives 2.
				timerTextView.setText(String.valueOf((millisUntilFinished + 999) / 1000));
			}

			@Override
			public void onFinish() {
				timerTextView.setVisibility(View.GONE);
				// The camera may have been released during the count; takePicture then only clears
				// isCapturing.
				takePicture();
			}
		}.start();
	}

	private void takePicture() {
		if (camera == null) {
			// Clears the flag so a later click can try again.
			isCapturing = false;
			return;
		}
		// Only the JPEG callback is passed, so data is the compressed image.
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera pictureCamera) {
				isCapturing = false;
				// Missing, empty or undecodable bytes all give null and count as a failed shot.
				Bitmap bitmap = (data == null || data.length == 0) ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null) {
					Toast.makeText(CameraActivity.this, R.string.camera_capture_failed, Toast.LENGTH_SHORT).show();
					// The preview stopped for the shot; restarting it lets the user try again.
					startPreview();
					return;
				}
				deliver(bitmap);
			}
		});
	}

	private void deliver(Bitmap bitmap) {
		// The bitmap travels as a user object under "CapturedImage" + fieldId; the result intent
		// carries only the field id.
		MobileUtil.setUserObject("CapturedImage" + fieldId, bitmap);
		Intent data = new Intent();
		data.putExtra("FIELD_ID", fieldId);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without a URI are ignored, and the camera screen stays open.
		if (requestCode == REQUEST_CODE_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Bitmap bitmap = null;
			try {
				// A missing file throws FileNotFoundException, an IOException, and is handled
				// below as a failed read.
				InputStream in = getContentResolver().openInputStream(data.getData());
				if (in != null) {
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				}
			} catch (IOException e) {
				bitmap = null;
			}
			if (bitmap != null) {
				deliver(bitmap);
			} else {
				// An unreadable pick leaves the user on the camera screen with a toast.
				Toast.makeText(this, R.string.form_file_not_read, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	/**
	 * The preview is not reconfigured when the surface size changes.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the preview stops here; the camera stays open until onPause.
		if (camera != null) {
			camera.stopPreview();
		}
	}
}
