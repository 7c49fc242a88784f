package com.zoho.zohobox;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Plain stand-in for the Salesforce sign-in, an outside sign-in service: the choice fields of a
 * Salesforce external field start it (extra ACTIVITY "single" or "multi") without reading a
 * result. It says the sign-in is not available here and closes; no token is made, so
 * MobileUtil.getSalesForceAuthtoken() stays as it was.
 */
public class SalesForceLogin extends ZCActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_force_login);
		((TextView) findViewById(R.id.salesForceLoginMessage)).setText(R.string.salesforce_sign_in_unavailable);
		findViewById(R.id.salesForceLoginClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
