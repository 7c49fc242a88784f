/*
 * Maps the action strings used for record actions to enum constants, with UNKNOWN returned for any
 * string not listed.
 */
package com.zoho.zohobox;

import java.util.HashMap;
import java.util.Map;

public enum RecordActionsType {
	
	SHARE_ON_WHATSAPP("zc_ShareOnWhatsapp"),
	COPY_RECORD("zc_Copy"),
	SEND_AS_EMAIL("zc_SendAsEmail"),
	SEND_MAIL_TO("zc_SendMailTo"),
	SHARE_RECORD("zc_Share"),
	MAKE_A_PHONE_CALL("zc_MakeAPhoneCall"),
	LOCATE_ON_MAP("zc_LocateOnMap"),
	SEND_MESSAGE_TO("zc_SendMessageTo"),
	SEND_AS_MESSAGE("zc_SendAsMessage"),
	SAVE_AS_CONTACT("zc_SaveAsContact"),
	CREATE_EVENT("zc_CreateEvent"),
	UNKNOWN(null);

	private static Map<String, RecordActionsType> actionsStringTypeMap = new HashMap<String, RecordActionsType>();
	private static Map<RecordActionsType, String> actionsTypeMap = new HashMap<RecordActionsType, String>();

	private String actionType;
	private RecordActionsType(String actionType) {
		this.actionType = actionType;
	}
	
	/**
	 * An unlisted string gives UNKNOWN through the null check. Null finds UNKNOWN directly in the
	 * map, because UNKNOWN's string is null and HashMap accepts a null key.
	 */
	public static RecordActionsType getActionsType(String actionType) {
		RecordActionsType toReturn = actionsStringTypeMap.get(actionType);
		if (toReturn == null) {
			toReturn = UNKNOWN;
		}
		return toReturn;
	}
	
	static{
		// This block runs after all constants and both maps exist, because enum constants are
		// created first and static initializers then run in textual order.
		RecordActionsType[] values=values();
		for(RecordActionsType actionType:values)
		{
			actionsStringTypeMap.put(actionType.actionType, actionType);
			actionsTypeMap.put(actionType, actionType.actionType);
		}
	}
}
