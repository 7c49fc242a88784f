/*
 * Lets the user choose which report-like components of the current application get push
 * notifications. onCreate gathers those components from a section list stored under a MobileUtil
 * user-object key, notes which are already enabled, and shows them in a checkable list below a
 * header. The save action starts a ZCAsyncTask with this activity as its invoker. doInBackground
 * compares the checked items with the ones enabled before, sends disable and enable requests, then
 * deletes the cached sections file and reloads the application. onPostExecute returns RESULT_OK
 * and closes the screen.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZOHOCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ComponentSelectForPushNotification extends ZCActionBarActivity implements ZCTaskInvoker{
	private ComponentsForPushNotificationAdapter adap;
	/**
	 * Holds every offered component in section order. The adapter is built over this list, so a
	 * list position minus the header indexes into it.
	 */
	List<ZCComponent> reportComponents = new ArrayList<ZCComponent>();
	/**
	 * A snapshot of the components enabled when the screen opened. doInBackground compares the
	 * checked items against this baseline.
	 */
	private List<ZCComponent> enabledComponents = new ArrayList<ZCComponent>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is built only when the app does not have to be restarted from the splash
		// screen.
		if (!MobileUtil.startAppFromSplashIfAppKilled(this)) {
		ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
		MobileUtil.setTheme(zcApp.getThemeColor(), this);
		setContentView(R.layout.activity_component_select_for_push_notification);
		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolBar);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false); 
		getSupportActionBar().setDisplayUseLogoEnabled(false); 

		getSupportActionBar().setDisplayShowHomeEnabled(false);

		View v = getLayoutInflater().inflate(R.layout.actionbar_layout_reportslisting, null);
		ProximaNovaTextView titileTextView = (ProximaNovaTextView) v.findViewById(R.id.actionBarTitleReportListing);
		titileTextView.setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
		titileTextView.setText(getString(R.string.push_notifications));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setElevation(0);
		// The sections must already be stored under this key before this screen opens, and the
		// list must be non-null for the loop below.
		List<ZCSection> zcSections = (List<ZCSection>) MobileUtil.getUserObject("COMPONENTSELECTFORPUSHNOTIFICATION_ZCSECTIONS");

		for(int i=0; i< zcSections.size(); i++)
		{
			ZCSection section = zcSections.get(i);
			List<ZCComponent> zcComponents = section.getComponents();
			for (int j = 0; j < zcComponents.size(); j++) { 
				ZCComponent component = zcComponents.get(j);
				// Only report-like types are offered, and only an offered component that is
				// enabled can be turned off here.
				if(component.getType().equals("view") || component.getType().equals("summary") || component.getType().equals("calendar") || component.getType().equals("spreadsheet") || component.getType().equals("grid") || component.getType().equals("record")) {
					reportComponents.add(component);
					if (component.isNotificationEnabled()) {
						enabledComponents.add(component);
					}
				}
			}
		}
		ListView lstComponents = (ListView) findViewById(R.id.list_view_component_select_push_notification);
		View headerLayout = getLayoutInflater().inflate(R.layout.layout_header_push_notification_select, null);
		// The header is added before setAdapter with isSelectable false, so it takes position 0
		// and does not act as a choice.
		lstComponents.addHeaderView(headerLayout, null, false);
		adap = new ComponentsForPushNotificationAdapter(this, reportComponents);
		lstComponents.setAdapter(adap);
		lstComponents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				adap.toggleChecked(position - 1);
			}
		});
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.view_del, menu);
		MenuItem menu_option = menu.findItem(R.id.menu_option);
		menu_option.setEnabled(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// The save item hands the work to ZCAsyncTask. The cancel item just leaves as if Back were
		// pressed, and any other item goes to the superclass.
		if (id == R.id.menu_option) {

			ZCAsyncTask enableTask = new ZCAsyncTask(this);
			MobileUtil.setLoaderType(999);
			enableTask.execute();
		}else if(id == R.id.menu_cancel){
			onBackPressed();
		}
		else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onPostExecute() {

		setResult(RESULT_OK);
		finish();
	}

	@Override
	public Context getContext() {

		return this;
	}

	@Override
	public void doInBackground() throws ZCException {
		List<ZCComponent> selComponents = adap.getCheckedItems();
		List<ZCComponent> toRemove = new ArrayList<ZCComponent>();
		boolean flag = false;
		boolean enableExecute = false;
		// Collects for disabling every enabled component whose link name matches none of the
		// checked ones. Example: with enabled A, B and checked B, C, A counts 2 mismatches, which
		// equals the checked count, so A is removed; B mismatches only once and stays.
		if(enabledComponents.size()>0){
			for (int i=0; i<enabledComponents.size(); i++){
				int count=0;
				for (int j=0; j<selComponents.size(); j++){	
					if(!enabledComponents.get(i).getComponentLinkName().equals(selComponents.get(j).getComponentLinkName())){
						count++;	
					}
				}
				if(count==selComponents.size()){
					toRemove.add(enabledComponents.get(i));	
				}
			}
			if(toRemove.size()>0) {		
				// All removed components go in one disable call that uses the app owner and link
				// name of the first one, so they are expected to belong to a single application.
				String appOwner = toRemove.get(0).getAppOwner();
				String appLinkName = toRemove.get(0).getAppLinkName();
				ZOHOCreator.enablePushNotificationForComp(toRemove, appLinkName, appOwner, "disable");	
				enableExecute=true;
			}

			// When exactly one component is checked and it was already enabled, flag is set and
			// the enable call below is skipped. With two or more checked, all of them are sent to
			// enable, even those already on.
			if(selComponents.size()==1){	
				for (int i=0; i<selComponents.size(); i++){
					ZCComponent comp = selComponents.get(i);
					for(int j=0; j<enabledComponents.size(); j++){
						if(comp.getComponentLinkName().equalsIgnoreCase(enabledComponents.get(j).getComponentLinkName())){
							flag = true;
							break;
						}
					}
					if(flag){
						break;
					}
				}
			}
		}
		
		// This branch is also reached when nothing was enabled before, since flag then stays
		// false. With nothing checked, no enable call is made.
		if(!flag && selComponents.size()>0){
			String appOwner = selComponents.get(0).getAppOwner();
			String appLinkName = selComponents.get(0).getAppLinkName();
			ZOHOCreator.enablePushNotificationForComp(selComponents, appLinkName, appOwner, "enable");
			new File(getFilesDir() + "/sections_" + appOwner + "_"+appLinkName+"List.xml");
			enableExecute=true;
		}
		
		// Runs only if a disable or enable request was sent. In that case the current app's cached
		// sections file is deleted before the application is reloaded.
		if(enableExecute) {
		String appOwner = ZOHOCreator.getCurrentApplication().getAppOwner();
		String appLinkName = ZOHOCreator.getCurrentApplication().getAppLinkName();
		File f = new File(getFilesDir() + "/sections_" + appOwner + "_"+appLinkName+"List.xml");
		if(f.exists()){
			f.delete();
		}
		ZOHOCreator.loadSelectedApplication(ZOHOCreator.getCurrentApplication(), false, MobileUtil.isZohoBoxApp(getContext()));
		}
	}

	@Override
	public void setProgressBarId(int progressBarId) {
		this.progressBarId = progressBarId;

	}
	@Override
	public int getProgressBarId() {

		return progressBarId;
	}
	/**
	 * Layout ids recorded in onCreate and read back through the getters above and below.
	 */
	private int progressBarId;
	private int reloadPageId;
	@Override
	public void setReloadPageId(int reloadPageId) {
		this.reloadPageId = reloadPageId;

	}
	@Override
	public int getReloadPageId() {

		return reloadPageId;
	}

	@Override
	public void setShowCrouton(boolean isShowCrouton) {
	}

	/**
	 * Croutons are never shown for this screen, and the setter ignores its value.
	 */
	@Override
	public boolean getShowCrouton() {
		return false;
	}
}
