/*
 * Offers three actions on a CRM field's current choice and finishes with RESULT_OK once one of
 * them changes the value. Remove clears the choice here; View and Change open other screens, and
 * any RESULT_OK from them is passed straight back. View hands over the record value as the
 * "ZCRECORDVALUE" user object, with the index of the chosen choice.
 */
package com.zoho.zohobox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCChoice;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZCTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * Small dialog for a CRM field that has a value (request 16 of the form): view the chosen CRM
 * record, choose another one, or remove the value. The field's record value is the
 * "choiceValue" user object; RESULT_OK means the value changed.
 */
public class DialogActivity extends ZCActionBarActivity {

	/**
	 * Both request codes are handled alike in onActivityResult.
	 */
	private static final int REQUEST_CODE_VIEW = 1;
	private static final int REQUEST_CODE_CHANGE = 2;

	private ZCRecordValue recordValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MobileUtil.startAppFromSplashIfAppKilled(this)) {
			return;
		}
		recordValue = (ZCRecordValue) MobileUtil.getUserObject("choiceValue");
		// Without a record value or a current choice there is nothing to act on.
		if (recordValue == null || recordValue.getChoiceValue() == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setContentView(R.layout.activity_dialog);
		((TextView) findViewById(R.id.dialogTitle)).setText(recordValue.getChoiceValue().getValue());
		List<String> options = new ArrayList<String>();
		options.add(getString(R.string.crm_view_record));
		options.add(getString(R.string.crm_change_record));
		options.add(getString(R.string.crm_remove_value));
		ListView optionsList = (ListView) findViewById(R.id.dialogOptionsList);
		optionsList.setAdapter(new ArrayAdapter<String>(this, R.layout.textview_for_adapter, R.id.itemTextView, options));
		optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order the options were added: 0 views, 1 changes, 2
				// removes.
				if (position == 0) {
					viewRecord();
				} else if (position == 1) {
					Intent intent = new Intent(DialogActivity.this, LookUpSpinnerActivity.class);
					intent.putExtra("ISCRM", true);
					intent.putExtra("formLayout", ZCTheme.getLayoutType());
					startActivityForResult(intent, REQUEST_CODE_CHANGE);
				} else {
					// Removing needs no other screen: the choice is cleared and the dialog closes.
					recordValue.setChoiceValue(null);
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		findViewById(R.id.dialogCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Opens the chosen record among the field's CRM choices, where "select" keeps it.
	 */
	private void viewRecord() {
		List<ZCChoice> choices = recordValue.getChoices();
		int position = -1;
		// Looks up the current choice by key: a key equal to that of choices.get(2) gives POSITION
		// 2.
		for (int i = 0; i < choices.size(); i++) {
			if (choices.get(i).getKey().equals(recordValue.getChoiceValue().getKey())) {
				position = i;
				break;
			}
		}
		// When the choice is not among the field's choices nothing opens, and the dialog stays.
		if (position == -1) {
			return;
		}
		MobileUtil.setUserObject("ZCRECORDVALUE", recordValue);
		Intent intent = new Intent(this, RecordsDetailActivity.class);
		intent.putExtra("ISCRMCHOICES", true);
		intent.putExtra("POSITION", position);
		startActivityForResult(intent, REQUEST_CODE_VIEW);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled View or Change keeps the dialog open.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
