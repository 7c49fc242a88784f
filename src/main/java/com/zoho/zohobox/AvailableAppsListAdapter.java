/*
 * Supplies list rows for a set of apps, each showing a name, an owner, an icon and an INSTALL or
 * OPEN label. getView fills a recycled or newly inflated row from the app at that position. The
 * icon is either a letter badge tinted from the app's theme color or a bitmap looked up in the
 * icon map. The icon map and the installed list are both keyed by link name and owner joined with
 * "##". In code-signed mode the label depends on an APK path and an installed package instead of
 * the installed list, and addToInstalledAppsLinkName lets callers mark an app as installed after
 * construction.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zoho.creator.jframework.MCAppInfo;

import java.util.HashMap;
import java.util.List;

public class AvailableAppsListAdapter extends ArrayAdapter<MCAppInfo> {
	private Context context;	
	
	private List<MCAppInfo> availableAppsList = null;
	/**
	 * Keys in the "linkName##owner" form, consulted only when isShowingCodeSignedApps is false and
	 * added to in place by addToInstalledAppsLinkName.
	 */
	private List<String> installedAppsLinkName = null;
	
	/**
	 * May be null, in which case image-icon rows keep whatever bitmap the recycled view already
	 * held.
	 */
	private HashMap<String, Bitmap> appIconHashMap = null;
	private LayoutInflater vi;
	
	
	/**
	 * Set once at construction and selects which rule getView uses to choose between OPEN and
	 * INSTALL.
	 */
	private boolean isShowingCodeSignedApps = false;
	
	public AvailableAppsListAdapter(Context context, List<MCAppInfo> availableAppsList, HashMap<String, Bitmap> appIconHashMap, List<String> installedAppsLinkName, boolean isShowingCodeSignedApps) {
		// Layout id 0 is passed because getView inflates its own row layout instead of using the
		// ArrayAdapter default.
		super(context, 0, availableAppsList);
		
		this.context = context;
		this.availableAppsList = availableAppsList;
		
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		this.appIconHashMap = appIconHashMap;
		this.installedAppsLinkName = installedAppsLinkName;
		this.isShowingCodeSignedApps = isShowingCodeSignedApps;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row keeps its previous state, so every branch below resets visibility, text
		// and icon for the current app.
		if (v == null) {
			v = vi.inflate(R.layout.available_apps_item, null);
		}
		
		TextView appNameTextView = (TextView) v.findViewById(R.id.appNameTextView);
		ProximaNovaTextView appOwnerNameTextView = (ProximaNovaTextView) v.findViewById(R.id.appOwnerTextView);
		
		MCAppInfo mcApp = availableAppsList.get(position);
		
		ProximaNovaTextView appIconNameTextView = (ProximaNovaTextView) v.findViewById(R.id.appIconTextView);
		
		ImageView appIconImageView = (ImageView) v.findViewById(R.id.appIconImageView);
		
		// A flag of 1 shows an uppercase text badge; any other value takes the bitmap path.
		if(mcApp.getIsAlphabetIcon() == 1)
		{
			appIconNameTextView.setVisibility(View.VISIBLE);
			appIconImageView.setVisibility(View.GONE);
			
			appIconNameTextView.setText(mcApp.getAppIconName().toUpperCase());
			
			// mutate() gives this row its own drawable state, so setting the color here does not
			// tint the badge in every other row that shares the resource.
			LayerDrawable bgDrawableRight = (LayerDrawable) context.getResources().getDrawable(R.drawable.round_corner_app_icon).mutate();
			GradientDrawable shape =  (GradientDrawable)bgDrawableRight.findDrawableByLayerId(R.id.shape_app_icon);
			int colorID = MobileUtil.getThemeColorId(mcApp.getThemeColor());
			shape.setColor(context.getResources().getColor(colorID));
			
			appIconNameTextView.setBackgroundDrawable(bgDrawableRight);
			
		}
		else
		{
			appIconNameTextView.setVisibility(View.GONE);
			appIconImageView.setVisibility(View.VISIBLE);
			
			if(appIconHashMap != null)
			{
				// The key joins link name and owner, so "crm" owned by "owner1" becomes
				// "crm##owner1"; the same form is checked against installedAppsLinkName below.
				Bitmap bitmap = appIconHashMap.get(mcApp.getAppLinkName() + "##" + mcApp.getAppOwner());
				
				if(bitmap != null)
				{
					appIconImageView.setImageBitmap(MobileUtil.roundCornerImage(bitmap,20));
				}
				else
				{
					// An app with no cached icon falls back to the bundled deleted drawable,
					// rounded with the same radius of 20.
					appIconImageView.setImageBitmap(MobileUtil.roundCornerImage(BitmapFactory.decodeResource(context.getResources(),R.drawable.deleted),20));
				}
			}
		}
		
		
		
		appNameTextView.setText(mcApp.getAppDispName());
		appOwnerNameTextView.setText(mcApp.getAppOwner());
		
		ProximaNovaTextView installOrOpenButton = (ProximaNovaTextView) v.findViewById(R.id.installOrOpenTextView);
		if(isShowingCodeSignedApps){
			// Shows OPEN only when the APK path is non-empty and the package is installed on the
			// device, so an empty path always yields INSTALL.
			if(mcApp.getApkFilePath().length() > 0 && AvailableAppsListActivity.isAppInstalled(mcApp.getApkPackageName(), context)){
				installOrOpenButton.setText("OPEN");
			}
			else{
				installOrOpenButton.setText("INSTALL");
			}
		}
		else{
			if(installedAppsLinkName.contains(mcApp.getAppLinkName() + "##" + mcApp.getAppOwner()) == true){
				installOrOpenButton.setText("OPEN");
			}
			else{
				installOrOpenButton.setText("INSTALL");
			}
		}
		
		
		return v;
	}
	
	public List<MCAppInfo> getAvailableAppsList()
	{
		return availableAppsList;
	}
	
	/**
	 * Returns null instead of throwing for an index outside 0..size-1, for example index 5 on a
	 * five-item list.
	 */
	public MCAppInfo getappAtIndex(int index)
	{
		if(availableAppsList.size() > index && index >= 0)
		{
			return availableAppsList.get(index);
		}

		return null;
	}
	
	/**
	 * Expects the same "linkName##owner" form that getView builds; the label changes only when
	 * getView next runs for that row.
	 */
	public void addToInstalledAppsLinkName(String appLinkName)
	{
		installedAppsLinkName.add(appLinkName);
	}
	
}
