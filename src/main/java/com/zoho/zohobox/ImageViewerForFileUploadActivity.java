/*
 * Builds a themed toolbar with the field's name and Done and Cancel buttons over a full-screen
 * image taken from the shared object bag. Done ends with RESULT_OK; Cancel takes the back path,
 * which sets no result here.
 */
package com.zoho.zohobox;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZOHOCreator;

/**
 * Shows the image of an image or file-upload field full screen (request 12). The image is the
 * "BITMAPIMAGE" user object; extras ZCFIELD_DISPLAY_NAME (title) and IS_CANCEL_REQUIRED (a
 * Cancel next to Done). Done returns RESULT_OK, which makes the form show the field again.
 */
public class ImageViewerForFileUploadActivity extends ZCActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a process restart the bag is empty and the splash screen has taken over, so setup
		// stops here.
		if (MobileUtil.startAppFromSplashIfAppKilled(this)) {
			return;
		}
		ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
		// Theme index 1 is used when no application is current.
		MobileUtil.setTheme(zcApp != null ? zcApp.getThemeColor() : 1, this);
		setContentView(R.layout.activity_image_viewer_for_file_upload);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolBar);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		MobileUtil.setTitleBarFromTheme(this, mToolbar, 2, "");
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		String title = getIntent().getStringExtra("ZCFIELD_DISPLAY_NAME");
		((ProximaNovaTextView) findViewById(R.id.actionBarTitle)).setText(title == null ? "" : title);
		Bitmap bitmap = (Bitmap) MobileUtil.getUserObject("BITMAPIMAGE");
		// With no image in the bag, the view keeps the drawable its layout gives it.
		if (bitmap != null) {
			((ImageView) findViewById(R.id.imageViewerImageView)).setImageBitmap(bitmap);
		}
		RelativeLayout doneLayout = (RelativeLayout) mToolbar.findViewById(R.id.doneActionLayout);
		RelativeLayout cancelLayout = (RelativeLayout) mToolbar.findViewById(R.id.backCancelActionLayout);
		// INVISIBLE rather than GONE keeps Cancel's space, so Done stays where it is.
		cancelLayout.setVisibility(getIntent().getBooleanExtra("IS_CANCEL_REQUIRED", true) ? View.VISIBLE : View.INVISIBLE);
		doneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel goes through onBackPressed, so it ends the same way the back key does.
				onBackPressed();
			}
		});
	}
}
