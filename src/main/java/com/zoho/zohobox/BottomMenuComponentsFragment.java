/*
 * Shows a list of components in a bottom-menu fragment and hands taps to its host, which must be a
 * ComponentsInBottomBarActivity because it is cast to that type on each tap. The host first gets a
 * chance to handle the tapped component as a sync action. Otherwise the component becomes
 * ZOHOCreator's current component and the host starts the next screen. The fragment records the
 * system font scale when its view is built. It rebuilds the rows when that scale moves, either on
 * a configuration change or on resume when the app's configuration differs from the system's.
 */
package com.zoho.zohobox;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.List;

public class BottomMenuComponentsFragment extends Fragment {

	private View fragmentView;
	private ComponentsAsNewActivityAdapter adapComp = null;
	private List<ZCComponent> zcComponents = new ArrayList<ZCComponent>();
	/**
	 * Font scale recorded when the view was built or last refreshed; it stays 0 until onCreateView
	 * runs.
	 */
	private float activityFontScale = 0;

	public BottomMenuComponentsFragment() {
		fragmentView = null;
	}

	/**
	 * These components feed the adapter; the no-argument constructor leaves the list empty.
	 */
	public BottomMenuComponentsFragment(List<ZCComponent> zcComponents) {
		this.zcComponents = zcComponents;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(MobileUtil.startAppFromSplashIfAppKilled(getActivity()))
		{
			return;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Baseline that onConfigurationChanged compares with the current system setting; 1.0 is
		// used if the setting cannot be read.
		activityFontScale = Settings.System.getFloat(getActivity().getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
		
		fragmentView = inflater.inflate(
				R.layout.fragment_layout_bottom_menu_components, container,
				false);
		ListView lstComps = (ListView) fragmentView
				.findViewById(R.id.lstViewCompsBottomMenu);

		adapComp = new ComponentsAsNewActivityAdapter(
				getActivity(), zcComponents);
		lstComps.setAdapter(adapComp);
		lstComps.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ZCComponent component = (ZCComponent) adapComp.getItem(position);
				
				if(((ComponentsInBottomBarActivity)getActivity()).doApplicationSyncTaskIfComponentIsSyncComponent(component))
				{
					// sync components are handled by the activity
					return;
				}
				else
				{
					ZOHOCreator.setCurrentComponent(component);
					((ComponentsInBottomBarActivity)getActivity()).startNextActivity(component);
				}
				
			}
		});
		return fragmentView;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// When the app's configuration no longer matches the system's, the system configuration is
		// pushed through onConfigurationChanged so display metrics and font scale are rechecked.
		if(MobileUtil.isAppConfigurationDifferentFromSystem(getActivity()))
		{
			onConfigurationChanged(Resources.getSystem().getConfiguration());
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		
		float currentDeviceFontScale = Settings.System.getFloat(getActivity().getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
		
		MobileUtil.changeDisplayMetricsForConfiguration(getActivity(), getResources().getConfiguration());
		
		
		// With 1.0 recorded and 1.15 now, the rows are rebuilt once and 1.15 is stored, so
		// repeated calls at the same scale do nothing.
		if(currentDeviceFontScale != activityFontScale)
		{
			activityFontScale = currentDeviceFontScale;
			
			// fragmentView is null before onCreateView, so a change arriving earlier only updates
			// the recorded scale.
			if(fragmentView != null)
			{
				ListView lstComps = (ListView) fragmentView
				.findViewById(R.id.lstViewCompsBottomMenu);
				
				if(lstComps != null)
				{
					// re-set the adapter so rows are rebuilt with the new font scale
					lstComps.setAdapter((ComponentsAsNewActivityAdapter)(lstComps.getAdapter()));
				}
			}
		}
			
	}

}
