package com.zoho.zohobox;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zoho.creator.jframework.ZOHOCreator;

/**
 * The customer portal's sign-up page in a WebView, opened from the portal sign-in screen. Links
 * stay inside the WebView; back returns to the sign-in screen.
 */
public class CustomerPortalSignUpActivity extends ZCActionBarActivity {

	private WebView signUpWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_portal_sign_up);
		signUpWebView = (WebView) findViewById(R.id.portal_sign_up_view);
		WebSettings webSettings = signUpWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		signUpWebView.setWebViewClient(new WebViewClient());
		signUpWebView.loadUrl(ZOHOCreator.getPortalSignUpURL());
	}

	@Override
	public void onBackPressed() {
		if (signUpWebView != null && signUpWebView.canGoBack()) {
			signUpWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
