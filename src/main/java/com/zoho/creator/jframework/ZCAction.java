/*
 * Holds one action's settings as plain mutable state. A typed action is built from an ActionType
 * and an id; a custom action is built from a display name and a numeric id. The other fields (tab,
 * app, report, owner, record ids, filter, texts, image) are filled through setters afterwards. No
 * method reads another field except toString, so the values never affect each other.
 */
package com.zoho.creator.jframework;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZCAction implements Cloneable{

	/**
	 * Stays UNKNOWN when the custom-action constructor is used, because only the other constructor
	 * and setActionType assign it.
	 */
	private ActionType actionType = ActionType.UNKNOWN;
	private String id = "";
	private HashMap<String,String> fieldHashMap = new HashMap<String,String>();
	
	/**
	 * Stays -1 until a constructor or setCustomActionId assigns it, so it can be told apart from a
	 * real id.
	 */
	private long customActionId = (long) -1;
	private String customActionDisplayName = "";
	private String customActionConfirmationMsg = "";
	private List<String> actionFieldLinkNames = new ArrayList<String>();
	/**
	 * Package-private like its setter, so only classes in this package can change it;
	 * getCustomActionType is public.
	 */
	String customActionType = "";
	
	/**
	 * Stays -1 until setTab is called.
	 */
	private int tab = -1;

	private String appLinkName = "";
	private String reportLinkName = "";
	private String appOwner = "";


	private List<String> recordIdsList = new ArrayList<String>();
	private String filterId = "";
	private String contentString = "";
	private String pageActionDisplayName = "";
	/**
	 * Stays null until setOpenImageBitmap is called, unlike the string fields, which start empty.
	 */
	private Bitmap openImageBmp;
	private String customFunctionName = "";
	private String confirmationMessage = "";

	private String backNavigationAction = "";

	
	public ZCAction(ActionType actionType,String id) {
		this.actionType = actionType;
		this.id = id;
	}
	/**
	 * Leaves actionType at UNKNOWN and id empty; only the custom-action fields are set.
	 */
	public ZCAction(String displayName, long customActionId) {
		customActionDisplayName = displayName;
		this.customActionId = customActionId;
	}
	void setcustomActionType(String type)
	{
		customActionType = type;
	}
	public void setCustomActionId(long customActionId)
	{
		this.customActionId = customActionId;
	}
	/**
	 * Keeps the caller's list itself, so later changes to that list show through
	 * getActionFieldLinkNames.
	 */
	public void setActionFieldLinkNames(List<String> fieldLinkNames)
	{
		actionFieldLinkNames = fieldLinkNames;
	}
	/**
	 * Stores the given map by reference, replacing the empty map created at construction.
	 */
	public void setfieldHashMap(HashMap<String,String> fieldHashMap)
	{
		this.fieldHashMap = fieldHashMap;
	}
	@Override
	public String toString(){
		return "Action Type: " + id + " - type: " + actionType;
	}
	public long getCustomActionId()
	{
		return customActionId;
	}
	public String getCustomActionDisplayName()
	{
		return customActionDisplayName;
	}
	public String getId(){
		return id;
	}
	public ActionType getType(){
		return actionType;
	}
	public String getCustomActionType()
	{
		return customActionType;
	}
	/**
	 * Returns the live map, so callers can change this action's field entries through it.
	 */
	public HashMap<String,String> getFieldHashMap()
	{
		return fieldHashMap;
	}
	public List<String> getActionFieldLinkNames()
	{
		return actionFieldLinkNames;
	}
	public int getTab(){
		return tab;
	}
	public void setTab(int tab){
		this.tab = tab;
	}
	public String getAppLinkName(){
		return appLinkName;
	}
	public void setAppLinkName(String appLinkName){
		this.appLinkName = appLinkName;
	}
	public String getReportLinkName(){
		return reportLinkName;
	}
	public void setReportLinkName(String reportLinkName){
		this.reportLinkName = reportLinkName;
	}
	public String getAppOwner(){
		return appOwner;
	}
	public void setAppOwner(String appOwner){
		this.appOwner = appOwner;
	}
	/**
	 * Returns the live list; adding ids to it changes this action's record ids.
	 */
	public List<String> getRecordIdsList(){
		return recordIdsList;
	}
	public void setRecordIdsList(List<String> recordIdsList){
		this.recordIdsList = recordIdsList;
	}
	public String getFilterId(){
		return filterId;
	}
	public void setFilterId(String filterId){
		this.filterId = filterId;
	}
	public String getContentString(){
		return contentString;
	}
	public void setContentString(String contentString){
		this.contentString = contentString;
	}
	public String getPageActionDisplayName(){
		return pageActionDisplayName;
	}
	public void setPageActionDisplayName(String pageActionDisplayName){
		this.pageActionDisplayName = pageActionDisplayName;
	}
	public void setOpenImageBitmap(Bitmap openBitmap)
	{
		openImageBmp = openBitmap;
	}
	public Bitmap getOpenImageBitmap()
	{
		return openImageBmp;
	}

	public String getCustomFunctionName() {
		return customFunctionName;
	}

	public void setCustomFunctionName(String customFunctionName) {
		this.customFunctionName = customFunctionName;
	}

	public String getConfirmationMessage() {
		return confirmationMessage;
	}

	public void setConfirmationMessage(String confirmationMessage) {
		this.confirmationMessage = confirmationMessage;
	}

	public String getcustomActionConfirmationMsg() {
		return customActionConfirmationMsg;
	}

	public void setcustomActionConfirmationMsg(String customActionConfirmationMsg) {
		this.customActionConfirmationMsg = customActionConfirmationMsg;
	}

	public String getBackNavigationAction() {
		return backNavigationAction;
	}

	public void setBackNavigationAction(String backNavigationAction) {
		this.backNavigationAction = backNavigationAction;
	}

	/**
	 * Lets the type change after construction, including on actions built with the custom-action
	 * constructor.
	 */
	public void setActionType(ActionType dataValue) {
		actionType = dataValue;
	}
	
}
