/*
 * Shows a table report as a list in which each record is one horizontal row of cells, one cell per
 * record value, and each cell's width comes from the width list at that value's index. getView
 * either builds a fresh row, or builds a new one and moves its cells into a recycled row. Audio,
 * video and file-upload values get their views from MobileUtil. Photo and signature values load
 * their image in the background behind a placeholder drawable that carries its download task, and
 * all other values show their display text. Every row build also sets the list's divider, and it
 * widens the list when the columns are narrower than the display.
 */
package com.zoho.zohobox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZCRow;
import com.zoho.creator.jframework.ZCView;

import java.util.ArrayList;
import java.util.List;

public class MCTableRecordListAdapter extends ArrayAdapter<ZCRecord>
{
	
	Context context = null;
	ZCView zcView = null;
	List<ZCRecord> zcRecords = new ArrayList<ZCRecord>();
	List<ZCRow> zcRows = null;
	private SwipeMenuListView lstView;
	/**
	 * Compared with the display width on each row build to decide whether the list is widened.
	 */
	private int totalWidth;
	/**
	 * Pixel width per column, indexed like a record's values; it needs at least as many entries as
	 * any record has values, or get(j) throws.
	 */
	private List<Integer> widthList = new ArrayList<Integer>();
	
	public MCTableRecordListAdapter(Context context, ZCView zcView, List<ZCRecord> zcRecords, SwipeMenuListView lstView, int totalWidth, List<Integer> widthList)
	{
		// Resource id 0 because getView builds its own views instead of relying on ArrayAdapter's
		// layout inflation.
		super(context, 0, zcRecords);
		this.context = context;
		this.zcView = zcView;
		this.zcRecords = zcRecords;
		this.zcRows = zcView.getRows();
		this.lstView = lstView;
		this.totalWidth = totalWidth;
		this.widthList = widthList;
		// init must run before any row is built, because constructRowForTableReport reads display
		// and padding.
		init();
	}
	
