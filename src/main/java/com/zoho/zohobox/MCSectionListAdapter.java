/*
 * Feeds a pinned-header sectioned list from a map of integer keys to row lists. Each section index
 * stands for the map key of that rank in ascending order. Item views are built by placing each
 * row's cells at fixed positions inside a relative layout. Every cell size and margin is a
 * percentage of the display width, and each cell's content is chosen by its display type. Section
 * headers all use one inflated layout with no per-section data, and a separate helper opens the
 * form or record-list screen for a component after registering it as the current one.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCCell;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCRow;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class MCSectionListAdapter extends SectionedBaseAdapter 
{   
	
	/**
	 * Kept from the constructor, but no method below reads it; counts and views all come from
	 * mcMap.
	 */
	private List<ZCSection> mcSections = new ArrayList<ZCSection>();

	private List<ZCRow> rows = new ArrayList<ZCRow>();
	private LayoutInflater lInfalter = null;
	private Context context = null;
	/**
	 * Section data keyed by an integer; getSectionCount counts its entries, and each section's
	 * rows are the list stored under that section's key.
	 */
	private HashMap<Integer, List<ZCRow>> mcMap = new HashMap<Integer, List<ZCRow>>();
	/**
	 * Map keys in ascending order, so section index i stands for the i-th smallest key; for keys
	 * 9, 2 and 5 it holds [2, 5, 9], and section 1 reads the rows under key 5.
	 */
	private List<Integer> keySet = new ArrayList<Integer>();
		
    /**
     * The context must be the MCSectionListActivity that shows the list, because getItemView casts
     * it to reach the window's display. The sorted key list is filled once here, from the keys the
     * map holds at construction.
     */
    public MCSectionListAdapter(Context context, List<ZCSection> mcSections, HashMap<Integer, List<ZCRow>> mcMap) 
    { 
        super(); 
        this.mcSections = mcSections; 
        this.context = context;
        this.mcMap = mcMap;
        // Section keys in ascending order
        SortedSet<Integer> keys = new TreeSet<Integer>(mcMap.keySet());
        for (int key : keys) 
        { 
            keySet.add(key);
        }
        // Fetched once and reused for every row, cell and header view this adapter inflates.
        lInfalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    } 
     
    public Object getItem(int section, int position) 
    { 
        return null; 
    } 
     
    public long getItemId(int section, int position) 
    { 
        return 0; 
    } 
     
    public int getSectionCount() 
    { 
        return mcMap.size(); 
    } 
     
    public int getCountForSection(int section) 
    { 
        // The section index is turned into a map key through keySet, so an index at or beyond the
        // number of keys throws IndexOutOfBoundsException.
        return mcMap.get(keySet.get(section)).size(); 
    } 
     
    /**
     * The row layout is built on every call; a recycled convertView is not reused, because its
     * cells belong to the row it last showed.
     */
    public View getItemView(int section, int position, View convertView, ViewGroup parent) 
    { 
        View v = null;  
        if (v == null) 
        {
        	float scale = context.getResources().getDisplayMetrics().density;
        	// v is the outer row, while v2 only supplies the inner relative layout that receives
        	// the cells and is then added into v's layout.
        	v = lInfalter.inflate(R.layout.sectionitemlayout, null);
        	View v2 = lInfalter.inflate(R.layout.sectionitemlayoutwithlin, null);
        	RelativeLayout parentrelLayout = (RelativeLayout) v.findViewById(R.id.relativelayout);
        	RelativeLayout linLayout = (RelativeLayout) v2.findViewById(R.id.rellinlayout);
        	// Looked up the same way as in getCountForSection, so position must be below that
        	// section's count.
        	ZCRow row = mcMap.get(keySet.get(section)).get(position);
        	Display display = ((MCSectionListActivity)context).getWindowManager().getDefaultDisplay();
        	int scaledWidth = (int) (display.getWidth() * scale + 0.5F);
        	display.getHeight();
        	// Sizes and margins are percentages of the display width
        	RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(-1, new Double((display.getWidth()*0.01*row.getHeight())).intValue());
        	List<ZCCell> columns = row.getColumns();
        	for(int i = 0;i<columns.size();i++)
        	{
        		ZCCell column = columns.get(i);
        		// Width and height both scale by the display width, so a cell with width 50 and
        		// height 25 on a 1080-pixel-wide display is 540 by 270 pixels and keeps its shape
        		// on any screen.
        		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(new Double((display.getWidth()*0.01*column.getComponentWidth())).intValue() ,new Double((display.getWidth()*0.01*column.getComponentHeight())).intValue());
        		// Anchoring every cell to the container's top left makes its margins absolute
        		// offsets, so cells are placed freely and may overlap.
        		rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        		rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        		rp.leftMargin = new Double(column.getMarginLeft()*0.01*display.getWidth()).intValue();
        		// The top margin scales by width too, not height; a top margin of 10 on a
        		// 1080-pixel-wide display puts the cell 108 pixels down.
        		rp.topMargin = new Double(column.getMarginTop()*0.01*display.getWidth()).intValue();
        		
        		// Display type 2: image only
        		if(column.getDisplayType() == 2)
        		{
        			
        			View imageviewonly = lInfalter.inflate(R.layout.imageviewonly, null);
        			LinearLayout imageOnlyLayout = (LinearLayout) imageviewonly.findViewById(R.id.linlayoutimageview);
        			imageOnlyLayout.setOnClickListener(new View.OnClickListener()
	           		{
	           			@Override
	           			public void onClick(View v) 
	           			{
	           			}
	           		});
        			ImageView view = (ImageView) imageviewonly.findViewById(R.id.imageview_image);
        			// The horizontal and vertical alignment flags are OR-ed into one gravity value
        			// that places the content inside the cell's box.
        			imageOnlyLayout.setGravity(column.getHorizontalAlignment()|column.getVerticalAlignment());
        			linLayout.addView(imageviewonly, rp);
        		}
        		else
        		{
        			// Display type 3: image with text
        			if (column.getDisplayType() == 3) 
        			{
        				// Matching ignores case, so "Top" or "LEFT" also match; any other location
        				// adds no view for this cell.
        				String iconLocation = column.getIconLocation();
        				if(iconLocation.equalsIgnoreCase("top"))
        				{
        					View imageTextViewTop = lInfalter.inflate(R.layout.imagetextviewtop, null);
        					LinearLayout imageTextTopLayout = (LinearLayout) imageTextViewTop.findViewById(R.id.imagetextlinlayouttop);
        					ImageView view = (ImageView) imageTextViewTop.findViewById(R.id.imagetextviewtop_image);
        					TextView textView = (TextView) imageTextViewTop.findViewById(R.id.imagetextviewtop_text);
        					textView.setText(column.getDisplayName());
        					imageTextTopLayout.setOnClickListener(new View.OnClickListener()
        		           		{
        		           			@Override
        		           			public void onClick(View v) 
        		           			{
        		           			}
        		           		});
        					imageTextTopLayout.setGravity(column.getHorizontalAlignment()|column.getVerticalAlignment());
        					linLayout.addView(imageTextViewTop, rp);
        				}
        				else if(iconLocation.equalsIgnoreCase("left"))
        				{
        					View imageTextViewLeft = lInfalter.inflate(R.layout.imagetextviewleft, null);
        					LinearLayout imageTextLeftLayout = (LinearLayout) imageTextViewLeft.findViewById(R.id.imagetextviewlinlayoutleft);
        					ImageView view = (ImageView) imageTextViewLeft.findViewById(R.id.imagetextviewleft_image);
        					TextView textView = (TextView) imageTextViewLeft.findViewById(R.id.imagetextviewleft_text);
        					textView.setText(column.getDisplayName());
        					imageTextViewLeft.setOnClickListener(new View.OnClickListener()
	           		           		{
	           		           			@Override
	           		           			public void onClick(View v) 
	           		           			{
	           		           			}
	           		           		});
        					imageTextLeftLayout.setGravity(column.getHorizontalAlignment()|column.getVerticalAlignment());
        					linLayout.addView(imageTextViewLeft, rp);
        				}
        			}
        			else
        			{
        				// Any display type other than 2 or 3 lands here and shows the cell's
        				// display name as text only.
        				View textView = lInfalter.inflate(R.layout.textviewonly, null);
        				LinearLayout imageTextLeftLayout = (LinearLayout) textView.findViewById(R.id.textviewlinlayout);
        				TextView textview = (TextView) textView.findViewById(R.id.textview_text);
        				textview.setText(column.getDisplayName());
        				imageTextLeftLayout.setOnClickListener(new View.OnClickListener()
        		           		{
        		           			@Override
        		           			public void onClick(View v) 
        		           			{
        		           			}
        		           		});
        				imageTextLeftLayout.setGravity(column.getHorizontalAlignment()|column.getVerticalAlignment());
        				linLayout.addView(textView, rp);
        			}
        			
        		}
        	}
        	// The filled container spans the parent's width (-1), and its height is the row height
        	// as a percentage of the display width; a row height of 20 on a 1080-pixel-wide
        	// display gives 216 pixels.
        	parentrelLayout.addView(v2, lparams);
        } 
        else 
        { 
            v = convertView;
        } 
 
        return v; 
    } 
     
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) 
    { 
        // A recycled header is returned as it is, since no header carries section data; only a
        // missing one is inflated.
        View v = convertView; 
        if (v == null) 
        { 
        	
        	v = lInfalter.inflate(R.layout.list_item, null);
        	
        } else {
            v = convertView;
        }
 
        return v; 
    }
    
    /**
     * Only "form" and "view" components launch anything; for any other type no intent is built and
     * the call does nothing.
     */
    void startActivity(ZCComponent comp, Context context)
    {
    	Intent intent = null;
    	if(comp.getType().equals("form") || comp.getType().equals("view"))
    	{
    		// Registered as the current component before the intent starts, so the screen that
    		// opens can find which component to show.
    		ZOHOCreator.setCurrentComponent(comp);
    		if(comp.getType().equals("form"))
    		{
    			intent = new Intent(context, FormActivity.class);
    		}
    		else if (comp.getType().equals("view")) 
    		{
    			intent = new Intent(context, MCRecordListActivity.class);
    		}
    	}
    	if(intent != null)
    		context.startActivity(intent);
    }
}
