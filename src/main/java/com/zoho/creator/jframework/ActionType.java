/*
 * Lists action kinds, each with a numeric code and, for some, a page-action string. Two static
 * maps, built once from values(), turn a code or a page-action string back into a constant,
 * falling back to UNKNOWN when nothing matches. toString picks a display label by the numeric
 * code, and isOfflineAction tests membership in a fixed subset of constants.
 */
package com.zoho.creator.jframework;

import java.util.HashMap;
import java.util.Map;

public enum ActionType {
    /**
     * Codes are not contiguous: 30 and 35 to 49 have no constant, so looking up 30 returns
     * UNKNOWN.
     */
    CUSTOM_ACTION(0,""),
    EDIT(1,""),
    DELETE(2,""),
    DUPLICATE(3,""),
    CHOICE_FIELD(4,""),
    PHOTO_FIELD(5,""),
    SWITCH(6,""),
    SEND_MESSAGE_TO(7,"SendMessageTo"),
    SEND_MAIL_TO(8,"SendMailTo"),
    MAKE_A_PHONE_CALL(9,"MakePhoneCall"),
    LOCATED_ON_A_MAP(10,"LocateOnMap"),
    ADD_TO_CONTACT(11,"SaveAsContact"),
    CREATE_EVENT(12,"SaveAsEvent"),
    RECORD_SUMMARY(13,""),
    LOOK_UP_FIELD1(14,""),
    LOOK_UP_FIELD2(15,""),
    SUBFORM_REPORT(16,""),
    REPORT(17,""),
    ADD(18,""),
    COPY(19,"Copy"),
    PRINT(20,"Print"),
    SHOW_NATIVE_SHARE_WIDGET(21,"Share"),
    EXPORT(22,""),
    SEARCH(23,""),
    GROUP_BY(24,""),
    FILTER(25,""),
    SEND_AS_MAIL(26,"Email"),
    SEND_AS_MESSAGE(27,"Message"),
    BULK_EDIT(28,""),
    SHARE_ON_WHATSAPP(29,"Whatsapp"),
    OPEN_URL_IN_BROWSER(31,"OpenURL"),
    DOWNLOAD(32,""),
    NOTIFY(33,""),
    SIGNATURE(34,""),
    NAVIGATE_TO(50,"OpenScreen"),
    OPEN_RECORD(51,"OpenRecord"),
    CUSTOM_FUNCTION(53,""),
    SAVE_OFFLINE(54,""),
    REMOVE_OFFLINE(55,""),
    GO_OFFLINE(56,""),
    GO_ONLINE(57,""),
    UNKNOWN(-1,null);

    private int actionType;
    private String pageActionString;
    /**
     * The maps are filled in a static block because an enum constructor cannot refer to its own
     * enum's non-constant static fields; the block runs after every constant exists.
     */
    private static Map<Integer,ActionType> actionTypeMap = new HashMap<>();
    private static Map<String,ActionType> pageActionTypeMap = new HashMap<>();
    static{
        for(ActionType type : ActionType.values()){
            actionTypeMap.put(type.actionType,type);
            // Constants without a page-action string all share one key, so each put overwrites the
            // last and only the final such constant remains there. The String lookup returns
            // UNKNOWN for an empty argument, so that shared entry is never handed out.
            pageActionTypeMap.put(type.pageActionString,type);
        }
    }

    ActionType(int type,String pageActionString){
        this.actionType = type;
        this.pageActionString = pageActionString;
    }

