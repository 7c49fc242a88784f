package com.zoho.zohobox;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZOHOCreator;

/**
 * Lets the user draw over the image of an image field that allows annotation (request 12, extra
 * ISANNOTATE). The image shown is the "ANNOTATED_IMAGE" user object (the field's preview), else
 * "BITMAPIMAGE"; extras ZCFIELD_DISPLAY_NAME (title) and IS_CANCEL_REQUIRED. Done draws the
 * strokes into the image, puts it into the "CAMERA_FIELD" record value (setFileValue,
 * setFileUploaded) and returns RESULT_OK; Clear drops the new strokes.
 */
public class ImageAnnotateActivity extends ZCActionBarActivity {

	private SignatureFieldActivity.DrawingPadView drawingPad;
	private Bitmap image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MobileUtil.startAppFromSplashIfAppKilled(this)) {
			return;
		}
		final ZCRecordValue recordValue = (ZCRecordValue) MobileUtil.getUserObject("CAMERA_FIELD");
		image = (Bitmap) MobileUtil.getUserObject("ANNOTATED_IMAGE");
		if (image == null) {
			image = (Bitmap) MobileUtil.getUserObject("BITMAPIMAGE");
		}
		if (recordValue == null || image == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
		MobileUtil.setTheme(zcApp != null ? zcApp.getThemeColor() : 1, this);
		setContentView(R.layout.activity_image_annotate);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolBar);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		MobileUtil.setTitleBarFromTheme(this, mToolbar, 2, "");
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		String title = getIntent().getStringExtra("ZCFIELD_DISPLAY_NAME");
		((ProximaNovaTextView) findViewById(R.id.actionBarTitle)).setText(title == null ? "" : title);
		// The image is stretched over the whole area, so the pad's strokes map onto it by scale.
		((ImageView) findViewById(R.id.annotateImageView)).setImageBitmap(image);
		drawingPad = new SignatureFieldActivity.DrawingPadView(this);
		drawingPad.setStrokeColor(Color.RED);
		((FrameLayout) findViewById(R.id.annotateContainer)).addView(drawingPad,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		findViewById(R.id.annotateClear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawingPad.clear();
			}
		});
		RelativeLayout doneLayout = (RelativeLayout) mToolbar.findViewById(R.id.doneActionLayout);
		RelativeLayout cancelLayout = (RelativeLayout) mToolbar.findViewById(R.id.backCancelActionLayout);
		cancelLayout.setVisibility(getIntent().getBooleanExtra("IS_CANCEL_REQUIRED", true) ? View.VISIBLE : View.INVISIBLE);
		doneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!drawingPad.isEmpty()) {
					recordValue.setFileValue(drawingPad.getDrawing(image));
					recordValue.setFileUploaded(true);
				}
				setResult(RESULT_OK);
				finish();
			}
		});
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
