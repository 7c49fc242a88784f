/*
 * Runs a sign-in screen that loads the accounts login page in a WebView and reads the auth cookies
 * at each page start. Once a token is found, it runs a background login before moving to the next
 * screen. onCreate sets up the WebView, a hidden server-settings dialog and a help panel for the
 * case where too many auth tokens exist. SignInWebViewClient calls getCookie, which fills
 * authtoken, zidp, userId and dataCenter. onSuccess then hands this activity, as a ZCTaskInvoker,
 * to a ZCAsyncTask: doInBackground logs in with those fields and onPostExecute chooses and starts
 * the next activity. The opened flag keeps onSuccess from starting the task a second time.
 */
package com.zoho.zohobox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own ZCTaskInvoker. It keeps only the crouton flag; the progress bar and reload
 * page ids are not stored.
 */
public class ZohoCreatorLogin extends ZCActionBarActivity implements ZCTaskInvoker {

	/**
	 * Holds either the portal WebView or the standard login WebView, chosen in onCreate from
	 * isCustomerPortal. Every later load, stop and visibility change goes through this one
	 * reference, so both views are never driven at once.
	 */
	private WebView wvLoginPage;

	/**
	 * getCookie fills authtoken from the cookie store, and a non-empty value is what moves the
	 * flow on to onSuccess. signInUrl is the page reloaded when no token is found, after Done, and
	 * from the network-error reload icon.
	 */
	private String authtoken, signInUrl;

	/**
	 * Counts taps on the hidden extra view. It returns to zero on the fifth tap, so each dialog
	 * needs five fresh taps.
	 */
	private int count = 0;
	private boolean isShowCrouton;
	/**
	 * Starts empty rather than null so the equals and contains checks in onPostExecute never fail
	 * when no zidp cookie was seen.
	 */
	private String zidp = "";
	/**
	 * Filled by getCookie from the IAMAGENTTICKET_un cookie value.
	 */
	private String userId = "";
	/**
	 * Panel shown in place of the WebView when a sign-in error URL reports too many auth tokens.
	 * The proceed button hides it again and opens the API-token page.
	 */
	private LinearLayout exceedAuthInfoLayout = null;

	private TextView descriptionTextview_pt1 = null;
	private TextView descriptionTextview_pt2 = null;
	private TextView descriptionTextview_pt2_content = null;
	private TextView descriptionTextview_pt3 = null;
	private TextView descriptionTextview_pt3_content = null;
	private TextView descriptionTextview_pt4 = null;
	private TextView infoAbtAuth = null;
	/**
	 * Overlay shown over the API-token page when an agent ticket cookie is present. Its Done
	 * button hides it and returns to the sign-in page.
	 */
	private RelativeLayout topLayout = null;

	/**
	 * Passed to the next activity as the ZOHOUSER parcelable. doInBackground fills it only for
	 * portal logins, so for other logins it stays null unless setZOHOUser was called.
	 */
	private ZOHOUser zohoUser = null;

	/**
	 * Holds the value of the dcl_pfx cookie and is passed to ZOHOCreator.login. It stays null when
	 * no such cookie was read.
	 */
	private String dataCenter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobileUtil.changeDisplayMetricsForConfiguration(this,
				getResources().getConfiguration());
		setContentView(R.layout.activity_zoho_creator_login);
		// When the app has to be restarted from the splash screen, setup stops here and none of
		// the views below are wired.
		if (MobileUtil.startAppFromSplashIfAppKilled(this)) {
			return;
		}
		// Clears the global running flags; onPostExecute sets the app to running again only after
		// a successful login.
		ZOHOCreator.setAppRunning(false);
		ZOHOCreator.setUnSyncedLayout(false);
		MobileUtil.setFromReceiver(false);
		// The stored portal and self sign-up flags act only as defaults; the intent extras read
		// next can override them.
		SharedPreferences customerportalPref = getSharedPreferences(
				"CUSTOMERPORTAL", 0);
		isCustomerPortal = customerportalPref.getBoolean("ISCUSTOMERPORTAL",
				false);
		selfSignup = customerportalPref.getBoolean("SELFSIGNUP", false);