    /**
     * Labels follow the code, not the constant name, and are not unique: SHOW_NATIVE_SHARE_WIDGET
     * and SHARE_ON_WHATSAPP both read "Share", and LOCATED_ON_A_MAP reads "Locate On A Map".
     */
    public String toString(){
        String toReturn = "";
        switch (actionType) {
        case -1:
            toReturn = "UNKNOWN";
        break;
        case 0:
            toReturn ="Custom Action";
        break;
        case 1:
            toReturn ="Edit";
        break;
        case 2:
            toReturn ="Delete";
        break;
        case 3:
            toReturn ="Duplicate";
        break;
        case 4:
            toReturn ="Choice Field";
        break;
        case 5:
            toReturn ="Photo Field";
        break;
        case 6:
            toReturn ="Switch";
        break;
        case 7:
            toReturn ="Send Message To";
        break;
        case 8:
            toReturn ="Send Mail To";
        break;
        case 9:
            toReturn ="Make A Phone Call";
        break;
        case 10:
            toReturn ="Locate On A Map";
        break;
        case 11:
            toReturn ="Add To Contact";
        break;
        case 12:
            toReturn ="Create Event";
        break;
        case 13:
            toReturn ="Record Summary";
        break;
        case 14:
            toReturn ="Look Up Field 1";
        break;
        case 15:
            toReturn ="Look Up Field 2";
        break;
        case 16:
            toReturn ="Subform Report";
        break;
        case 17:
            toReturn ="Report";
        break;
        case 18:
            toReturn ="Add";
        break;
        case 19:
            toReturn ="Copy";
        break;
        case 20:
            toReturn ="Print";
        break;
        case 21:
            toReturn ="Share";
        break;
        case 22:
            toReturn ="Export";
        break;
        case 23:
            toReturn ="Search";
        break;
        case 24:
            toReturn ="Group By";
        break;
        case 25:
            toReturn ="Filter";
        break;
        case 26:
            toReturn ="Send As Mail";
        break;
        case 27:
            toReturn ="Send As Message";
        break;
        case 28:
            toReturn ="Bulk Edit";
        break;
        case 29:
            toReturn ="Share";
        break;
        case 31:
            toReturn ="Open Url In Browser ";
        break;
        case 32:
            toReturn ="Downloads";
        break;
        case 33:
            toReturn ="Notify";
        break;
        case 34:
            toReturn ="Signature";
        break;
        case 50:
            toReturn ="NAVIGATE TO";
        break;
        case 51:
            toReturn ="Open Record";
        break;
        case 52:
            toReturn ="Open Image";
        break;
        case 53:
            toReturn ="Custom function";
        break;
        case 54:
            toReturn ="Save Offline";
        break;
        case 55:
            toReturn ="Remove Offline";
        break;
        case 56:
            toReturn ="Go Offline";
        break;
        case 57:
            toReturn ="Go Online";
        break;
        }

        return toReturn;
    }
    
    /**
     * Package-private; any code without a constant, such as 30 or 40, yields UNKNOWN rather than
     * null.
     */
    static ActionType getActionType(int actionType){
        ActionType toReturn = actionTypeMap.get(actionType);
        if(toReturn == null){
            toReturn = UNKNOWN;
        }
        return toReturn;
    }

    /**
     * Matching is exact and case-sensitive, so "Copy" finds COPY but "copy" gives UNKNOWN.
     */
    public static ActionType getActionType(String pageActionType){
        ActionType toReturn = pageActionTypeMap.get(pageActionType);
        if(toReturn == null || pageActionType.isEmpty()){
            toReturn = UNKNOWN;
        }
        return toReturn;
    }

    /**
     * Every constant with a page-action string is in this set except NAVIGATE_TO and OPEN_RECORD.
     * It also includes SEARCH, GROUP_BY, FILTER, RECORD_SUMMARY and GO_ONLINE, but not GO_OFFLINE.
     */
    public static boolean isOfflineAction(ActionType type){
        return type.equals(SEND_MESSAGE_TO)
                || type.equals(SEND_MAIL_TO)
                || type.equals(MAKE_A_PHONE_CALL)
                || type.equals(LOCATED_ON_A_MAP)
                || type.equals(ADD_TO_CONTACT)
                || type.equals(CREATE_EVENT)
                || type.equals(COPY)
                || type.equals(PRINT)
                || type.equals(SHOW_NATIVE_SHARE_WIDGET)
                || type.equals(SEARCH)
                || type.equals(GROUP_BY)
                || type.equals(FILTER)
                || type.equals(RECORD_SUMMARY)
                || type.equals(SEND_AS_MAIL)
                || type.equals(SEND_AS_MESSAGE)
		|| type.equals(SHARE_ON_WHATSAPP)		
		|| type.equals(OPEN_URL_IN_BROWSER)
                || type.equals(GO_ONLINE)
                ;
    }

}
