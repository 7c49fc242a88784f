/*
 * Shows a scanned value or a captured photo for one form field and returns it to the calling
 * activity as a RESULT_OK intent. The field comes from the record value stored by MobileUtil under
 * the FIELD_ID key. Photo fields show the bitmap stored under "CapturedImage" plus the field name;
 * other fields show SCAN_RESULT in quotes. With a non-zero PREVIEW_DURATION, a countdown returns
 * the value on its own. The toolbar's set-now button returns it at once, and its retake button
 * returns IS_RETAKE instead. Every result carries FIELD_ID and IS_ONLOAD_PERVIEW back.
 */
package com.zoho.zohobox;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZCUserInput;
import com.zoho.creator.jframework.ZOHOCreator;

public class PreviewActivity extends ZCActionBarActivity{

	private ProximaNovaTextView fieldValue;
	private ProximaNovaTextView titleTextView;
	private ProximaNovaTextView secondaryTitle;
	private LinearLayout secondaryTitleLayout;
	private String scanResult;
	/**
	 * Seconds to show the preview before the value is set automatically; 0, which is also the
	 * value when the extra is missing, turns the countdown off.
	 */
	private int preViewDuration;
	private String fieldId;
	private ZCField zcField;
	private ZCUserInput zcUserInput;
	private boolean isOnloadPreview= false;
	private Bitmap bitMap ;
	private LinearLayout preViewImageViewContainer;
	private RelativeLayout preViewTextViewContainer;
	private ImageView preViewImageView;
	private String secondaryTitleString = "";
	/**
	 * Font scale the text was last sized for; onConfigurationChanged compares it with the device
	 * setting to decide whether to resize.
	 */
	private float activityFontScale = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityFontScale = Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE, 1);
		// When this returns true the rest of onCreate is skipped, so no layout, field or timer is
		// set up.
		if(MobileUtil.startAppFromSplashIfAppKilled(this))
		{
			return;
		}
		ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
		MobileUtil.setTheme(zcApp.getThemeColor(), this);
		setContentView(R.layout.activity_preview);
		Toolbar mToolbar=(Toolbar)findViewById(R.id.toolBar);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		MobileUtil.setTitleBarFromTheme(PreviewActivity.this,mToolbar,2,"");
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		titleTextView= (ProximaNovaTextView)findViewById(R.id.actionBarTitle);
		Intent intent=getIntent();
		if(intent.hasExtra("SCAN_RESULT"))
		{
			scanResult = getIntent().getExtras().getString("SCAN_RESULT");
		}
		if(intent.hasExtra("FIELD_ID"))
		{
			fieldId = getIntent().getExtras().getString("FIELD_ID");
		}
		if(intent.hasExtra("PREVIEW_DURATION"))
		{
			preViewDuration = getIntent().getIntExtra("PREVIEW_DURATION",0);
		}
		// The key IS_ONLOAD_PERVIEW is spelled this way on every get and put here, and the caller
		// must use the same spelling.
		isOnloadPreview = getIntent().getBooleanExtra("IS_ONLOAD_PERVIEW",false);
		fieldValue = (ProximaNovaTextView) findViewById(R.id.fieldVaue);
		preViewImageViewContainer = (LinearLayout) findViewById(R.id.preViewImageViewContainer);
		preViewTextViewContainer = (RelativeLayout) findViewById(R.id.preViewTextViewContainer);
		preViewImageView = (ImageView) findViewById(R.id.preViewImageView);
		secondaryTitle = (ProximaNovaTextView) findViewById(R.id.secondaryTitle);
		secondaryTitleLayout = (LinearLayout) findViewById(R.id.secondaryTitleLayout);
		// Without a stored record value zcField stays null: no title or preview is shown and both
		// set-now actions do nothing, while retake still works.
		ZCRecordValue recVal = (ZCRecordValue) MobileUtil.getUserObject(fieldId);
		if(recVal!=null)
		{
			zcField= recVal.getField();
			// Placeholder text; the first countdown tick replaces it, and the whole line is hidden
			// when the duration is 0.
			secondaryTitle.setText("Scanned value will be set in 10 seconds");
			titleTextView.setText(zcField.getDisplayName());
			if(FieldType.isPhotoField(zcField.getType()))
			{
				preViewImageViewContainer.setVisibility(View.VISIBLE);
				preViewTextViewContainer.setVisibility(View.GONE);
				bitMap = (Bitmap) MobileUtil.getUserObject("CapturedImage"+zcField.getFieldName());
				secondaryTitleString = "Captured image will be set in ";
				preViewImageView.setImageBitmap(bitMap);
			}
			else
			{
				preViewImageViewContainer.setVisibility(View.GONE);
				preViewTextViewContainer.setVisibility(View.VISIBLE);
				secondaryTitleString = "Scanned value will be set in ";
				fieldValue.setText("\" "+scanResult+" \"");
			}
		}
		if(preViewDuration==0)
		{
			secondaryTitleLayout.setVisibility(View.GONE);
		}
		else
		{
			secondaryTitleLayout.setVisibility(View.VISIBLE);
			// Runs two seconds longer than the duration and ticks each second. Example with a
			// duration of 10: the timer spans 12000 ms, and the first tick comes with just under
			// 12000 ms left, so 11 - 1 shows "10 seconds"; the count then falls by one per tick.
			new CountDownTimer((preViewDuration + 2) * 1000,1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					
					secondaryTitle.setText(secondaryTitleString+String.valueOf((millisUntilFinished / 1000)-1)+" seconds");
					// Hand the value back once the shown countdown reaches zero
					if(millisUntilFinished/1000 == 1)
					{
						Intent intent = new Intent();
						intent.putExtra("SCAN_RESULT", scanResult);
						intent.putExtra("FIELD_ID", fieldId);
						intent.putExtra("IS_ONLOAD_PERVIEW",isOnloadPreview);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
				
				@Override
				public void onFinish() {
				}
			}.start();
		}
		// Volume keys adjust the media stream while this screen is open.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setListenerForToolbarButtons(mToolbar);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * Empty override, so the back key is ignored; the screen leaves only through the timer, the
	 * toolbar buttons or the menu items.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Retake returns no SCAN_RESULT, only FIELD_ID with IS_RETAKE true, still as RESULT_OK.
		if(id == R.id.preview_retake){
			Intent intent = new Intent();
			intent.putExtra("FIELD_ID", fieldId);
			intent.putExtra("IS_RETAKE", true);
			intent.putExtra("IS_ONLOAD_PERVIEW",isOnloadPreview);
			setResult(RESULT_OK, intent);
			finish();
		}
		else if(id == R.id.preview_set_now && zcField!=null){
			// Photo results carry no SCAN_RESULT; text results carry the scanned string without
			// the quotes added for display.
			if(FieldType.isPhotoField(zcField.getType())){
				Intent intent = new Intent();
				intent.putExtra("FIELD_ID", fieldId);
				intent.putExtra("IS_ONLOAD_PERVIEW",isOnloadPreview);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				Intent intent = new Intent();
				intent.putExtra("SCAN_RESULT", scanResult);
				intent.putExtra("FIELD_ID", fieldId);
				intent.putExtra("IS_ONLOAD_PERVIEW",isOnloadPreview);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		// Every item, including the two handled above, also goes to the superclass.
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		float currentDeviceFontScale = Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE, 1);
		// Only a change in the system font scale resizes text; other configuration changes reach
		// just the superclass.
		if(currentDeviceFontScale != activityFontScale) {
			activityFontScale = currentDeviceFontScale;
			MobileUtil.changeDisplayMetricsForConfiguration(this, getResources().getConfiguration());
			fieldValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.scanned_field_value_size));
			if (secondaryTitle != null) {
				secondaryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.secondary_title_size));
			}
			if (preViewTextViewContainer != null && preViewTextViewContainer.getVisibility() == View.VISIBLE) {
				if(fieldValue!=null)
					fieldValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.scanned_field_value_size));
				ProximaNovaTextView scannedResult = (ProximaNovaTextView) findViewById(R.id.scannedResult);
				if (scannedResult != null) {
					scannedResult.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.scanned_value_text_size));
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(MobileUtil.isAppConfigurationDifferentFromSystem(this))
		{
			// Applies the system configuration when MobileUtil finds it differs from the app's, so
			// a font-scale change is also picked up on resume.
			onConfigurationChanged(Resources.getSystem().getConfiguration());
		}
	}
	
	/**
	 * Relabels the toolbar's two custom buttons and wires them to the same results as the menu
	 * items: done sets the value now, and cancel asks for a retake.
	 */
	private void setListenerForToolbarButtons(Toolbar mToolbar)
	{
		if(mToolbar!=null)
		{
			RelativeLayout doneLayout = (RelativeLayout) mToolbar.findViewById(R.id.doneActionLayout);
			RelativeLayout cancelLayout = (RelativeLayout) mToolbar.findViewById(R.id.backCancelActionLayout);
			ProximaNovaTextView doneTextView = (ProximaNovaTextView) doneLayout.findViewById(R.id.doneActionTextView);
			ProximaNovaTextView backCancelTextView = (ProximaNovaTextView) cancelLayout.findViewById(R.id.backCancelActionTextView);
			
			doneTextView.setText("Set now");
			backCancelTextView.setText("Retake");
			// Non-photo fields read "Scan again"; photo fields, and the case with no field, keep
			// "Retake".
			if(zcField!=null && !FieldType.isPhotoField(zcField.getType()))
			{
				backCancelTextView.setText("Scan again");
			}
			// Caps styling runs after the final label is chosen, so the chosen text is the one
			// converted.
			MobileUtil.setTextAllCaps(backCancelTextView, backCancelTextView.getText().toString(), MobileUtil.isToolbarButtonTextCaps());
			MobileUtil.setTextAllCaps(doneTextView, doneTextView.getText().toString(), MobileUtil.isToolbarButtonTextCaps());
			
			doneLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Does nothing when no field was found, the same as the set-now menu item.
					if(zcField!=null){
						if(FieldType.isPhotoField(zcField.getType())){
							Intent intent = new Intent();
							intent.putExtra("FIELD_ID", fieldId);
							intent.putExtra("IS_ONLOAD_PERVIEW",isOnloadPreview);
							setResult(RESULT_OK, intent);
							finish();
						}else{
							Intent intent = new Intent();
							intent.putExtra("SCAN_RESULT", scanResult);
							intent.putExtra("FIELD_ID", fieldId);
							intent.putExtra("IS_ONLOAD_PERVIEW",isOnloadPreview);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				}
			});
			
			cancelLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent();
					intent.putExtra("FIELD_ID", fieldId);
					intent.putExtra("IS_RETAKE", true);
					intent.putExtra("IS_ONLOAD_PERVIEW",isOnloadPreview);
					setResult(RESULT_OK, intent);
					finish();
				}
			});			
		}
	}
}
