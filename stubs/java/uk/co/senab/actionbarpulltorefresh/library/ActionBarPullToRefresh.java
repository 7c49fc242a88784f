package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Stand-in for the pull-to-refresh library's fluent setup (no registry serves the library):
 * from(activity), then the options, then setup(layout) hands them to the layout.
 */
public class ActionBarPullToRefresh {

	public static SetupWizard from(Activity activity) {
		// The refresh progress is shown in the layout itself, so the activity is not needed.
		return new SetupWizard();
	}

	public static class SetupWizard {

		private boolean mAllChildrenArePullable = false;
		private OnRefreshListener mListener;

		private SetupWizard() {
		}

		/** Every child of the layout starts a refresh when pulled down from its top. */
		public SetupWizard allChildrenArePullable() {
			mAllChildrenArePullable = true;
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			mListener = listener;
			return this;
		}

		public void setup(PullToRefreshLayout layout) {
			layout.setup(mAllChildrenArePullable, mListener);
		}
	}
}
