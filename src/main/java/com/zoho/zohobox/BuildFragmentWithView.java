/*
 * Builds a fragment's view from a markup DOM node. Each child node is mapped to a layout tag type
 * and passed to ZohoMarkUpBuilder, and the views it returns are stacked in a full-size vertical
 * LinearLayout. Without a builder or a node, as with the no-argument constructor, the container is
 * returned empty.
 */
package com.zoho.zohobox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BuildFragmentWithView extends Fragment 
{
	
	private ZohoMarkUpBuilder zohoMarkUpBuilder;
	private Node viewNode;
	
	public BuildFragmentWithView()
	{
	}
	
	public BuildFragmentWithView(ZohoMarkUpBuilder zohoMarkUpBuilder, Node viewNode) 
	{
		this.zohoMarkUpBuilder = zohoMarkUpBuilder;
		this.viewNode = viewNode;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		LinearLayout listItemContainer = new LinearLayout(getActivity());
		try
		{
			listItemContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			listItemContainer.setOrientation(LinearLayout.VERTICAL);
			if(zohoMarkUpBuilder == null || viewNode == null)
			{
				return listItemContainer;
			}
			
			
			NodeList itemLayoutNodes = viewNode.getChildNodes();
			
			// build a view for each child node of the markup and stack them vertically
			for(int j=0;j<itemLayoutNodes.getLength();j++)
			{
				Node itemNode = itemLayoutNodes.item(j);
				
				String nodeName = itemNode.getNodeName();
				
				LayoutTagsType tagType = LayoutTagsType.getTagType(nodeName);
				
				// A null result means the builder produced nothing for this node, so the node is
				// skipped.
				View toAddFromTag = zohoMarkUpBuilder.getViewToBeAdded(tagType, itemNode, 0, listItemContainer, false);
				
				if(toAddFromTag != null)
				{
					listItemContainer.addView(toAddFromTag);
				}
			}
			
			
		} catch (MarkUpException e) 
		{
			// A markup error ends the loop, so views built before the failing node remain, later
			// nodes are not added, and the partial container is still returned.
			e.printStackTrace();
		}
		return listItemContainer;
	}
}
