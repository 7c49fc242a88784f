package com.zoho.zohobox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Placeholder page. In the record summary pager it is the trailing page that stands for records
 * not loaded yet: it shows a loader while online and a network error with a reload button while
 * offline; the reload asks the SummaryFragment above it to load more. ComponentsInBottomBarActivity
 * also shows it in fragment_place while a component loads.
 */
public class EmptyFragment extends Fragment {

	private static final String IS_NETWORK_AVAILABLE = "IS_NETWORK_AVAILABLE";
	private boolean isNetworkAvailable = true;

	public EmptyFragment() {
	}

	public EmptyFragment(boolean isNetworkAvailable) {
		this.isNetworkAvailable = isNetworkAvailable;
		Bundle args = new Bundle();
		args.putBoolean(IS_NETWORK_AVAILABLE, isNetworkAvailable);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			isNetworkAvailable = getArguments().getBoolean(IS_NETWORK_AVAILABLE, true);
		}
		final View view = inflater.inflate(R.layout.fragment_empty, container, false);
		// SummaryFragment finds this page by the tag.
		view.setTag("emptyview");
		final View progressBar = view.findViewById(R.id.progressBarLBE);
		final View errorMessage = view.findViewById(R.id.networkerrormessage);
		final View reload = view.findViewById(R.id.imageViewReloadForNetwork);
		if (isNetworkAvailable) {
			progressBar.setVisibility(View.VISIBLE);
			errorMessage.setVisibility(View.GONE);
			reload.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.GONE);
			errorMessage.setVisibility(View.VISIBLE);
			reload.setVisibility(View.VISIBLE);
		}
		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MobileUtil.isNetworkAvailable(getActivity()) && getParentFragment() instanceof SummaryFragment) {
					progressBar.setVisibility(View.VISIBLE);
					errorMessage.setVisibility(View.GONE);
					reload.setVisibility(View.GONE);
					((SummaryFragment) getParentFragment()).loadMoreTaskRestart();
				}
			}
		});
		return view;
	}
}
