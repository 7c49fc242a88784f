/*
 * Holds a record action: a type defaulting to DO_NOTHING, an ordered ZCAction list, a
 * reveal-first-action flag and a display-label map. One of three constructors builds it, then
 * callers read or edit the list; clone gives the copy its own list holding the same ZCAction
 * objects.
 */
package com.zoho.creator.jframework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZCRecordAction implements Cloneable {
	
	
	private RecordActionType recordActionType = RecordActionType.DO_NOTHING;
	private List<ZCAction> actions = new ArrayList<ZCAction>();
	private boolean isRevealFirstAction = false;
	
	private HashMap<String, String> actionDisplayLablesMap = new HashMap<String, String>();
	
	
	public ZCRecordAction(RecordActionType recordActionType) {
		this.recordActionType = recordActionType;
	}
	
	/**
	 * Copies only the type and the list reference, so both objects share one list; the flag and
	 * label map keep their defaults.
	 */
	public ZCRecordAction(ZCRecordAction zcRecordAction){
		this.recordActionType = zcRecordAction.recordActionType;
		this.actions = zcRecordAction.actions;
	}
	
	public ZCRecordAction(List<ZCAction> actions,HashMap<String, String> actionDisplayLablesMap) {
		this.actions = actions;
		this.actionDisplayLablesMap=actionDisplayLablesMap;
	}

	public void setactions(List<ZCAction> actions){
		this.actions = actions;
	}
	
	public void setRecordActionType(RecordActionType recordActionType){
		this.recordActionType = recordActionType;
	}
	
	public List<ZCAction> getActions(){
		return this.actions;
	}
	
	public RecordActionType getRecordActionType(){
		return this.recordActionType;
	}
	
	/**
	 * Removes by index only the first action whose id equals the given one, stopping right after
	 * removal; a null id throws.
	 */
	public void removeAction(String id){
		int i = 0;
		for(ZCAction action : getActions()){
			if(id.equals(action.getId())){
				getActions().remove(i);
				break;
			}
			++i;
		}
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		ZCRecordAction rAc = (ZCRecordAction)super.clone();
		
		List<ZCAction> actions = new ArrayList<ZCAction>();
		for(ZCAction action : rAc.getActions()){
			actions.add(action);
		}
		rAc.setactions(actions);
		return rAc;
	}
	
	@Override
	public String toString() {
		return "Action Type: "+recordActionType +" - actions: "+actions.size();
	}

	public boolean isRevealFirstAction() {
		return isRevealFirstAction;
	}

	public void setRevealFirstAction(boolean isRevealFirstAction) {
		this.isRevealFirstAction = isRevealFirstAction;
	}
	
	public HashMap<String, String> getActionDisplayLablesMap() {
		return actionDisplayLablesMap;
	}
}