	private Display display;
    private void init(){
        // Applied to all four sides of every cell.
        padding  = MobileUtil.dp2px(10, getContext());
        // The context must be an Activity, or this cast throws ClassCastException.
        display = ((Activity)context).getWindowManager().getDefaultDisplay();
    }
	
    
    @Override
    public int getCount() {
        return zcRecords.size();
    }
	
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    { 
		ZCRecord zcRecord = (ZCRecord) zcRecords.get(position);
		// The parent is cast to SwipeMenuListView, so this adapter only works inside that list
		// type.
		SwipeMenuListView lstView = (SwipeMenuListView) parent;
		View view = null;
		if(convertView == null)
		{
			// A new row is built for the record at this position.
			view = constructRowForTableReport(zcRecord, position, lstView);
		}
		else
		{
			view = convertView;
			// The recycled row takes the cells built for this record. The row itself is kept,
			// because SwipeMenuAdapter goes on showing the content view that it first wrapped.
			LinearLayout rowLayout = (LinearLayout) view.findViewById(R.id.parentlinLayout);
			LinearLayout builtLayout = (LinearLayout) constructRowForTableReport(zcRecord, position, lstView).findViewById(R.id.parentlinLayout);
			rowLayout.removeAllViews();
			// Each cell is detached from the built layout before it is added, because Android
			// rejects adding a view that still has a parent. Index 0 is taken on each pass because
			// removing it shifts the rest down.
			while (builtLayout.getChildCount() > 0) {
				View cell = builtLayout.getChildAt(0);
				builtLayout.removeViewAt(0);
				rowLayout.addView(cell);
			}
			// The recycled layout keeps its old tag unless it is set again, since only the built
			// layout was tagged with this position.
			rowLayout.setTag(position);
		}
		
		// The listener is replaced on every getView call. It uses the clicked position passed into
		// onItemClick, not the position this row was built for, and starts RecordsSummaryActivity
		// with request code 10 so the result returns to the hosting activity.
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    	{
             @Override
             public void onItemClick(AdapterView<?> parent, View view,
                     int position, long id) {
            	 
             Intent intent = new Intent(getContext(), RecordsSummaryActivity.class);
             Bundle mBundle = new Bundle();
             intent.putExtras(mBundle);
             intent.putExtra("FROM","VIEW");
             intent.putExtra("POSITION", position);
             ((Activity) getContext()).startActivityForResult(intent, 10);
             
             }
    	});
        return view;
    }
	
	

	private int padding ;
	
	 public View constructRowForTableReport(ZCRecord zcRecord, int position, SwipeMenuListView lstView) 
		{
			LayoutInflater lInflater =  (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View parentView = (View) lInflater.inflate(R.layout.record_item_table_report, null);
			
			LinearLayout parentLayout = (LinearLayout) parentView.findViewById(R.id.parentlinLayout);
			
			ColorDrawable div = new ColorDrawable(getContext().getResources().getColor(R.color.lst_view_dividercolor_for_components));
			lstView.setDivider(div);
			
			final float scale = getContext().getResources().getDisplayMetrics().density;
			
			// One density-independent pixel; on a screen with density 2.0 the divider is 2 pixels
			// high.
			int dividerHeight = (int)(1 * scale);
			lstView.setDividerHeight(dividerHeight);
			
			
			List<ZCRecordValue> zcRecValues = zcRecord.getValues();
			
			for (int j = 0; j < zcRecValues.size(); j++) 
			{
				ZCRecordValue zcRecordValue = zcRecValues.get(j);
				
				View retView = null;
				
				if(zcRecordValue.getField().getType().equals(FieldType.AUDIO))
				{
					retView = MobileUtil.getViewForAudioField(getContext(), zcRecordValue);
				}
				else if (zcRecordValue.getField().getType().equals(FieldType.VIDEO))
				{
					retView = MobileUtil.getViewForVideoField(getContext(), zcRecordValue, zcRecord);
				}
				else if (zcRecordValue.getField().getType().equals(FieldType.FILE_UPLOAD))
				{
					retView = MobileUtil.getViewForFileUploadField(getContext(), zcRecordValue);
				}
					
				else if (FieldType.isPhotoField(zcRecordValue.getField().getType()) || zcRecordValue.getField().getType().equals(FieldType.SIGNATURE))
				{
					ImageView view = new ImageView(getContext());
					String imageName = zcRecordValue.getDisplayValue();
					// When the display value is empty or missing, the fixed placeholder image is
					// shown and no download starts.
					if (view != null && imageName != null && imageName.length() > 0 && zcRecordValue.getDisplayValue() != null) 
					{
						loadBitmap(imageName, view, zcRecordValue);
					} 
					else 
					{
						view.setImageDrawable(context.getResources().getDrawable(R.drawable.imagedrawable));
					}
					retView = view;
				}
				else
				{
					TextView recText = new TextView(getContext());
					recText.setText(zcRecordValue.getDisplayValue());
					retView = recText;
				}
				
				retView.measure(0, 0);
				// Every row's j-th cell gets the same fixed width from widthList, so cells in one
				// column line up across rows.
				LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(widthList.get(j).intValue(),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				viewParams.gravity = Gravity.CENTER;
				retView.setLayoutParams(viewParams);
				retView.setMinimumWidth(widthList.get(j));

				retView.setPadding(padding, padding, padding, padding);
				// Joins the record id and field name with an underscore; record 42 and field Name
				// give "42_Name".
				retView.setTag(zcRecord.getRecordId()+"_"+zcRecordValue.getField().getFieldName());
				 
				parentLayout.addView(retView);
			}
			
			
		    	// Stretch the list to the display width when the columns are narrower
		    	if(this.totalWidth < this.display.getWidth())
	    		{
	    			View emptyView = new View(getContext());
	    			
	    			RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(this.display.getWidth(),
	    					RelativeLayout.LayoutParams.WRAP_CONTENT);
	    			viewParams.addRule(RelativeLayout.BELOW, R.id.headerScrollView);
	    			// The list takes the full display width below the header scroll view; these
	    			// params only apply if the list's parent is a RelativeLayout.
	    			lstView.setLayoutParams(viewParams);
	    			parentLayout.addView(emptyView);
	    		}
			
			parentLayout.setTag(position);
			
			return parentView;
	}
	 
	
		public void loadBitmap(String url, ImageView imageView, ZCRecordValue recValue) 
		{
			// A download starts only when no task for the same URL already owns this image view.
			if (cancelPotentialWork(url, imageView)) 
			{
				MCImageDownloaderTask task = new MCImageDownloaderTask(imageView, context);
				Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.imagedrawable);
				// The placeholder drawable holds the task, so a later call on the same view can
				// find it through getBitmapWorkerTask and then keep or cancel it.
				MCRecordListAdapter.AsyncDrawable asyncDrawable = new MCRecordListAdapter.AsyncDrawable(context.getResources(),b, task);
				imageView.setImageDrawable(asyncDrawable);
				// Set before execute, so the task has the record value when it runs.
				task.setRecordValue(recValue);
				task.execute(url);
			}
		}
		
		
		public static boolean cancelPotentialWork(String data, ImageView imageView) 
		{
		    final MCImageDownloaderTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		    if (bitmapWorkerTask != null) 
		    {
		        String bitmapData = bitmapWorkerTask.getData();
		        // For example, a view still loading "a.png" and asked for "b.png" cancels the old
		        // task, while a second request for "a.png" returns false and lets the running task
		        // finish.
		        if (bitmapData == null || !bitmapData.equals(data)) 
		        {
		            // Cancel previous task
		            bitmapWorkerTask.cancel(true);
		        } 
		        else 
		        {
		            return false;
		        }
		    }
		    // No task associated with the ImageView, or an existing task was
		    // cancelled
		    return true;
		}
		
		private static MCImageDownloaderTask getBitmapWorkerTask(
				ImageView imageView) 
		{
			// Returns null for a null view or for any drawable that is not an AsyncDrawable, such
			// as the fixed placeholder, which lets cancelPotentialWork allow a new download.
			if (imageView != null)
			{
				Drawable drawable = imageView.getDrawable();
				if (drawable instanceof MCRecordListAdapter.AsyncDrawable)
				{
					MCRecordListAdapter.AsyncDrawable asyncDrawable = (MCRecordListAdapter.AsyncDrawable) drawable;
					return asyncDrawable.getBitmapWorkerTask();
				}
			}
			return null;
		}
}
