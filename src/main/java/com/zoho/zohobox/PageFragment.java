/*
 * Shows a Zoho Creator page inside a fragment and drives its loading, error reporting and custom
 * function calls through one small state machine. Each time a ZCAsyncTask is built with this
 * fragment and run, doInBackground does the network work and onPostExecute updates the UI, and
 * both branch on the shared state field. The first run loads the page markup, and onPostExecute
 * builds views from it with ZohoMarkUpBuilder. A markup failure switches state to POST_ERROR_MES
 * and reruns the task to report the error. onActivityResult hands results to a child view or form
 * fragment, or handles request codes 17, 18 and 19 itself.
 */
package com.zoho.zohobox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zoho.creator.jframework.ZCAction;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCCustomFunctionResponse;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCPage;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PageFragment extends Fragment implements ZCTaskInvoker {
	
	private ActionBarActivity mActivity;
	
	private View fragmentView = null;
	/**
	 * Starts equal to LOAD_PAGE_ZML_STRING, so the task started in onCreateView loads the page.
	 */
	private int state = 999;
	
	/**
	 * Filled from a MarkUpException in onPostExecute, together with xPath, and posted with the
	 * page XML when state is POST_ERROR_MES.
	 */
	private String exceptionMessage = "";
	private String xPath = "";
	
	private int progressBarId=0;
	private int reloadPageId=0;
	
	ZCAsyncTask pageTask = null;
	private ZCPage page = null;
	private boolean isChooser = false;
	
	
	/**
	 * List whose open swipe menu is closed, and whose position is reset to 0, once a chooser
	 * screen returns.
	 */
	private SwipeMenuListView currentSwipeListView = null; 
	private int currentSwipePosition = 0;
	
	private ZOHOUser zohoUser;
	
	private ZCView zcView = null;
	private SwipeRefreshLayout swipeRefreshLayout = null;
	
	RelativeLayout pageBaseLayout = null;
	
	/**
	 * When this is nonzero, onActivityResult hands every result to the child fragment with this id
	 * instead of handling it here.
	 */
	private int viewFragmentID;
	/**
	 * Must be set before a task runs in EXECUTE_CUSTOM_FUNCTION state, because doInBackground
	 * reads its content string and function name without a null check.
	 */
	private ZCAction actionToBeExecuted = null; 
	
	private ZCComponent pageComponent = null;
	/**
	 * Public so that other code can pass it to setState.
	 */
	public final static int EXECUTE_CUSTOM_FUNCTION = 997;
	private ZCCustomFunctionResponse zmlFnResponse = null;
	
	private static final int LOAD_PAGE_ZML_STRING = 999;
	private static final int POST_ERROR_MES = 998;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		 super.onCreate(savedInstanceState);
		 setHasOptionsMenu(true);
	
		 // Captured once, and used later for every page load, error post and custom function call.
		 pageComponent = ZOHOCreator.getCurrentComponent();}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		 mActivity = (ActionBarActivity) getActivity();
		fragmentView = inflater.inflate(R.layout.base_layout_page_fragment, container, false);
				 	
		pageBaseLayout = (RelativeLayout) fragmentView.findViewById(R.id.baseLayoutForPage);
		
		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);
		
		// The user comes from the launching activity's "ZOHOUSER" extra and is what getZohoUser
		// returns when a URL is opened.
		zohoUser = mActivity.getIntent().getParcelableExtra("ZOHOUSER");
		
			// Runs with whatever state holds at this point, so a recreated view repeats the last
			// kind of work.
			pageTask = new ZCAsyncTask(this);
			pageTask.execute();
	
	     return fragmentView;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    return false;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			
		getActivity().getSharedPreferences("Login", 0);
	
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	public void onPostExecute() {
		
		// Stops the pull-to-refresh spinner started by reloadFragment, whatever the state.
		if(swipeRefreshLayout != null) 
			swipeRefreshLayout.setRefreshing(false);
		if(state == LOAD_PAGE_ZML_STRING){
		  
		      ZohoMarkUpBuilder markUpBuilder = new ZohoMarkUpBuilder();
		      markUpBuilder.setActivity(mActivity);
		      try {
				  
				  View root = markUpBuilder.buildUI(page,this);
					  	  
				  pageBaseLayout.addView(root);
				  root.bringToFront();
				  
				 // root was added last, so its index equals the number of older children. For
				 // example, after reloadFragment on a page already shown, indexOf is 1 and only
				 // child 0 is scheduled for removal.
				 final int indexOf = pageBaseLayout.indexOfChild(root);
				 
				  // Older views are removed after a delay so the new page replaces them smoothly
				  for(int i=0;i<indexOf;i++){
					  final View toRemove = pageBaseLayout.getChildAt(i);
					  // Each old view gets its own one-shot Timer that cancels itself after
					  // firing. The removal goes through RemoveViewTask because the Timer thread
					  // must not change views, and onPostExecute of an AsyncTask runs on the main
					  // thread.
					  final Timer removeTimer = new Timer();
					  removeTimer.schedule(new TimerTask() {
						  		@Override
						  		public void run() {
						  			new RemoveViewTask().execute(new View[] {toRemove});	
						  			removeTimer.cancel();
							}}, 3000);
				  }
				  
			} catch (MarkUpException e) {
				// Kept in fields so that doInBackground can send them, with the failed page's XML,
				// on the rerun.
				exceptionMessage = e.getExceptionMessage();
				xPath = e.getxPathMessage();
				// A new task is needed because an AsyncTask instance can be executed only once.
				pageTask = new ZCAsyncTask(this);
				state = POST_ERROR_MES;
				pageTask.execute();
				
				e.printStackTrace();
			}
		    catch (Exception e) 
			{
				e.printStackTrace();
			}
		      
		     
		}
		
		else if(state == POST_ERROR_MES)
		{
			MobileUtil.showAlertDialog(mActivity, getResources().getString(R.string.error_opening_screen), "");
			
		}
		
		else if(state == EXECUTE_CUSTOM_FUNCTION)
		{
			if(zmlFnResponse != null)
			{
				final String logMessage = zmlFnResponse.getLogMessage();
				// With an empty log message the return actions run at once; otherwise they wait
				// until the dialog's button is clicked, and the dialog is then dismissed.
				if(!logMessage.isEmpty())
				{
					final AlertDialog dialog1 = MobileUtil.showAlertDialog(mActivity, logMessage, "");		
								
						View okBtnLayout = dialog1.findViewById(R.id.containerOnebtnDialogMessage);
						                              
						okBtnLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								performReturnActionsForZMLFunction();
								
								dialog1.dismiss();
								
								}
						});
										
				}else{
					performReturnActionsForZMLFunction();
					
				}
			  
			}
						
		}
		
	}
	
	private void performReturnActionsForZMLFunction(){
		// Nothing happens when the response has no URL to open.
		String openURLValue = zmlFnResponse.getOpenUrlValue();
		if(!openURLValue.isEmpty()){
			// 19 is the request code handled in onActivityResult for the opened URL
			MobileUtil.openUrl(openURLValue, mActivity, getZohoUser(), zmlFnResponse.getOpenUrlWindowType(),
					19);
		}
	}
	
	
	public void doInBackground() throws ZCException, CloneNotSupportedException
	{
		ZCApplication zcApplication = ZOHOCreator.getCurrentApplication();
		// The later branches rely on earlier work: POST_ERROR_MES reads page from a previous load,
		// and EXECUTE_CUSTOM_FUNCTION sends the same page along with the function call.
		if(state == LOAD_PAGE_ZML_STRING)
		  	page = ZOHOCreator.getXMLStringForPage(pageComponent);
		else if(state == POST_ERROR_MES)
		     ZOHOCreator.postErrorMessageForPage(zcApplication.getAppOwner(), zcApplication.getAppLinkName(), 
					pageComponent.getComponentLinkName(), exceptionMessage, xPath, page.getXmlStringForPage(), ZOHOCreator.getZohoUser(true).getLoginName(),
					"");
		else if(state == EXECUTE_CUSTOM_FUNCTION)
		{
			
				String paramString = actionToBeExecuted.getContentString();
				List<String> paramsLst = new ArrayList<String>();
				
				// The check matters because "".split(",") gives one empty token, which would
				// otherwise become a single blank parameter. For example, "a,b" gives two
				// parameters, and "a,,b," gives "a", "" and "b" because split drops trailing empty
				// tokens.
				if(!paramString.isEmpty()){
					String[] tokens = paramString.split(",");
					for(int i=0;i<tokens.length;i++){
						paramsLst.add(tokens[i]);
					}
				}			
															
			    zmlFnResponse = ZOHOCreator.executeZMLFunction(zcApplication.getAppOwner(), zcApplication.getAppLinkName(),
			    		page,actionToBeExecuted.getCustomFunctionName(),paramsLst);			    	
		}
	} 
	
	public void setProgressBarId(int progressBarId) 
	    {
	    	this.progressBarId=progressBarId;
	    }
	 
	 public int getProgressBarId()
	 {
		 return progressBarId;
	 }

	 public void setReloadPageId(int reloadPageId)
	    {
	    	this.reloadPageId=reloadPageId;
	    }
	    
	 public int getReloadPageId()
	    {
	    	return reloadPageId;
	    }
	 
	 /**
	  * Croutons are not used here: this setter ignores its argument and the getter always returns
	  * false.
	  */
	 public void setShowCrouton(boolean isShowCrouton)
		{
		}
		
		public boolean getShowCrouton() 
		{
			return false;
		}
		
		 @Override
		    public void onActivityResult(int requestCode, int resultCode, Intent data) 
		    {

		        // Forwarding to the child takes precedence, so while a child id is set, request
		        // codes 17, 18 and 19 are not handled by this fragment.
		        if(viewFragmentID != 0) //If view is present
		        {
		        	
		           Fragment frag = getChildFragmentManager().findFragmentById(viewFragmentID);
		           
		           if(frag instanceof ViewFragment)  //If the views fragment is viewfragment
		           {
		        	   ((ViewFragment) frag).onActivityResult(requestCode, resultCode, data);
		           }
		           
		           else if(frag instanceof FormFragment) //If the views fragment is formfragment
		           {
		        	   ((FormFragment) frag).onActivityResult(requestCode, resultCode, data);
		           }
		        	

		        }
		        
				else if(requestCode == 18)
				{
					 getActivity();
					 // The swipe menu is closed after a 200 ms delay, and only when the chooser
					 // flag is still set.
					 if (resultCode == android.app.Activity.RESULT_OK && this.isChooser) 
					 {
						 Handler handler = new Handler();
						 handler.postDelayed(new Runnable() {
			                    public void run() {
				                    	if(currentSwipeListView != null)
				                    	{
				                    		currentSwipeListView.smoothCloseMenu(currentSwipePosition);
				                    	}
				                    	
				                    	currentSwipePosition = 0;
				                    	isChooser = false;
			                    }
			            }, 200L);

					  }
				}
				else if(requestCode == 17)
				{
					 // Clears the current view for any result code, before the result itself is
					 // checked.
					 ZOHOCreator.setCurrentView(null);
					
					 if (resultCode == android.app.Activity.RESULT_OK)
					 {
						 if(this.isChooser)
						 {
							 Handler handler = new Handler();
							 handler.postDelayed(new Runnable() {
				                    public void run() {
				                    	
				                    	if(currentSwipeListView != null)
				                    	{
				                    		currentSwipeListView.smoothCloseMenu(currentSwipePosition);
				                    	}
				                    	
				                    	currentSwipePosition = 0;
				                    	
				                    	isChooser = false;
				                    }
				            }, 200L);
					    }
						 
						 // Redraws the record summary tables, when any exist, after a successful
						 // return.
						 if(MobileUtil.getRecordSummaryTableLayoutList() != null)
					      {
					    	 MobileUtil.printImage(MobileUtil.getRecordSummaryTableLayoutList(),mActivity);
					      }
					}
								      		            
			        
		      }
			
			else  if(requestCode == 19)//Contents of response data handling of open URL
				{
					 if (resultCode == android.app.Activity.RESULT_OK)
					 {
						 if(data != null)
						 {
							String backNavigationAction = data.getStringExtra("backNavigation");//To reload page
							// "refresh" clears the page and reloads it in LOAD_PAGE_ZML_STRING
							// state, so the rebuilt page replaces nothing and no old views are
							// scheduled for removal.
							if(backNavigationAction != null && backNavigationAction.equals("refresh")){
								
								pageBaseLayout.removeAllViews();
								pageTask = new ZCAsyncTask(this);
								MobileUtil.setLoaderType(998);
								state = LOAD_PAGE_ZML_STRING;
								pageTask.execute();
							}
							
						 }
					 }
				}
		    }
		
		  public boolean isChooser() {
			return isChooser;
		  }

		  public void setChooser(boolean isChooser) {
			this.isChooser = isChooser;
		  }

		  public SwipeMenuListView getCurrentSwipeListView() {
			return currentSwipeListView;
		  }

		  public void setCurrentSwipeListView(SwipeMenuListView currentSwipeListView) {
				this.currentSwipeListView = currentSwipeListView;
		  }

		  public int getCurrentSwipePosition() {
			return currentSwipePosition;
		  }

		  public void setCurrentSwipePosition(int currentSwipePosition) {
				this.currentSwipePosition = currentSwipePosition;
		  }
		  
		  @Override
		  public void onResume()
		  {
			  super.onResume();
			  
			  // Does the same menu close and reset as onActivityResult, for when the fragment
			  // resumes while the chooser flag is still set.
			  if (this.isChooser)
			  {
  				if(currentSwipeListView != null)
  				{
  					currentSwipeListView.smoothCloseMenu(currentSwipePosition);
  				}
	
  				currentSwipePosition = 0;
  				this.isChooser = false;

			  }
		  }
		  
		  public ZOHOUser getZohoUser()
		  {
			  return zohoUser;
		  }
		  
		  


		/**
		 * Expects a ViewFragment to be registered in the child fragment manager under the id
		 * derived from the component's link name; otherwise the cast or the call on the result
		 * fails.
		 */
		public SwipeMenuListView getListView(ZCComponent comp) {
			FragmentManager childFragmentMgr = getChildFragmentManager();
			ViewFragment viewFragment = (ViewFragment) childFragmentMgr.findFragmentById(getIntegerValueForID(comp.getComponentLinkName()));
			
			return viewFragment.getListView();
		}

		/**
		 * Writes the same field as setViewFragmentID.
		 */
		public void setViewFragmentId(int fragmentId) {
			this.viewFragmentID = fragmentId;
		}

		public int getViewFragmentID() {
			return viewFragmentID;
		}

		public void setViewFragmentID(int viewFragmentID) {
			this.viewFragmentID = viewFragmentID;
		}

		@Override
	    public void onSaveInstanceState(Bundle outState) 
	    {
		   
	    }
		
		public View getFragmentView() {
			return fragmentView;
		}


		
		

		/**
		 * Unlike the reload for request code 19, this keeps the current views until the new page
		 * is added; onPostExecute then removes them after a delay and stops the spinner.
		 */
		public void reloadFragment(SwipeRefreshLayout swipeRefreshLayout) {
			
			this.swipeRefreshLayout = swipeRefreshLayout;
			
			swipeRefreshLayout.setRefreshing(true);
			pageTask = new ZCAsyncTask(this);
			state = LOAD_PAGE_ZML_STRING;
		    pageTask.execute(); 
			
		}

		// Builds a numeric view id from the character codes of the link name
		public int getIntegerValueForID(String linkName)
		{
		
			// Joins the decimal character codes, so "ab" (97, 98) becomes the string "9798" and
			// the id 9798.
			StringBuilder sb = new StringBuilder();
			for ( char ch : linkName.toCharArray() )
			{
			   sb.append( (int) ch );
			}
			BigInteger mInt = new BigInteger(sb.toString());
			// intValue keeps only the low 32 bits, so long names wrap around and can produce a
			// negative value, which is then made positive.
			int toReturn = mInt.intValue();
			if(toReturn < 0)
				toReturn = Math.abs(toReturn);
				
			
			return toReturn;
		}
		
		public ZCAction getActionToBeExecuted(){
			return actionToBeExecuted;
			
		}

		public void setActionToBeExecuted(ZCAction actionToBeExecuted) {
			this.actionToBeExecuted = actionToBeExecuted;
		}


		/**
		 * Returns the hosting activity, which is null while the fragment is detached.
		 */
		@Override
		public Context getContext() {
			return getActivity();
		}


		public int getState() {
			return state;
		}


		public void setState(int state) {
			this.state = state;
		}
		
		/**
		 * Passes the view through doInBackground unchanged, so that the actual removal happens in
		 * onPostExecute on the main thread.
		 */
		private class RemoveViewTask extends AsyncTask<View,Object,View>{

			@Override
			protected void onPreExecute() {
				
			}

			@Override
			protected View doInBackground(View... viewLst) {
				View toRemove = viewLst[0];
				return toRemove;
			}
			
			@Override
			protected void onPostExecute(View view){
				pageBaseLayout.removeView(view);
			}
			
		}
		
		public void chnageLayoutOnCOnfigurationChange(){
			// Needs page to be loaded already. Only phones are handled: the whole page is swapped
			// for the custom view stored for the current orientation, if one exists, and tablets
			// are left as they are.
			HashMap<String,View> customViewsMap = page.getCustomViewsMap();
			int orientation = getActivity().getResources().getConfiguration().orientation;
			boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTab);
			
			if(!isTablet){
			      if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			    	  
			    	  if(customViewsMap.containsKey("phone_landscape")){
			    		  pageBaseLayout.removeAllViews();
			    		  pageBaseLayout.addView(customViewsMap.get("phone_landscape"));
			    	  }
			    	  
			      }
			      
			      else if(orientation == Configuration.ORIENTATION_PORTRAIT)
			      {
			    	  if(customViewsMap.containsKey("phone_portrait")){
			    		  pageBaseLayout.removeAllViews();
			    		  pageBaseLayout.addView(customViewsMap.get("phone_portrait"));
			    		  
			    	  }
			    	  
			      }
			}
		}
}