		if (getIntent().hasExtra("IS_INVALID_TICKET_LOGOUT")) {
			isInvalidTicketLogin = getIntent().getBooleanExtra(
					"IS_INVALID_TICKET_LOGOUT", false);
		}
		// Any extras at all replace isCustomerPortal, and a missing extra defaults to false. For
		// example, an intent carrying only IS_INVALID_TICKET_LOGOUT turns a stored portal flag of
		// true into false.
		if (getIntent().getExtras() != null) {
			isCustomerPortal = getIntent().getBooleanExtra("ISCUSTOMERPORTAL",
					false);
		}
		if (getIntent().hasExtra("SELFSIGNUP")) {
			selfSignup = getIntent().getBooleanExtra("SELFSIGNUP", false);
		}
		signUpTextView = (TextView) findViewById(R.id.portal_sign_up);
		loginTextView = (TextView) findViewById(R.id.login_text);
		// Portal mode uses its own WebView with a white parent and no scroll bars, and wires the
		// sign-up link to the portal sign-up activity. Other logins use the plain login view.
		if (isCustomerPortal) {
			signUpTextView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					Intent intent = new Intent(ZohoCreatorLogin.this,
							CustomerPortalSignUpActivity.class);
					startActivity(intent);

				}
			});
			wvLoginPage = (WebView) findViewById(R.id.login_view_portal);
			findViewById(R.id.webviewparentlayout).setBackgroundColor(
					Color.parseColor("#FFFFFF"));
			signUpTextView.setText(Html
					.fromHtml("<a href = \"google\">Sign Up</a>"));
			wvLoginPage.setVerticalScrollBarEnabled(false);
			wvLoginPage.setHorizontalScrollBarEnabled(false);
		} else {
			wvLoginPage = (WebView) findViewById(R.id.login_view);
		}
		wvLoginPage.setVisibility(View.VISIBLE);
		exceedAuthInfoLayout = (LinearLayout) findViewById(R.id.maxauthexceedinfolayout);
		descriptionTextview_pt1 = (TextView) findViewById(R.id.descriptionstobedone_pt1);
		descriptionTextview_pt2 = (TextView) findViewById(R.id.descriptionstobedone_pt2);
		descriptionTextview_pt2_content = (TextView) findViewById(R.id.descriptionstobedone_pt2_content);
		descriptionTextview_pt3 = (TextView) findViewById(R.id.descriptionstobedone_pt3);
		descriptionTextview_pt3_content = (TextView) findViewById(R.id.descriptionstobedone_pt3_content);
		descriptionTextview_pt4 = (TextView) findViewById(R.id.descriptionstobedone_pt4);
		Button proceedButton = (Button) findViewById(R.id.centerbutton);
		TextView doneButton = (TextView) findViewById(R.id.donetextview);
		topLayout = (RelativeLayout) findViewById(R.id.maxauthexceedtoplayout);

		ImageView imageView = (ImageView) findViewById(R.id.topmessageimageview);
		infoAbtAuth = (TextView) findViewById(R.id.info);

		String serviceName = "Creator";

		// The service name shown in the help steps depends on whether this build is the box app.
		if (MobileUtil.isZohoBoxApp(getContext())) {
			serviceName = "ZohoAppCreator";
		}

		String text_pt1 = "1. To <b>Zoho Accounts</b><br>";
		String text_pt2 = "2. ";
		String text_pt2_content = "Search for <b>\"" + serviceName
				+ "\"</b> under Service Name<br>";
		String text_pt3 = "3. ";
		String text_pt3_content = "Remove unused sessions/authtokens<br>";
		String text_pt4 = "4.Tap <b>Done</b> ";

		descriptionTextview_pt1.setText(Html.fromHtml(text_pt1));
		descriptionTextview_pt2.setText(Html.fromHtml(text_pt2));
		descriptionTextview_pt2_content.setText(Html
				.fromHtml(text_pt2_content));
		descriptionTextview_pt3.setText(Html.fromHtml(text_pt3));
		descriptionTextview_pt3_content.setText(Html
				.fromHtml(text_pt3_content));
		descriptionTextview_pt4.setText(Html.fromHtml(text_pt4));

		// Swaps the page for a loading placeholder and drops session and expired cookies. It then
		// opens the API-token page with sign-up hidden so the user can remove old tokens, and
		// shows the WebView in place of the exceed panel.
		proceedButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				wvLoginPage.stopLoading();
				String html = "<html><body><p style=font-size: 50%/>Loading... Please wait</p></body></html>";
				wvLoginPage.loadDataWithBaseURL("", html, "text/html", "utf-8",
						"");
				CookieManager cookieManager = CookieManager.getInstance();
				CookieSyncManager.createInstance(ZohoCreatorLogin.this);
				cookieManager.removeSessionCookie();
				cookieManager.removeExpiredCookie();
				wvLoginPage.getSettings().setUseWideViewPort(true);
				wvLoginPage
						.loadUrl(getAPITokensURL() + "?&hide_signup=true&service=true");
				wvLoginPage.setVisibility(View.VISIBLE);
				exceedAuthInfoLayout.setVisibility(View.GONE);
			}
		});

		// Unlike the proceed button, this also removes every cookie. The sign-in page therefore
		// reloads with no session, and any token found afterwards comes from the new login.
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String html = "<html><body><p style=font-size: 50%/>Loading... Please wait</p></body></html>";
				wvLoginPage.loadUrl("");
				wvLoginPage.loadDataWithBaseURL("", html, "text/html", "utf-8",
						"");
				CookieManager cookieManager = CookieManager.getInstance();
				CookieSyncManager.createInstance(ZohoCreatorLogin.this);
				cookieManager.removeSessionCookie();
				cookieManager.removeExpiredCookie();
				cookieManager.removeAllCookie();
				wvLoginPage.getSettings().setUseWideViewPort(true);
				wvLoginPage.loadUrl(signInUrl);
				wvLoginPage.setVisibility(View.VISIBLE);
				topLayout.setVisibility(View.GONE);
			}
		});

		// Shows a three-step help overlay over the page; the overlay's own button only hides it
		// again.
		imageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.authremovalframelayout);
				frameLayout.setVisibility(View.VISIBLE);
				String serviceName = "Creator";
				if (MobileUtil.isZohoBoxApp(getContext())) {
					serviceName = "ZohoAppCreator";
				}

				TextView textView_pt1 = (TextView) findViewById(R.id.descriptionsonframelayout_pt1);
				TextView textView_pt1_content = (TextView) findViewById(R.id.descriptionsonframelayout_pt1_content);
				TextView textView_pt2 = (TextView) findViewById(R.id.descriptionsonframelayout_pt2);
				TextView textView_pt2_content = (TextView) findViewById(R.id.descriptionsonframelayout_pt2_content);
				TextView textView_pt3 = (TextView) findViewById(R.id.descriptionsonframelayout_pt3);
				String text_pt1 = "1. ";
				String text_pt1_content = "Search for <b>\"" + serviceName
						+ "\"</b> under Service Name<br>";
				String text_pt2 = "2. ";
				String text_pt2_content = "Remove unused sessions/authtokens<br>";
				String text_pt3 = "3. Tap <b>Done</b> ";

				textView_pt1.setText(Html.fromHtml(text_pt1));
				textView_pt1_content.setText(Html.fromHtml(text_pt1_content));
				textView_pt2.setText(Html.fromHtml(text_pt2));
				textView_pt2_content.setText(Html.fromHtml(text_pt2_content));
				textView_pt3.setText(Html.fromHtml(text_pt3));

				Button authremovalButton = (Button) findViewById(R.id.authremovalbutton);
				authremovalButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						frameLayout.setVisibility(View.GONE);
					}
				});

			}
		});

		// Five taps on this hidden view open the server configuration dialog
		View extraView = findViewById(R.id.extraView);
		extraView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The counter goes back to zero as the dialog opens, so a cancelled dialog needs
				// five more taps to reopen.
				count++;
				if (count == 5) {
					count = 0;
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							ZohoCreatorLogin.this);
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final View view = inflater.inflate(
							R.layout.layout_alert_startup, null);
					dialog.setView(view);

					final Spinner spinnerStartUp = (Spinner) view
							.findViewById(R.id.spinnerStartUp);

					// Two preset creator hosts. Picking position 0 fills the default accounts
					// host, and any other position fills the local accounts host, so both URL
					// fields always change together.
					List<String> list = new ArrayList<String>();
					list.add("creator.zoho.com");
					list.add("creator.localzoho.com");

					final EditText editTextCreatorURL = (EditText) view
							.findViewById(R.id.editTextCreatorURL);
					final EditText editTextAccountsURL = (EditText) view
							.findViewById(R.id.editTextAccountsURL);
					final EditText editTextPrefix = (EditText) view
							.findViewById(R.id.editTextPrefix);
					final EditText editTextService = (EditText) view
							.findViewById(R.id.editTextServiceName);
					final EditText editTextAppLnkName = (EditText) view
							.findViewById(R.id.editTextAppLnkName);
					final EditText editTextAppOwner = (EditText) view
							.findViewById(R.id.editTextAppOwner);
					final EditText editTextAppDisp = (EditText) view
							.findViewById(R.id.editTextAppDispName);
					final CheckBox chkStndAlone = (CheckBox) view
							.findViewById(R.id.checkBoxStandAlone);
					final EditText editTextPortal = (EditText) view
							.findViewById(R.id.editTextportal);
					final EditText ediTextScope = (EditText) view
							.findViewById(R.id.editTextScope);
					// Each change first hides and disables the app fields and then re-shows and
					// re-enables them only when the box is checked, so unchecking always leaves
					// them hidden.
					chkStndAlone
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									view.findViewById(R.id.appDispLay)
											.setVisibility(View.GONE);
									view.findViewById(R.id.appLnkLay)
											.setVisibility(View.GONE);
									view.findViewById(R.id.appOwnerLay)
											.setVisibility(View.GONE);
									view.findViewById(R.id.portallayout)
											.setVisibility(View.GONE);
									editTextAppDisp.setEnabled(false);
									editTextAppOwner.setEnabled(false);
									editTextAppLnkName.setEnabled(false);
									if (isChecked) {
										view.findViewById(R.id.appDispLay)
												.setVisibility(View.VISIBLE);
										view.findViewById(R.id.appLnkLay)
												.setVisibility(View.VISIBLE);
										view.findViewById(R.id.appOwnerLay)
												.setVisibility(View.VISIBLE);
										view.findViewById(R.id.portallayout)
												.setVisibility(View.VISIBLE);
										editTextAppDisp.setEnabled(true);
										editTextAppOwner.setEnabled(true);
										editTextAppLnkName.setEnabled(true);
										editTextPortal.setEnabled(true);
									}
								}
							});

					final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
							ZohoCreatorLogin.this,
							android.R.layout.simple_spinner_item, list);

					dataAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerStartUp.setAdapter(dataAdapter);
					spinnerStartUp
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parentView,
										View selectedItemView, int position,
										long id) {
									if (position == 0) {
										editTextCreatorURL
												.setText(dataAdapter
														.getItem(position));
										editTextAccountsURL
												.setText("accounts.zoho.com");
									} else {
										editTextCreatorURL
												.setText(dataAdapter
														.getItem(position));
										editTextAccountsURL
												.setText("accounts.localzoho.com");
									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parentView) {

								}
							});

					// Pushes the creator URL, accounts URL, service, prefix and scope into
					// ZOHOCreator. Only when stand-alone is checked does it also read the four app
					// fields and set the current application from the trimmed owner, display and
					// link names; otherwise those four values stay null when saved.
					dialog.setPositiveButton(
							getResources().getString(R.string.Submit),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									ZOHOCreator
											.setCreatorURL(editTextCreatorURL
													.getText().toString());
									ZOHOCreator
											.setAccountsURL(editTextAccountsURL
													.getText().toString());
									ZOHOCreator
											.setServiceName(editTextService
													.getText().toString());
									ZOHOCreator.setPrefix(editTextPrefix
											.getText().toString());
									ZOHOCreator.setScope(ediTextScope.getText()
											.toString());

									String appLinkName = null;
									String appOwnerName = null;
									String appDispName = null;
									String portal = null;

									if (chkStndAlone.isChecked()) {
										appLinkName = editTextAppLnkName
												.getText().toString();
										appOwnerName = editTextAppOwner
												.getText().toString();
										appDispName = editTextAppDisp.getText()
												.toString();
										portal = editTextPortal.getText()
												.toString();
										MobileUtil.setIsStandAloneApp(true);
										ZOHOCreator.setCurrentApplication(
												appOwnerName.trim(),
												appDispName.trim(),
												appLinkName.trim());

									}

									// Persists the settings, then restarts the splash screen in a
									// fresh task and finishes this activity, so the new URLs are
									// used from startup.
									MobileUtil.saveURLRequirements(
											ZohoCreatorLogin.this,
											ZOHOCreator.getPrefix(),
											ZOHOCreator.getCreatorURL(),
											ZOHOCreator.getAccountsURL(),
											ZOHOCreator.getServiceName(),
											ZOHOCreator.getScope(),
											appLinkName, appOwnerName,
											appDispName, portal);

									Intent intent = new Intent(
											ZohoCreatorLogin.this,
											SplashScreen.class);
									/*
									 * Clear the back stack and start the
									 * activity as a new task
									 */
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);

									ZohoCreatorLogin.this.finish();

									dialog.dismiss();

								}
							});

					dialog.setNegativeButton(
							getResources().getString(R.string.Cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});

					dialog.show();
				}
			}
		});
		// JavaScript is enabled for the sign-in page. The chrome client passes alerts on to the
		// default handling.
		wvLoginPage.getSettings().setJavaScriptEnabled(true);

		wvLoginPage.requestFocus(8);
		wvLoginPage.setWebChromeClient(new SignInWebChromeClient());

		// The login URL depends on the box-app flag. It is replaced by the portal login URL
		// whenever a non-empty portal value is set.
		signInUrl = ZOHOCreator.getLoginURL(MobileUtil
				.isZohoBoxApp(getContext()));
		wvLoginPage.setWebViewClient(new SignInWebViewClient());

		if (ZOHOCreator.getPortalValue() != null
				&& ZOHOCreator.getPortalValue().length() > 0) {
			signInUrl = ZOHOCreator.getPortalLoginURL();
		}
		// Clearing every cookie before the first load keeps getCookie from reading a token left by
		// an earlier session.
		CookieManager cookieManager = CookieManager.getInstance();
		CookieSyncManager.createInstance(ZohoCreatorLogin.this);
		cookieManager.removeAllCookie();
		wvLoginPage.loadUrl(signInUrl);
		wvLoginPage.requestFocus(View.FOCUS_DOWN);
		MobileUtil.setUserObject("GROUPPOSITION", 0);
		MobileUtil.setUserObject("CHILDPOSITION", 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		/*
		 * is needed, otherwise no actionbar items will be displayed
		 */
		return true;
	}

	/**
	 * Starts the login task once an auth token is available, otherwise
	 * reloads the sign-in page
	 * */
	private void onSuccess(String url) {
		// An empty token sends the user back to sign-in. Otherwise the opened check stops repeated
		// page starts from launching the task twice. On Android M and later the task starts here
		// only when requestAppPermissionIfRequired returns true; in the other case it is left to
		// onRequestPermissionsResult with request code 126.
		if (TextUtils.isEmpty(authtoken)) {
			wvLoginPage.loadUrl(signInUrl);
		} else {
			if (!opened) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					if (MobileUtil.requestAppPermissionIfRequired(
							(Activity) getContext(), 126)) {
						startAsyncTask();
					}
				} else {
					startAsyncTask();
				}
			}
		}
	}

	/**
	 * Reads the login cookies for the url and stores the auth token
	 * */
	private void getCookie(String url) {
		CookieManager cookieManager = CookieManager.getInstance();
		// For a portal login the cookies are read from the accounts root, not the page url. A
		// non-null but empty portal value still takes this path.
		if (ZOHOCreator.getPortalValue() != null) {
			if (ZOHOCreator.getAccountsURL().contains("accounts.zoho.com")) {
				url = "https://accounts.zoho.com/";
			} else {
				url = ZOHOCreator.getAccountsURL();
				// For example, a bare host gets an https prefix and a trailing slash, while a
				// value already holding :// only gets the slash.
				url = (url.contains("://") ? url : "https://" + url) + "/";
			}
		}
		String cookieStr = cookieManager.getCookie(url);

		// Splits the cookie string on ';' and matches names with contains, so the space left after
		// each ';' does not matter. Each branch takes element 1 of a split on '=', so a value that
		// itself holds '=' is cut before its first '='.
		if (!TextUtils.isEmpty(cookieStr)) {

			String[] cookieArray = cookieStr.split(";");
			for (String cookie : cookieArray) {
				// A later matching cookie overwrites an earlier one, so when several token cookies
				// are present the last one wins.
				if (cookie.contains("IAMAUTHTOKEN")
						|| cookie.contains("clientauthtoken")) {
					String[] ticketArray = cookie.split("=");
					authtoken = ticketArray[1];

				} else if (cookie.contains("zidp")) {
					String[] ticketArray = cookie.split("=");
					zidp = ticketArray[1];

				} else if (cookie.contains("IAMAGENTTICKET_un")) {
					String[] ticketArray = cookie.split("=");
					userId = ticketArray[1];

				} else if (cookie.contains("IAMAGENTTICKET")) {
					String[] ticketArray = cookie.split("=");
					String s = ticketArray[1];

				} else if (cookie.contains("clientnativeauthtoken")) {
					String[] ticketArray = cookie.split("=");
					if (ZOHOCreator.getPortalValue() != null
							&& ZOHOCreator.getPortalValue().length() > 0) {
						authtoken = ticketArray[1];
					}
				} else if (cookie.contains("dcl_pfx=")) {
					String[] ticketArray = cookie.split("=");
					dataCenter = ticketArray[1];
				}
			}
		}
	}

	/** The API-token page of the accounts server the settings name (accounts.zoho.com by default). */
	private static String getAPITokensURL() {
		return ZOHOCreator.baseURL(ZOHOCreator.getAccountsURL() != null ? ZOHOCreator.getAccountsURL() : "accounts.zoho.com") + "/iam/ui/settings/api-tokens.jsp";
	}

	/**
	 * Reads cookies at every page start. In portal mode the accounts sign-in page itself is
	 * skipped, while for other logins every page is read.
	 */
	private class SignInWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				if (!url.contains(ZOHOCreator.getAccountsURL()
						+ "/accounts/signin") && isCustomerPortal) {
					getCookie(url);

				} else if (!isCustomerPortal) {
					getCookie(url);
				}
				// A found token stops the current load before onSuccess runs, so the redirect
				// target is not left loading behind the next step.
				if (authtoken != null && authtoken.length() > 0) {
					wvLoginPage.stopLoading();
					onSuccess(url);
				} else {
					// The error URL is split on '=' and element 1 compared, so only the text
					// between the first and second '=' counts. A URL holding "error" but no '='
					// throws, and the catch below logs it.
					if (url.contains("error")) {
						String[] urlArray = url.split("=");
						getString(R.string.error_authenticating);

						if (urlArray[1]
								.equals("EXCEEDED_MAXIMUM_ALLOWED_AUTHTOKENS")) {
							wvLoginPage.stopLoading();
							String html = "<html><body><p style=font-size: 50%/>Loading... Please wait</p></body></html>";
							wvLoginPage.loadDataWithBaseURL("", html,
									"text/html", "utf-8", "");
							view.setVisibility(View.GONE);
							exceedAuthInfoLayout.setVisibility(View.VISIBLE);

							if (MobileUtil.isZohoBoxApp(getContext())) {
								infoAbtAuth
										.setText(R.string.info_about_auth_app_box);

							} else {
								infoAbtAuth.setText(R.string.info_about_auth);
							}
						} else if (urlArray[1].equals("USER_NOT_CONFIRMED")) {
							String toDispInToast = getString(R.string.user_not_confirmed);
							Toast warning = Toast.makeText(
									ZohoCreatorLogin.this, "", Toast.LENGTH_LONG);
							warning.setText(toDispInToast);
							warning.show();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Shows the Done overlay when the configured API-token page finishes with an agent
			// ticket cookie present. The check on the next line shows it for the fixed default
			// token page whatever the cookies hold.
			if (url.contains(getAPITokensURL())) {
				CookieManager cookieManager = CookieManager.getInstance();

				String cookieStr = cookieManager.getCookie(url);
				if (cookieStr.contains("IAMAGENTTICKET")) {
					topLayout.setVisibility(View.VISIBLE);
				}
			}
			if (url.contains("https://accounts.zoho.com/ui/settings/api-tokens.jsp")) {
				topLayout.setVisibility(View.VISIBLE);
			}

			// The reload icon is rewired on every finished page. Tapping it shows the progress
			// bar, hides the network error layout and reloads sign-in.
			findViewById(R.id.imageViewReloadForNetworklogin)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							findViewById(R.id.progressBarForWebViewLoad)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.networkerrorlayoutlogin)
									.setVisibility(View.GONE);
							wvLoginPage.loadUrl(signInUrl);
						}
					});

			// Portal mode also shows the login label and WebView, and shows the sign-up link only
			// with self sign-up. It hides the progress bar after 400 ms on a Handler for the
			// current thread; other logins hide it at once.
			if (isCustomerPortal) {

				loginTextView.setVisibility(View.VISIBLE);
				wvLoginPage.setVisibility(View.VISIBLE);
				if (selfSignup) {
					signUpTextView.setVisibility(View.VISIBLE);
					signUpTextView.setText(Html
							.fromHtml("<a href = \"google\">Sign Up</a>"));
				}

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						hideprogressbar();

					}
				}, 400);

			} else {
				hideprogressbar();
			}

		}

	}

	/**
	 * Marks the app as running, clears session and expired cookies, and removes all cookies when
	 * zidp is F, Y or G or contains P. Portal logins go straight to ComponentsInBottomBarActivity.
	 * Other logins may purge data left by another user, set app fields from the intent, choose the
	 * next activity and forward the login flags. Both branches start the next screen as a new task
	 * and finish this one.
	 */
	public void onPostExecute() {
		ZOHOCreator.setAppRunning(true);
		MobileUtil.setIsFromSplash(false);
		MobileUtil.setIsFromLogin(true);
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
		cookieManager.removeExpiredCookie();
		if (zidp.equals("F") || zidp.equals("Y") || zidp.equals("G")
				|| zidp.contains("P")) {
			cookieManager.removeAllCookie();
		}
		if (ZOHOCreator.getPortalValue() != null
				&& ZOHOCreator.getPortalValue().length() > 0) {

			Intent intent = new Intent(this, ComponentsInBottomBarActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("ZOHOUSER", zohoUser);

			/*
			 * Clear the back stack and start the activity as a new task
			 */
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(bundle);

			startActivity(intent);

			ZohoCreatorLogin.this.finish();
		} else {

			// Only a login after an invalid ticket compares users; any other login deletes the
			// accessed components outright.
			if (isInvalidTicketLogin) {
				try {

					ZOHOUser zohouser = ZOHOCreator
							.getZohoUser(MobileUtil.isNetworkAvailable(getContext()));
					if (zohouser != null) {
						SharedPreferences preferences = getSharedPreferences(
								"LoginPreferences", Context.MODE_PRIVATE);
						String prevLoginUserName = preferences.getString(
								"PREVIOUS_LOGIN_USER_NAME", "");
						String currentLoginUserEmail = null;
						// For example, if user A was stored and user B is now first in the email
						// list, components and stored files are deleted and a new RecordsDBHelper
						// is installed. An empty stored name or an empty email list keeps
						// everything.
						if (zohouser.getEmailAddresses().size() > 0) {
							currentLoginUserEmail = zohouser
									.getEmailAddresses().get(0);
							// A different user logged in: drop the previous user's data
							if (prevLoginUserName.length() != 0
									&& currentLoginUserEmail != null
									&& currentLoginUserEmail.length() != 0
									&& (!prevLoginUserName
											.equals(currentLoginUserEmail))) {
								MobileUtil
										.deleteAccessedComponents(getContext());
								MobileUtil.deleteStoredFiles(getContext());

								ZOHOCreator
										.setRecordsDBHelper(new RecordsDBHelper(
												ZohoCreatorLogin.this));
							}
						}

					}

				} catch (ZCException e) {
					e.printStackTrace();
				}

			} else {
				MobileUtil.deleteAccessedComponents(this);

			}
			// A token requested from the section list restores the app owner and names from the
			// intent extras and sets layout "1" before the next screen opens.
			if (getIntent().getBooleanExtra("GETAUTHTOKENFROMSECTIONLIST",
					false)) {
				ZOHOCreator.setAppOwner(getIntent().getStringExtra(
						"APPOWNERFROMSECTIONLIST"));
				ZOHOCreator.setAppLinkName(getIntent().getStringExtra(
						"APPLINKFROMSECTIONLIST"));
				ZOHOCreator.setAppDisplayName(getIntent().getStringExtra(
						"APPLINKFROMSECTIONLIST"));
				ZOHOCreator.setLayout("1");
			}
			// Any one of these three flags turns stand-alone mode off.
			if (getIntent().getBooleanExtra("GETAUTHTOKENFROMSECTIONLIST",
					false)
					|| getIntent().getBooleanExtra("ISHTTPS", false)
					|| getIntent().getBooleanExtra("ISZOHOCREATOR", false)) {
				MobileUtil.setIsStandAloneApp(false);
			}

			// The dashboard is the default. The old flow, or an individual creator app, starts
			// from the stand-alone activity instead, which the steps below may change.
			@SuppressWarnings("rawtypes")
			Class nextActivityClass = ZohoBoxDashBoardActivity.class;
			if (!MobileUtil.isAppBoxNewFlow()
					|| MobileUtil.isIndividualMobileCreatorApp(getContext())) {
				nextActivityClass = MobileUtil
						.getNextActivityForStandAlone(getContext());

				// With sections in a sliding drawer, the first component of the first non-empty
				// section becomes current and its type picks the screen. For example, sections
				// [empty, [view, form]] select the view and open ViewActivity. A type outside the
				// four listed keeps the stand-alone activity.
				if (MobileUtil.getSlidingDrawerForSections()) {

					List<ZCSection> zcSections = ZOHOCreator
							.getCurrentSectionList();
					ZCComponent comp = null;
					for (int i = 0; i < zcSections.size(); i++) {
						if (zcSections.get(i).getComponents().size() > 0) {
							comp = zcSections.get(i).getComponents().get(0);
							ZOHOCreator.setCurrentComponent(zcSections.get(i)
									.getComponents().get(0));
							break;
						}
					}

					if (comp == null) {
						// No section has a component, so the stand-alone activity stays.
					} else if (comp.getType().equals("calendar")) {
						nextActivityClass = CalenderActivity.class;
					} else if (comp.getType().equals("view")) {
						nextActivityClass = ViewActivity.class;
					} else if (comp.getType().equals("html")) {
						nextActivityClass = HTMLViewActivity.class;
					} else if (comp.getType().equals("form")) {
						nextActivityClass = FormActivity.class;
					}
				}
				// An individual creator app always ends on ComponentsInBottomBarActivity,
				// overriding whatever the drawer step chose.
				if (MobileUtil.isIndividualMobileCreatorApp(getContext())) {
					nextActivityClass = ComponentsInBottomBarActivity.class;
				}
			}

			Intent intent = new Intent(this, nextActivityClass);
			Bundle bundle = new Bundle();
			bundle.putParcelable("ZOHOUSER", zohoUser);
			// Copies the login flags forward so the next activity sees the same context. Each
			// boolean defaults to false when absent, and REMFRAGMENT is copied only when present.
			if (getIntent().getStringExtra("REMFRAGMENT") != null) {
				intent.putExtra("REMFRAGMENT",
						getIntent().getStringExtra("REMFRAGMENT"));
			}
			intent.putExtra("ISHTTPS", getIntent()
					.getBooleanExtra("ISHTTPS", false));
			intent.putExtra("ISZOHOCREATOR", getIntent().getBooleanExtra(
					"ISZOHOCREATOR", false));
			intent.putExtra("GETAUTHTOKENFROMSECTIONLIST", getIntent()
					.getBooleanExtra("GETAUTHTOKENFROMSECTIONLIST", false));
			/*
			 * Clear the back stack and start the activity as a new task
			 */
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(bundle);

			startActivity(intent);

			ZohoCreatorLogin.this.finish();
		}

	}

	/**
	 * Overrides only onJsAlert and hands it to the default implementation.
	 */
	final class SignInWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

	}

	public Context getContext() {
		return this;
	}

	/**
	 * Logs in with the cookie token and data center, then does the portal or regular follow-up
	 * work and installs a new RecordsDBHelper. A ZCException of type 2 or 10 ends the work
	 * quietly, so every step after the failing call is skipped and no error reaches the caller.
	 */
	public void doInBackground() throws ZCException {
		try {
			// The creator URL must be rewritten before login, which uses it. Any current URL
			// on a local Zoho host selects the local host; a server other than Zoho's is kept.
			if (isCustomerPortal && MobileUtil.isIndividualMobileCreatorApp(getContext())) {
				// A null creator URL fails the first test and takes the second branch, so it gets
				// the main app creator host.
				if (ZOHOCreator.getCreatorURL() != null && ZOHOCreator.getCreatorURL().contains("localzoho")) {
					ZOHOCreator.setCreatorURL("appcreator.localzoho.com");
				} else if (ZOHOCreator.getCreatorURL() == null || ZOHOCreator.getCreatorURL().contains("zoho")) {
					ZOHOCreator.setCreatorURL("appcreator.zoho.com");
				}
			
			}
			ZOHOCreator.login(authtoken, true, dataCenter);

			// Portal logins record AUTHGEN and whether the accounts URL is on the EU domain, fetch
			// the user that onPostExecute passes on, and register for notifications through the
			// shared delegate.
			if (isCustomerPortal) {

				SharedPreferences sharedCreatorPref = getSharedPreferences(
						"CUSTOMERPORTAL", 0);
				SharedPreferences.Editor editor = sharedCreatorPref.edit();
				editor.putBoolean("AUTHGEN", true);

				if (ZOHOCreator.getAccountsURL().contains("accounts.zoho.eu"))
					editor.putBoolean("ISEUDOMAIN", true);
				else
					editor.putBoolean("ISEUDOMAIN", false);
				editor.commit();

				zohoUser = ZOHOCreator.getZohoUser(MobileUtil
						.isNetworkAvailable(this));
				ZCreatorDelegate delegate = ZCreatorDelegate.delegate;
				delegate.registerNotification();

			} else {
				// setInitialTask runs only when the production user property is missing.
				if (ZOHOCreator.getUserProperty("production") == null) {
					MobileUtil.setInitialTask(this, null);
				}
				/*
				 * Clear the stored profile pictures
				 */
				try {
					// Empties the profile picture folder under external storage. Any failure,
					// including a folder that cannot be listed, is only logged, and login carries
					// on.
					File folder = new File(Environment
							.getExternalStorageDirectory(), MobileUtil
							.getUserProfilePicFileLocation(getContext()));
					if (folder.isDirectory()) {
						File files[] = folder.listFiles();
						for (File f : files) {
							f.delete();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				MobileUtil.doInitialWork(this);
			}

			ZOHOCreator.setRecordsDBHelper(new RecordsDBHelper(
					ZohoCreatorLogin.this));

			// Sections are loaded here only in the new flow of an individual creator app, and
			// stored as the current section list. A failure to post the login stats is only
			// logged.
			if (MobileUtil.isAppBoxNewFlow()&& MobileUtil.isIndividualMobileCreatorApp(getContext())) {

				List<ZCSection> zcSectionList = new ArrayList<ZCSection>();

				zcSectionList = ZOHOCreator.loadSelectedApplication(
						ZOHOCreator.getCurrentApplication(),
						MobileUtil.isNetworkAvailable(getContext()),
						MobileUtil.isZohoBoxApp(getContext()));

				
				ZOHOCreator.setCurrentSectionList(zcSectionList);
				try {
					ZOHOCreator.postLoginStats("login",
							MobileUtil.getPackageInfo(ZohoCreatorLogin.this).versionName, "apk", getContext());
				} catch (ZCException e) {
					e.printStackTrace();
				}

			}
		} catch (ZCException e) {
			e.printStackTrace();
			// Exception types 2 and 10 are swallowed, all others are rethrown
			if (e.getType() != 2 && e.getType() != 10) {
				throw e;
			}
		}
	}

	/**
	 * The progress bar and reload page ids are not kept: each setter ignores its value and each
	 * getter returns zero.
	 */
	public void setProgressBarId(int progressBarId) {

	}

	public int getProgressBarId() {
		return 0;
	}

	public void setReloadPageId(int reloadPageId) {

	}

	public int getReloadPageId() {
		return 0;
	}

	/**
	 * startAsyncTask turns this on before the task is executed.
	 */
	public void setShowCrouton(boolean isShowCrouton) {
		this.isShowCrouton = isShowCrouton;
	}

	public boolean getShowCrouton() {

		return isShowCrouton;
	}

	/**
	 * Returns true only when there is an active network that reports itself connected; a null
	 * active network counts as offline.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Set only by startAsyncTask and never cleared in this class, so onSuccess starts the task at
	 * most once per activity.
	 */
	private boolean isInvalidTicketLogin = false;
	private boolean opened = false;
	ZCAsyncTask navListTask = null;
	/**
	 * Package-visible portal and sign-up state, set first from the CUSTOMERPORTAL preferences and
	 * then from the intent in onCreate.
	 */
	boolean isCustomerPortal = false;
	TextView signUpTextView = null;
	TextView loginTextView = null;
	boolean selfSignup = false;

	/**
	 * Back finishes the activity instead of calling the superclass handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	void setZOHOUser(ZOHOUser zohoUser) {
		this.zohoUser = zohoUser;
	}

	ZOHOUser getZOHOUser() {
		return zohoUser;
	}

	/**
	 * Reapplies the app's display metrics for the new configuration on top of the default
	 * handling.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		MobileUtil.changeDisplayMetricsForConfiguration(this, newConfig);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (MobileUtil.isAppConfigurationDifferentFromSystem(this)) {
			/*
			 * Reapply the app's display metrics when its configuration
			 * differs from the system's.
			 */
			onConfigurationChanged(Resources.getSystem().getConfiguration());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Request code 126 matches the one passed in onSuccess. The task starts here whatever the
		// grant results hold.
		switch (requestCode) {
		case 126: {
			startAsyncTask();
			break;
		}
		}
	}

	/**
	 * Creates a new task with this activity as its invoker and enables croutons before executing
	 * it. opened is set afterwards so that later page starts do not start another task from
	 * onSuccess.
	 */
	private void startAsyncTask() {
		navListTask = new ZCAsyncTask(this);
		setShowCrouton(true);
		navListTask.execute();
		opened = true;
	}

	/**
	 * Hides the progress bar and, based on connectivity at the time of the call, shows either the
	 * login layout or the network error layout, never both.
	 */
	void hideprogressbar() {
		findViewById(R.id.progressBarForWebViewLoad).setVisibility(View.GONE);
		if (isNetworkAvailable()) {
			findViewById(R.id.layoutForWebViewLogin).setVisibility(View.VISIBLE);
			findViewById(R.id.networkerrorlayoutlogin).setVisibility(
					View.GONE);

		} else {
			findViewById(R.id.layoutForWebViewLogin).setVisibility(View.GONE);
			findViewById(R.id.networkerrorlayoutlogin)
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holds a context passed in at construction, while signUp opens the portal sign-up screen
	 * through the outer activity.
	 */
	public class JavaScriptInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		/**
		 * The JavascriptInterface annotation lets page script call signUp once this object is
		 * registered with a WebView.
		 */
		@JavascriptInterface
		public void signUp() throws ZCException {
			Intent intent = new Intent(ZohoCreatorLogin.this,
					CustomerPortalSignUpActivity.class);
			startActivity(intent);

		}
	}
}
