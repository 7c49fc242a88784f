package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

/**
 * Stand-in for the pull-to-refresh library's listener (no registry serves the library): told when
 * the user has pulled a view far enough to start a refresh.
 */
public interface OnRefreshListener {

	/**
	 * @param view the pulled view
	 */
	void onRefreshStarted(View view);
}
