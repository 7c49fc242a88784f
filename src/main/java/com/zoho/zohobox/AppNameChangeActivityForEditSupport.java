/*
 * Shows a screen where a checkbox switches between a URL field and a pair of app link name and
 * owner fields. On Proceed with the box checked, the entered URL is written as one line to
 * editSupportURL.txt in the app's files directory and the app list opens. Unchecked, the entered
 * owner and link name become ZOHOCreator's current application and the section list opens. The
 * checkbox listener only toggles which group of fields is visible.
 */
package com.zoho.zohobox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ZOHOCreator;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class AppNameChangeActivityForEditSupport extends ZCActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_name_change_activity_for_edit_support);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolBar);
		mToolbar.setTitle("");
		
		setSupportActionBar(mToolbar);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		
		final TextView turlEntry = (TextView) findViewById(R.id.textViewEnterURL);
		final EditText etURL = (EditText) findViewById(R.id.editTextEnterURL);

		final CheckBox cbURL = (CheckBox) findViewById(R.id.checkBoxURL);

		final TextView taAppLnk = (TextView) findViewById(R.id.textViewAppLnkNameEditSupport);
		final TextView taAppOwner = (TextView) findViewById(R.id.textViewAppOwnerNameEditSupport);

		final EditText etAppLnk = (EditText) findViewById(R.id.editTextLnkNameEditSupport);
		final EditText etAppOwner = (EditText) findViewById(R.id.editTextAppOwnerNameEditSupport);

		final LinearLayout laAppLnknEditSup = (LinearLayout) findViewById(R.id.AppLnkLayEditSupportLay);
		final LinearLayout laAppOnwerEditSup = (LinearLayout) findViewById(R.id.AppOwnerLayEditSupportLay);

		final LinearLayout elayOut = (LinearLayout) findViewById(R.id.EnterURlLay);

		findViewById(R.id.buttonProceed).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cbURL.isChecked()) {

					// Store the entered URL for edit support
					File f = new File(getFilesDir().getPath().toString()
							+ "/editSupportURL.txt");
					// Deleting first leaves only the newly entered URL in the file.
					if (f.exists()) {
						f.delete();
					}
					try {
						f.createNewFile();
						PrintWriter writer;
						// Written as UTF-8; an IOException is only printed, and the app list still
						// opens afterwards.
						writer = new PrintWriter(getFilesDir().getPath()
								.toString() + "/editSupportURL.txt", "UTF-8");
						writer.println(etURL.getText().toString());
						writer.close();
					} catch (IOException e) {

						e.printStackTrace();
					}

					Intent editSupport = new Intent(
							AppNameChangeActivityForEditSupport.this,
							AppListActivity.class);
					startActivity(editSupport);
				} else {
					String appLnkname = etAppLnk.getText().toString();
					// The app name argument is null, so only owner and link name identify the
					// application.
					ZOHOCreator.setCurrentApplication(etAppOwner.getText()
							.toString(), null, appLnkname);
					Intent editSupport = new Intent(
							AppNameChangeActivityForEditSupport.this,
							SectionListActivity.class);
					startActivity(editSupport);
				}

			}
		});

		cbURL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton cb, boolean chkd) {

				// Resets to the unchecked layout first, then the checked branch swaps the groups,
				// so each toggle leaves exactly one group visible.
				laAppLnknEditSup.setVisibility(View.VISIBLE);
				laAppOnwerEditSup.setVisibility(View.VISIBLE);
				elayOut.setVisibility(View.GONE);

				if (chkd) {

					elayOut.setVisibility(View.VISIBLE);
					laAppLnknEditSup.setVisibility(View.GONE);
					laAppOnwerEditSup.setVisibility(View.GONE);

				}

			}

		});
	}
}
