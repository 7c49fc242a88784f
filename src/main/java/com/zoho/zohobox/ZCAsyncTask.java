/*
 * Runs the background work of a ZCTaskInvoker on an AsyncTask and updates the invoker's screen
 * before and after it. onPreExecute hides the reload page and shows a progress bar, unless an
 * app-list or section-list pull-to-refresh is already running. doInBackground calls the invoker
 * and returns any caught exception as its result, so the branching happens on the UI thread in
 * onPostExecute. There, ZCException types 7 and 8 set an error state and may start a new task for
 * the same invoker, type 10 logs out, and other types show a reload page. Success dismisses the
 * bar and calls the invoker's onPostExecute.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.widget.RelativeLayout;

import com.zoho.creator.jframework.ZCException;

/**
 * The generic result is null on success or the exception caught in doInBackground; the other two
 * type parameters carry nothing here.
 */
public class ZCAsyncTask extends AsyncTask<Object, Object, Object> {

	/**
	 * The screen, either a fragment or an activity, whose work this task runs and whose views it
	 * updates; each callback casts it to the concrete screen type to find those views.
	 */
	private ZCTaskInvoker taskInvoker = null;
	/**
	 * Set and read only through the accessors below; nothing in this class reads it.
	 */
	private int threadState=0;

	/**
	 * Every new instance, including the retry tasks built in onPostExecute, registers itself with
	 * MobileUtil as the current task, replacing the previous one.
	 */
	public ZCAsyncTask(ZCTaskInvoker taskInvoker) {

		MobileUtil.setCurrentASyncTask(this);
		this.taskInvoker = taskInvoker;
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		// The empty branch means a running pull-to-refresh skips both the reload-page dismissal
		// and the progress bar. SectionListActivity is checked through getContext(),
		// AppListActivity through the invoker itself.
		if ((taskInvoker.getClass() == AppListActivity.class && ((AppListActivity)taskInvoker).isPullToRefreshRunning()) || (taskInvoker.getClass() == SectionListActivity.class && ((SectionListActivity)taskInvoker.getContext()).isPullToRefreshRunning())) {	
		}
		else {
			// An id of 0 means the screen has no reload page. The listed fragment types search
			// their own fragment view for the id; any other invoker is searched in the
			// ActionBarActivity returned by getContext().
			if (taskInvoker.getReloadPageId() != 0){
				if (taskInvoker instanceof FormFragment) {
					MobileUtil.dismissReloadPage((RelativeLayout)((FormFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getReloadPageId()), taskInvoker);	
				}
				else if (taskInvoker instanceof ViewFragment) {
					MobileUtil.dismissReloadPage((RelativeLayout)((ViewFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getReloadPageId()), taskInvoker);	
				}
				else if (taskInvoker instanceof PageFragment) {
					MobileUtil.dismissReloadPage((RelativeLayout)((PageFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getReloadPageId()), taskInvoker);	
				}
				else if (taskInvoker instanceof CalendarFragment) {
					MobileUtil.dismissReloadPage((RelativeLayout)((CalendarFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getReloadPageId()), taskInvoker);	
				}
				else if(taskInvoker instanceof CalendarDayViewFragment) {
					MobileUtil.dismissReloadPage((RelativeLayout)((CalendarDayViewFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getReloadPageId()), taskInvoker);
				}
				else if(taskInvoker instanceof CalendarWeekViewFragment) {
					MobileUtil.dismissReloadPage((RelativeLayout)((CalendarWeekViewFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getReloadPageId()), taskInvoker);
				}
				else if(taskInvoker instanceof SummaryFragment) {
					MobileUtil.dismissReloadPage((RelativeLayout)((SummaryFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getReloadPageId()), taskInvoker);
				}
				else {
					// Any other invoker, activities included, must have a context that is an
					// ActionBarActivity, or this cast fails.
					MobileUtil.dismissReloadPage(((RelativeLayout) (((ActionBarActivity)taskInvoker.getContext()).findViewById(taskInvoker.getReloadPageId()))), taskInvoker);
				}

			} 
			// The layout is found in the fragment's view, but the activity passed alongside it
			// always comes from getContext(), even for fragments.
			if(taskInvoker.getProgressBarId() != 0){
				if (taskInvoker instanceof FormFragment) {
					MobileUtil.showProgressBar(((ActionBarActivity)taskInvoker.getContext()), (RelativeLayout) ((FormFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getProgressBarId()));
				}
				else if (taskInvoker instanceof ViewFragment) {
					MobileUtil.showProgressBar(((ActionBarActivity)taskInvoker.getContext()), (RelativeLayout) ((ViewFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getProgressBarId()));
				}
				else if (taskInvoker instanceof PageFragment) {
					MobileUtil.showProgressBar(((ActionBarActivity)taskInvoker.getContext()), (RelativeLayout) ((PageFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getProgressBarId()));
				}
				else if (taskInvoker instanceof CalendarFragment) {
					MobileUtil.showProgressBar(((ActionBarActivity)taskInvoker.getContext()), (RelativeLayout) ((CalendarFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getProgressBarId()));
				}
				else if(taskInvoker instanceof CalendarDayViewFragment) {
					MobileUtil.showProgressBar(((ActionBarActivity)taskInvoker.getContext()), (RelativeLayout) ((CalendarDayViewFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getProgressBarId()));
				}
				else if(taskInvoker instanceof CalendarWeekViewFragment) {
					MobileUtil.showProgressBar(((ActionBarActivity)taskInvoker.getContext()), (RelativeLayout) ((CalendarWeekViewFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getProgressBarId()));
				}
				else if(taskInvoker instanceof SummaryFragment) {
					MobileUtil.showProgressBar(((ActionBarActivity)taskInvoker.getContext()), (RelativeLayout) ((SummaryFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getProgressBarId()));
				}
				else {
					MobileUtil.showProgressBar(((ActionBarActivity)taskInvoker.getContext()), (RelativeLayout) ((ActionBarActivity)taskInvoker.getContext()).findViewById(taskInvoker.getProgressBarId()));
				}
			}
		}
	}

	/**
	 * Runs on the worker thread. ZCException and CloneNotSupportedException are returned rather
	 * than thrown, so onPostExecute receives them; other checked exceptions cannot occur here, and
	 * unchecked ones are not caught.
	 */
	@Override
	protected Object doInBackground(Object... arg0) {

		try {
			taskInvoker.doInBackground();
		} catch (ZCException zcExcep) {
			return zcExcep;
		} catch (CloneNotSupportedException e) {
			return e;
		}
		// A null result is what onPostExecute treats as success.
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Only a ZCException counts as an error. A CloneNotSupportedException result is neither a
		// ZCException nor null, so neither branch below runs and only the shared cleanup after
		// them happens.
		ZCException zcExcep=(result instanceof ZCException)?(ZCException)result:null;
		super.onPostExecute(null);
		if(zcExcep!=null) {
			// A FormFragment resets its on-user-input fields on every error type before the
			// type-specific handling.
			if (taskInvoker instanceof FormFragment){
				((FormFragment)taskInvoker).resetCurrentOnUserInputFields();
			}
			// The retry task is built before knowing whether it will run, so its constructor makes
			// it the current task even when the class check below keeps it from executing.
			if (zcExcep.getType() == 7) {
				ZCAsyncTask zcAsyncTask = new ZCAsyncTask(taskInvoker);

				// Exact-class equality catches a plain CalendarFragment first; subclasses of it
				// fall through to the instanceof checks below.
				if(taskInvoker.getClass().equals(CalendarFragment.class)) {
					MobileUtil.setLinkNameErrorState((Fragment)taskInvoker, "LINK_NAME_ERROR");
				}
				else if (taskInvoker instanceof FormFragment){
					MobileUtil.setLinkNameErrorState((FormFragment)taskInvoker, "LINK_NAME_ERROR");
				}
				else if (taskInvoker instanceof ViewFragment){
					MobileUtil.setLinkNameErrorState((ViewFragment)taskInvoker, "LINK_NAME_ERROR");
				}
				else if (taskInvoker instanceof PageFragment){
					MobileUtil.setLinkNameErrorState((PageFragment)taskInvoker, "LINK_NAME_ERROR");
				}
				else if (taskInvoker instanceof CalendarFragment){
					MobileUtil.setLinkNameErrorState((CalendarFragment)taskInvoker, "LINK_NAME_ERROR");
				}
				else if (taskInvoker instanceof CalendarDayViewFragment){
					MobileUtil.setLinkNameErrorState((CalendarDayViewFragment)taskInvoker, "LINK_NAME_ERROR");
				}
				else if (taskInvoker instanceof CalendarWeekViewFragment){
					MobileUtil.setLinkNameErrorState((CalendarWeekViewFragment)taskInvoker, "LINK_NAME_ERROR");
				}
				else if (taskInvoker instanceof SummaryFragment){
					MobileUtil.setLinkNameErrorState((SummaryFragment)taskInvoker, "LINK_NAME_ERROR");
				}
				else {
					MobileUtil.setLinkNameErrorState((ActionBarActivity)taskInvoker, "LINK_NAME_ERROR");	
				}

				// Only these exact classes re-run; subclasses do not. For example, a ViewFragment
				// that gets type 7 has its error state set but no retry.
				if(taskInvoker.getClass().equals(FormActivity.class) || taskInvoker.getClass().equals(ViewActivity.class) || taskInvoker.getClass().equals(PivotViewActivity.class) || taskInvoker.getClass().equals(SectionListActivity.class) ||  taskInvoker.getClass().equals(OfflineFormActivity.class)) {

					// OfflineFormActivity is put into state 3 before the retry so its second
					// doInBackground runs in that state.
					if(taskInvoker.getClass().equals(OfflineFormActivity.class) ) {
						((OfflineFormActivity)taskInvoker).setState(3);
					}
					// The retry reuses the same invoker, so its doInBackground runs again and this
					// same onPostExecute handles the new result.
					zcAsyncTask.execute();
				}
			}
			else if (zcExcep.getType() == 8) {
				// Type 8 casts the invoker itself to ActionBarActivity, so it requires an activity
				// invoker, and it always executes the retry.
				ZCAsyncTask zcAsyncTask = new ZCAsyncTask(taskInvoker);
				MobileUtil.setLinkNameErrorState((ActionBarActivity)taskInvoker, "APP_LINK_NAME_ERROR");
				zcAsyncTask.execute();
			}
			else if(zcExcep.getType()==10) {
				// Type 10 logs out using the invoker's context instead of showing any error page.
				MobileUtil.logOut((ActionBarActivity)taskInvoker.getContext(),true);
			}
			else {
				// Type 5 shows its message in the fixed relativelayoutformessagedisplay layout;
				// all other types use the screen's own reload-page id.
				if(zcExcep.getType() != 5){
					if (taskInvoker instanceof FormFragment){
						// This task is passed along with the exception and the invoker, so
						// MobileUtil can tie the reload page to it.
						MobileUtil.showReloadPage((RelativeLayout)((FormFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getReloadPageId()), (ZCException) result, this, taskInvoker);
					}
					else if (taskInvoker instanceof ViewFragment){
						MobileUtil.showReloadPage((RelativeLayout)((ViewFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getReloadPageId()), (ZCException) result, this, taskInvoker);	
					}
					else if (taskInvoker instanceof PageFragment){
						MobileUtil.showReloadPage((RelativeLayout)((PageFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getReloadPageId()), (ZCException) result, this, taskInvoker);	
					}
					else if (taskInvoker instanceof CalendarFragment){
						MobileUtil.showReloadPage((RelativeLayout)((CalendarFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getReloadPageId()), (ZCException) result, this, taskInvoker);
					}
					else if (taskInvoker instanceof CalendarDayViewFragment){
						MobileUtil.showReloadPage((RelativeLayout)((CalendarDayViewFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getReloadPageId()), (ZCException) result, this, taskInvoker);
					}
					else if (taskInvoker instanceof CalendarWeekViewFragment){
						MobileUtil.showReloadPage((RelativeLayout)((CalendarWeekViewFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getReloadPageId()), (ZCException) result, this, taskInvoker);
					}
					else if (taskInvoker instanceof SummaryFragment){
						MobileUtil.showReloadPage((RelativeLayout)((SummaryFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getReloadPageId()), (ZCException) result, this, taskInvoker);	
					}
					else {
						MobileUtil.showReloadPage(((RelativeLayout) (((ActionBarActivity)taskInvoker.getContext()).findViewById(taskInvoker.getReloadPageId()))), (ZCException) result, this, taskInvoker);
					}
				}
				else{

					if (taskInvoker instanceof FormFragment){
						MobileUtil.showReloadPage(((RelativeLayout) ((FormFragment)taskInvoker).getFragmentView().findViewById(R.id.relativelayoutformessagedisplay)), (ZCException) result, this, taskInvoker);	
					}
					else if (taskInvoker instanceof ViewFragment){
						MobileUtil.showReloadPage(((RelativeLayout) ((ViewFragment)taskInvoker).getFragmentView().findViewById(R.id.relativelayoutformessagedisplay)), (ZCException) result, this, taskInvoker);
					}
					else if (taskInvoker instanceof PageFragment){
						MobileUtil.showReloadPage(((RelativeLayout) ((PageFragment)taskInvoker).getFragmentView().findViewById(R.id.relativelayoutformessagedisplay)), (ZCException) result, this, taskInvoker);
					}
					else if (taskInvoker instanceof CalendarFragment){
						MobileUtil.showReloadPage(((RelativeLayout) ((CalendarFragment)taskInvoker).getFragmentView().findViewById(R.id.relativelayoutformessagedisplay)), (ZCException) result, this, taskInvoker);
					}
					else if (taskInvoker instanceof CalendarDayViewFragment){
						MobileUtil.showReloadPage(((RelativeLayout) ((CalendarDayViewFragment)taskInvoker).getFragmentView().findViewById(R.id.relativelayoutformessagedisplay)), (ZCException) result, this, taskInvoker);
					}
					else if (taskInvoker instanceof CalendarWeekViewFragment){
						MobileUtil.showReloadPage(((RelativeLayout) ((CalendarWeekViewFragment)taskInvoker).getFragmentView().findViewById(R.id.relativelayoutformessagedisplay)), (ZCException) result, this, taskInvoker);
					}
					else if (taskInvoker instanceof SummaryFragment){
						MobileUtil.showReloadPage(((RelativeLayout) ((SummaryFragment)taskInvoker).getFragmentView().findViewById(R.id.relativelayoutformessagedisplay)), (ZCException) result, this, taskInvoker);	
					}
					else {
						MobileUtil.showReloadPage(((RelativeLayout) ((ActionBarActivity)taskInvoker.getContext()).findViewById(R.id.relativelayoutformessagedisplay)), (ZCException) result, this, taskInvoker);
					}
				}
			}
			// Types 7 and 8, the branches that can start a retry, leave the progress bar up; every
			// other error type takes it down here.
			if (taskInvoker.getProgressBarId() != 0 && zcExcep.getType() != 7 && zcExcep.getType() != 8) {
				if (taskInvoker instanceof FormFragment) {
					MobileUtil.dismissProgressBar((RelativeLayout)((FormFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getProgressBarId()));
				}
				else if (taskInvoker instanceof ViewFragment) {
					MobileUtil.dismissProgressBar((RelativeLayout)((ViewFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getProgressBarId()));
				}
				else if (taskInvoker instanceof PageFragment) {
					MobileUtil.dismissProgressBar((RelativeLayout)((PageFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getProgressBarId()));
				}
				else if (taskInvoker instanceof CalendarFragment) {
					MobileUtil.dismissProgressBar((RelativeLayout)((CalendarFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getProgressBarId()));
				}
				else if (taskInvoker instanceof CalendarDayViewFragment) {
					MobileUtil.dismissProgressBar((RelativeLayout)((CalendarDayViewFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getProgressBarId()));
				}
				else if (taskInvoker instanceof CalendarWeekViewFragment) {
					MobileUtil.dismissProgressBar((RelativeLayout)((CalendarWeekViewFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getProgressBarId()));
				}
				else if (taskInvoker instanceof SummaryFragment) {
					MobileUtil.dismissProgressBar((RelativeLayout)((SummaryFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getProgressBarId()));
				}
				else {
					MobileUtil.dismissProgressBar(((RelativeLayout) (((ActionBarActivity)taskInvoker.getContext()).findViewById(taskInvoker.getProgressBarId()))));
				}
			}

		}
		else if(result==null) {
			// On success the bar comes down before the invoker's onPostExecute, so that callback
			// sees the screen without the loader.
			if(taskInvoker.getProgressBarId() != 0){
				if (taskInvoker instanceof FormFragment) {
					MobileUtil.dismissProgressBar((RelativeLayout)((FormFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getProgressBarId()));
				}
				else if (taskInvoker instanceof ViewFragment) {
					MobileUtil.dismissProgressBar((RelativeLayout)((ViewFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getProgressBarId()));
				}
				else if (taskInvoker instanceof PageFragment) {
					MobileUtil.dismissProgressBar((RelativeLayout)((PageFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getProgressBarId()));
				}
				else if (taskInvoker instanceof CalendarFragment) {
					MobileUtil.dismissProgressBar((RelativeLayout)((CalendarFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getProgressBarId()));
				}
				else if (taskInvoker instanceof CalendarDayViewFragment) {
					MobileUtil.dismissProgressBar((RelativeLayout)((CalendarDayViewFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getProgressBarId()));
				}
				else if (taskInvoker instanceof CalendarWeekViewFragment) {
					MobileUtil.dismissProgressBar((RelativeLayout)((CalendarWeekViewFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getProgressBarId()));
				}
				else if (taskInvoker instanceof SummaryFragment) {
					MobileUtil.dismissProgressBar((RelativeLayout)((SummaryFragment)taskInvoker).getFragmentView().findViewById(taskInvoker.getProgressBarId()));
				}
				else {
					MobileUtil.dismissProgressBar(((RelativeLayout) (((ActionBarActivity)taskInvoker.getContext()).findViewById(taskInvoker.getProgressBarId()))));
				}
			}
			// The invoker's own completion handler is only called when doInBackground finished
			// without a caught exception.
			taskInvoker.onPostExecute();
		}
		// From here on, the steps run for every outcome: loader type 998 and the loading text are
		// restored whatever the result was.
		MobileUtil.setLoaderType(998);
		// The loading string is read through the context's activity, so it is only set when a
		// context is present.
		if(taskInvoker != null && taskInvoker.getContext() != null) {
			MobileUtil.setLoaderText(((ActionBarActivity)taskInvoker.getContext()).getString(R.string.loading));
		}
		// AppListActivity re-enables search, and a FormFragment clears its submitting flag and
		// restores its reload-page id after user input.
		if(taskInvoker.getClass() == AppListActivity.class){
			((AppListActivity)taskInvoker).enableSearchEditText();
		}
		else if (taskInvoker instanceof FormFragment){
			((FormFragment)taskInvoker).setIsSubmitting(false);
			((FormFragment)taskInvoker).setReloadPageIdAfterOnUserInput();
		}
		// Exact-class checks apply to activities and instanceof checks to fragments, so subclasses
		// of these activities skip their reset.
		if(taskInvoker.getClass() == ComponentsInBottomBarActivity.class){
			((ComponentsInBottomBarActivity)taskInvoker).resetPullToRefreshAction();
			((ComponentsInBottomBarActivity)taskInvoker).dismissActionProgressBar();
		}

		if(taskInvoker.getClass() == AvailableAppsListActivity.class){
			((AvailableAppsListActivity)taskInvoker).resetPullToRefreshAction();
		}
		// A ViewFragment resets pull-to-refresh and hides its action progress bar on every
		// outcome.
		if(taskInvoker instanceof ViewFragment){
			((ViewFragment)taskInvoker).resetPullToRefreshAction();
			((ViewFragment)taskInvoker).dismissActionProgressBar();
		}
		// SummaryFragment only hides its action bar progress, with no pull-to-refresh reset.
		if(taskInvoker instanceof SummaryFragment){
			((SummaryFragment)taskInvoker).dismissActionProgressBar();
		}
		// The calendar activity only dismisses its action progress bar, matched by exact class.
		if(taskInvoker.getClass() == CalenderActivity.class){
			((CalenderActivity)taskInvoker).dismissActionProgressBar();
		}

		// Runs last, after all per-screen cleanup, so showing loading is turned back on only once
		// the screen has been reset.
		MobileUtil.setShowLoading(true);
	}
	
	/**
	 * Not read by the callbacks here, so changing it has no effect on this task's own flow.
	 */
	public void setThreadState(int threadState) {
		this.threadState=threadState;
	}
	
	public int getThreadState() {
		return threadState;
	}

	/**
	 * Returns false when there is no active network, since getActiveNetworkInfo then gives null;
	 * otherwise it reports whether that network is connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) taskInvoker.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * cancel(true) may interrupt the worker thread; AsyncTask then calls onCancelled instead of
	 * onPostExecute, so none of the error or success handling runs.
	 */
	public void cancelAsyncTask() {
		cancel(true);
	}

	@Override
	protected void onCancelled()
	{
		// Restores the same loader type and loading flag as the end of onPostExecute; the progress
		// bar and reload page are not touched here.
		MobileUtil.setLoaderType(998);
		MobileUtil.setShowLoading(true);
	}
}
