/*
 * Collects the constants shared across the analytics code: Android permission names, intent keys,
 * keys read from the plist configuration file, environment endpoints, the short keys written for
 * each event attribute, enumerated attribute values, and storage and session settings. Every
 * member is public static final and holds no changing state, so callers read them straight through
 * the class. Most are compile-time constants that the compiler copies into each caller, so
 * changing one means recompiling dependent code. PACKAGE_NAME and DATABASE_NAME are instead
 * computed when the class initialises. Many short attribute keys repeat across groups, so a key's
 * meaning depends on the object it is written into.
 */
package com.evtetec.data.analytics.common;

import com.evtetec.data.analytics.CTOAnalytics;

public class CTOConstants {

	/**
	 * Taken from the Class object of CTOAnalytics when this class initialises, so it follows that
	 * class if it changes package. DATABASE_NAME further down copies it and must stay declared
	 * after it, since a forward reference in a static initialiser will not compile.
	 */
	public static final String PACKAGE_NAME = CTOAnalytics.class.getPackage().getName();

	// ----------------------------------------------//
	// public property keys - start
	// ----------------------------------------------//
	public static final String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
	/**
	 * These strings, like the one above, are spelled exactly as Android's manifest permission
	 * names, because permission checks compare them by exact value.
	 */
	public static final String PERMISSION_GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";
	public static final String PERMISSION_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
	public static final String PERMISSION_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";

    /**
     * Plain keys without a package prefix, so sender and receiver of an Intent must use these
     * exact strings for the extras to be found.
     */
    public static final String INTENT_KEY_FLUSH_ALL_EVENTS = "FLUSH_ALL_EVENTS";
    public static final String INTENT_KEY_CLEAR_USER_INFO = "CLEAR_USER_INFO";
    // ----------------------------------------------//
    // public property keys - end
    // ----------------------------------------------//


    // ----------------------------------------------//
	// properties - start
	// ----------------------------------------------//
	public static final String PLIST_CONFIG_FILE_NAME = "CTOAnalyticsConfig.plist";
	/**
	 * Each is a key name inside the plist file named above; plist dictionary keys are
	 * case-sensitive, so the file must match this spelling exactly.
	 */
	public static final String PLIST_CONFIG_PROP_ENABLE_ANDI = "enableANDI";
	public static final String PLIST_CONFIG_PROP_API_HOST = "apiHost";
	/**
	 * Credentials are stored under separate keys as a production key and secret pair and a
	 * development key and secret pair.
	 */
	public static final String PLIST_CONFIG_PROP_PROD_API_KEY = "productionApiKey";
	public static final String PLIST_CONFIG_PROP_PROD_API_SECRET = "productionApiSecret";
	public static final String PLIST_CONFIG_PROP_DEV_API_KEY = "developmentApiKey";
	public static final String PLIST_CONFIG_PROP_DEV_API_SECRET = "developmentApiSecret";
	/**
	 * Queue and batch limits come from the file as five separate keys, so the file can set a
	 * minimum and a maximum for each independently.
	 */
	public static final String PLIST_CONFIG_PROP_MIN_QUEUING_TRIGGER_SIZE = "minQueuingTriggerSize";
	public static final String PLIST_CONFIG_PROP_MAX_QUEUE_SIZE = "maxQueueSize";
	public static final String PLIST_CONFIG_PROP_MAX_QUEUE_TRIMMING_SIZE = "maxQueueTrimmingSize";
	public static final String PLIST_CONFIG_PROP_MIN_BATCH_SIZE = "minBatchSize";
	public static final String PLIST_CONFIG_PROP_MAX_BATCH_SIZE = "maxBatchSize";
	public static final String PLIST_CONFIG_PROP_APP_NAME = "appName";
	/**
	 * Units differ by key: this one is in milliseconds, while the idle-renew, idle-ping and
	 * flush-interval keys below are in seconds, so their values are not interchangeable.
	 */
	public static final String PLIST_CONFIG_PROP_SESSION_EXP_TIME_MS = "sessionExpireInMilliseconds";
	public static final String PLIST_CONFIG_PROP_RENEW_SESSION_AFTER_IDLE_IN_SECONDS = "renewSessionAfterIdleInSeconds";
	public static final String PLIST_CONFIG_PROP_SEND_SESSION_IDLE_PING_IN_SECONDS = "sendSessionIdlePingInSeconds";
	public static final String PLIST_CONFIG_PROP_FLUSH_AT_EVENT_COUNT = "flushAtEventCount";
	public static final String PLIST_CONFIG_PROP_DEBUG_FLAG = "dataDebug";
	/**
	 * Two boolean-style switches, one for debug output and one for production mode, read as
	 * separate keys.
	 */
	public static final String PLIST_CONFIG_PROP_IN_PROD_FLAG = "inProduction";
	public static final String PLIST_CONFIG_PROP_MAX_CACHE_SIZE = "maxCacheSize";
	public static final String PLIST_CONFIG_PROP_FLUSH_INTERVAL_IN_SECONDS = "flushIntervalInSeconds";

	/**
	 * Base addresses for three environments, each ending at a version 3 mobile path prefix.
	 */
	public static final String PROD_END_POINT = "https://api.analytics.example/datatech/cto/v3/mobile/";
	public static final String INT_END_POINT = "https://int.api.analytics.example/qa/datatech/cto/v3/mobile/";
	public static final String QA_END_POINT = "https://qa.api.analytics.example/datatech/cto/v3/mobile";
    // ----------------------------------------------//
    // properties - end
    // ----------------------------------------------//

	// ----------------------------------------------//
	// event attribute keys - start
	// ----------------------------------------------//
	@Deprecated
	public static final String Attribute_App_Bundle_Id = "id";
	/**
	 * Deprecated keys still compile for callers, with a warning. Attribute_App_Bundle_Id above
	 * uses "id", the same string as many other groups' id keys.
	 */
	@Deprecated
	public static final String Attribute_App_Install_Date = "in";
	@Deprecated
	public static final String Attribute_App_First_Boot_Date = "fb";
	@Deprecated
	public static final String Attribute_App_Update_Date = "up";
	/**
	 * "l" is also Attribute_Event_App_Level, Attribute_Page_View_Location and
	 * Attribute_Timing_Location, so which one a value means depends on the object that holds it.
	 */
	public static final String Attribute_App_Level_Level = "l";
	public static final String Attribute_App_Name = "n";
	public static final String Attribute_App_Version = "v";
	public static final String Attribute_App_Logging_Lib_Version = "llv";
	public static final String Attribute_App_Platform = "p";
	public static final String Attribute_App_Error_Context = "cntxt";
	public static final String Attribute_App_Error_Reason = "r";
	/**
	 * "m" here and Attribute_App_Performance_Metric below are the same string, as are "v" for
	 * version and performance value; placed in one key-value object, the later write would replace
	 * the earlier.
	 */
	public static final String Attribute_App_Error_Message = "m";
	public static final String Attribute_App_Error_Action = "a";
	public static final String Attribute_App_Performance_Value = "v";
	public static final String Attribute_App_Performance_Metric = "m";

	/**
	 * The flex object carries a free field under "t" and a message under "m".
	 */
	public static final String Attribute_Global_Flex = "flex";
	public static final String Attribute_Flex_Field = "t";
	public static final String Attribute_Flex_Message = "m";

	/**
	 * Batch position and batch size are written under "s" and "c" inside the batch object.
	 */
	public static final String Attribute_Batch = "batch";
	public static final String Attribute_Batch_Sequence_Num = "s";
	public static final String Attribute_Batch_Count = "c";

	/**
	 * Keys below go inside the session object; "id" and "c" here repeat keys used by other groups.
	 */
	public static final String Attribute_Session = "session";
	public static final String Attribute_Session_Start_Timestamp = "stts";
	public static final String Attribute_Session_End_Timestamp = "edts";
	public static final String Attribute_Session_Id = "id";
	public static final String Attribute_Session_Country = "c";
	/**
	 * The deprecated name and Attribute_Session_Locale both hold "lo", so moving from one to the
	 * other does not change the written key.
	 */
	@Deprecated
	public static final String Attribute_Session_Language_Version = "lo";
	public static final String Attribute_Session_Locale = "lo";
	public static final String Attribute_Session_Language_Details = "ld";
	public static final String Attribute_Session_Most_Recent_Activity_TS = "rets";

	public static final String Attribute_Event_Properties = "event_prop";
	/**
	 * The event carries two distinct timestamps, "ts" and "lts", alongside its sequence numbers
	 * "asn" and "sn".
	 */
	public static final String Attribute_Event_Timestamp = "ts";
	public static final String Attribute_Event_Log_Timestamp = "lts";
	public static final String Attribute_Event_Source = "s";
	public static final String Attribute_Event_Id = "id";
	public static final String Attribute_Event_App_Sequence_Num = "asn";
	public static final String Attribute_Event_Name = "n";
	public static final String Attribute_Event_Session_Sequence_Num = "sn";
	public static final String Attribute_Event_Is_Test = "it";
	/**
	 * Deprecated; "ep" stays reserved for the priority attribute.
	 */
	@Deprecated
	public static final String Attribute_Event_Priority = "ep";
	public static final String Attribute_Event_Online_Flag = "of";
	public static final String Attribute_Event_App_Level = "l";

	/**
	 * Matches EVENT_TABLE_NAME below in value, though the two serve different roles.
	 */
	public static final String Attribute_Events = "events";

	// TIMED_STATE event
	public static final String Attribute_State_String_State_1 = "s1";
	public static final String Attribute_State_String_State_2 = "s2";
	/**
	 * Numeric slots n1 to n3 sit beside the string slots s1 and s2; the keys differ only by prefix
	 * letter and digit.
	 */
	public static final String Attribute_State_Numeric_State_1 = "n1";
	public static final String Attribute_State_Numeric_State_2 = "n2";
	public static final String Attribute_State_Numeric_State_3 = "n3";

	// PAGE_NAV event
	// Navigation action
	public static final String Attribute_Navigation_Type = "nt";

	// Navigation object result json
	public static final String Attribute_Navigation_Module = "nm";
	/**
	 * These keys fill the navigation result object; "nmt" and "nmtd" differ only by the trailing
	 * "d".
	 */
	public static final String Attribute_Navigation_Button_Pressed = "nbp";
	public static final String Attribute_Navigation_Module_Type = "nmt";
	public static final String Attribute_Navigation_Module_Type_Detail = "nmtd";
	public static final String Attribute_Navigation_To_Location = "ntl";
	public static final String Attribute_Navigation_From_Location = "nfl";
    /**
     * Its key "fpids" differs from the page-view "pids" below only by the leading "f".
     */
    public static final String Attribute_Navigation_From_Page_Id_Source = "fpids";

	// PAGE_VIEW event
	// Page location, prev location, and z axis
	public static final String Attribute_Page_View_Location = "l";
	/**
	 * "pl" holds the location before the current one held under "l".
	 */
	public static final String Attribute_Page_View_Prev_Location = "pl";
	public static final String Attribute_Page_View_Z_Axis = "z";

	// Contents
	public static final String Attribute_Page_View_Content_Type = "ct";
	/**
	 * "cst" is the context key, distinct from "cntxt" used by the error, payment, currency and ad
	 * groups.
	 */
	public static final String Attribute_Page_View_Context = "cst";
	public static final String Attribute_Page_View_Page_Id = "pid";
    public static final String Attribute_Page_View_Page_Id_Source = "pids";

    // Search event
	public static final String Attribute_Search_Id = "id";
	/**
	 * "id" repeats across many groups, so the search id is only told apart by the object it sits
	 * in.
	 */
	public static final String Attribute_Search_Type = "st";
	public static final String Attribute_Search_Action = "sa";
	public static final String Attribute_Search_Action_Detail = "sad";
	public static final String Attribute_Search_Location = "sl";
	public static final String Attribute_Search_Keyword_Searched = "sks";
	public static final String Attribute_Search_Keyword_Typed = "skt";
	/**
	 * The result count key "nor" holds the number of results.
	 */
	public static final String Attribute_Search_Number_Of_Results = "nor";

	// Screen coordinates
	public static final String Attribute_Screen_X = "x";
	/**
	 * Position and size keys are one letter each, so they collide with no multi-letter key but
	 * repeat across other single-letter groups.
	 */
	public static final String Attribute_Screen_Y = "y";
	public static final String Attribute_Screen_H = "h";
	public static final String Attribute_Screen_W = "w";

	public static final String Attribute_Screen_Name = "scnm";
	public static final String Attribute_Screen_Orientation = "sco";

	// Action event
	public static final String Attribute_Core_Event_Trigger_Type = "t";

	// User Model
	public static final String Attribute_User_Guest_Id = "id";
	/**
	 * Guest identity carries several keys: "id" plus an additional id, a domain and a sub id.
	 */
	public static final String Attribute_User_Guest_ANDI_Id = "andiu";
	public static final String Attribute_User_Guest_Domain = "d";
	public static final String Attribute_User_Guest_Sub_Id = "sid";

	// Device model
	public static final String Attribute_Device_Id = "id";
	public static final String Attribute_Device_Id_Type = "idt";
	/**
	 * A second identifier and its type travel under "id2" and "idt2", in parallel with "id" and
	 * "idt".
	 */
	public static final String Attribute_Device_Id2 = "id2";
	public static final String Attribute_Device_Id_Type2 = "idt2";
	@Deprecated
	public static final String Attribute_Device_Carrier = "ca";
	public static final String Attribute_Device_ANDI_Id = "andid";
	public static final String Attribute_Device_OS = "o";
	public static final String Attribute_Device_OS_Version = "ov";
	public static final String Attribute_Device_User_Agent = "ua";
	public static final String Attribute_Device_Jail_Broken = "jb";
	@Deprecated
	public static final String Attribute_Device_Manufacturer = "mf";
	public static final String Attribute_Device_Model = "mo";
	public static final String Attribute_Device_Machine = "m";

	// Start event app-start, including referring app info
	public static final String Attribute_Start_Tracking_Code = "tc";
	/**
	 * Referral details for the start event; "iid" here is also used by the social and in-app
	 * currency groups.
	 */
	public static final String Attribute_Start_Referring_Account_Id = "raid";
	public static final String Attribute_Start_Ref_Type = "rt";
	public static final String Attribute_Start_Invite_Id = "iid";
	public static final String Attribute_Start_Referring_App = "ra";
	public static final String Attribute_Start_Referring_Platform = "rp";
	public static final String Attribute_Start_Referrer_Url = "ru";
	public static final String Attribute_Start_Track_Url = "tu";

	// Guest Info Event
	public static final String Attribute_Guest_Info_Action = "a";
	/**
	 * "cntry" is shared with Attribute_Payment_Country.
	 */
	public static final String Attribute_Guest_Info_Country = "cntry";
	public static final String Attribute_Guest_Info_City = "c";
	public static final String Attribute_Guest_Info_State = "s";
	public static final String Attribute_Guest_Info_Birth_Day_Year = "bdy";
	public static final String Attribute_Guest_Info_Gender = "g";

	// Social Action Event
	public static final String Attribute_Social_Action = "a";
	public static final String Attribute_Social_Context = "c";
	/**
	 * Same "iid" string as Attribute_Start_Invite_Id and Attribute_In_App_Currency_Invoice_Id.
	 */
	public static final String Attribute_Social_Invite_Id = "iid";
	public static final String Attribute_Social_Message = "m";
	public static final String Attribute_Social_Sender_Receiver = "sr";
	public static final String Attribute_Social_Text = "t";
	/**
	 * Account list and account count use separate keys, "oal" and "oac".
	 */
	public static final String Attribute_Social_Other_Account_List = "oal";
	public static final String Attribute_Social_Other_Account_Count = "oac";

	// In App Payment Event
	// Payment Action
	public static final String Attribute_Payment_Type = "t";

	// Product Object Result json
	public static final String Attribute_Payment_Amount = "a";
	/**
	 * Payment fields reuse several keys of the in-app currency group ("a", "c", "st", "i", "ic",
	 * "cntxt"), so both events share one layout.
	 */
	public static final String Attribute_Payment_Country = "cntry";
	public static final String Attribute_Payment_Currency = "c";
	public static final String Attribute_Payment_Sub_Type = "st";
	public static final String Attribute_Payment_Item = "i";
	public static final String Attribute_Payment_Item_Count = "ic";
	public static final String Attribute_Payment_Partner = "p";
	public static final String Attribute_Payment_Context = "cntxt";

	// In App Currency Event
	// Currency Action
	public static final String Attribute_In_App_Currency_Type = "t";
	// Product Object Result json
	public static final String Attribute_In_App_Currency_Amount = "a";
	/**
	 * Differs from the payment group by adding balance "b" and invoice id "iid" and dropping
	 * country and partner.
	 */
	public static final String Attribute_In_App_Currency_Currency = "c";
	public static final String Attribute_In_App_Currency_Sub_Type = "st";
	public static final String Attribute_In_App_Currency_Item = "i";
	public static final String Attribute_In_App_Currency_Item_Count = "ic";
	public static final String Attribute_In_App_Currency_Context = "cntxt";
	// The current balance of this type of currency
	public static final String Attribute_In_App_Currency_Balance = "b";
	/**
	 * "iid" here names an invoice id, while the same string names an invite id elsewhere.
	 */
	public static final String Attribute_In_App_Currency_Invoice_Id = "iid";

	// Test Impression Event
	public static final String Attribute_Test_Impression_Test = "t";
	/**
	 * Test, control and variant are written as "t", "c" and "v".
	 */
	public static final String Attribute_Test_Impression_Control = "c";
	public static final String Attribute_Test_Impression_Variant = "v";

	// Advertisement Action Event
	public static final String Attribute_Ad_Type = "t";
	public static final String Attribute_Ad_Creative = "c";
	public static final String Attribute_Ad_Message = "m";
	public static final String Attribute_Ad_Placement = "p";
	public static final String Attribute_Ad_Action = "a";
	public static final String Attribute_Ad_Offer = "o";
	public static final String Attribute_Ad_Context = "cntxt";
	/**
	 * Destination URL and store version use multi-letter keys "du" and "rsv", so they cannot
	 * collide with the one-letter ad keys.
	 */
	public static final String Attribute_Ad_Destination_Url = "du";
	public static final String Attribute_Ad_Referral_Store_Version = "rsv";
	public static final String Attribute_Ad_Orientation = "or";

	// Media Action Event
	public static final String Attribute_Media_Type = "mt";
	// Action Detail
	public static final String Attribute_Media_Event_Value = "eval";
	// Media Material Object Result json
	public static final String Attribute_Media_Detail = "md";
	/**
	 * Keys below go inside the media detail object named by "md".
	 */
	public static final String Attribute_Media_Id = "id";
	public static final String Attribute_Media_Id_Source = "ids";
	public static final String Attribute_Media_Percent_Reached = "pr";
	public static final String Attribute_Media_Player_Version = "plve";
	public static final String Attribute_Media_Player_Type = "pltp";
	public static final String Attribute_Media_Play_Type = "mpt";
	public static final String Attribute_Media_Indicated_Bitrate = "btrti";
	public static final String Attribute_Media_Observed_Bitrate = "btrto";
	public static final String Attribute_Media_Action_Type = "mat";
	public static final String Attribute_Media_Seconds_Rollback = "sr";
	public static final String Attribute_Media_Player_Position = "ppos";
	public static final String Attribute_Media_Error_Code = "ercd";
	public static final String Attribute_Media_Error_Message = "erm";
	public static final String Attribute_Media_Session_Id = "ssid";
	/**
	 * "v" is the volume key here, the same string as the version and value keys in the app group.
	 */
	public static final String Attribute_Media_Volume_Level = "v";
	public static final String Attribute_Media_Bitrate_Auto = "bta";
	public static final String Attribute_Media_Audio_Language = "mal";
	public static final String Attribute_Media_Subtitle_Language = "msl";
	/**
	 * The "current" audio and subtitle keys equal the plain audio and subtitle keys above ("mal"
	 * and "msl"); only the previous-language keys, "pmal" and "pmsl", differ.
	 */
	public static final String Attribute_Media_Current_Audio_Language = "mal";
	public static final String Attribute_Media_Current_Subtitle_Language = "msl";
	public static final String Attribute_Media_Previous_Audio_Language = "pmal";
	public static final String Attribute_Media_Previous_Subtitle_Language = "pmsl";
	public static final String Attribute_Media_Player_Id = "plid";
	public static final String Attribute_Media_On_Demand = "modt";

	// Timing Event
	public static final String Attribute_Timing_Location = "l";
	public static final String Attribute_Timing_Context = "c";
	public static final String Attribute_Timing_Path_Name = "pn";
	public static final String Attribute_Timing_Result = "r";
	/**
	 * The elapsed-time key "etms" is distinct from the one-letter timing keys.
	 */
	public static final String Attribute_Timing_Elapsed_Time_Ms = "etms";

	// Review Action Event
	public static final String Attribute_Review_Type = "rety";
	/**
	 * Review keys all start with "re" followed by two letters, keeping them apart from shorter
	 * keys.
	 */
	public static final String Attribute_Review_Detail = "rede";
	public static final String Attribute_Review_Grade = "regr";
	public static final String Attribute_Review_Scale = "resc";

	// Funnel Event
	public static final String Attribute_Funnel_Title = "fti";
	/**
	 * Funnel keys all start with "f".
	 */
	public static final String Attribute_Funnel_Type = "fty";
	public static final String Attribute_Funnel_Id = "fid";
	public static final String Attribute_Funnel_Location = "fl";
	public static final String Attribute_Funnel_Milestone = "fm";

	public static final String Attribute_Asset_Id = "id";

	// User model
	public static final String Attribute_Guest = "guest";

	// device model
	public static final String Attribute_Device = "device";

	// media
	public static final String Attribute_Book_Current_Font_Size = "cfs";
	/**
	 * Book keys: current and new font size, then current, next and automatic page.
	 */
	public static final String Attribute_Book_New_Font_Size = "nfs";
	public static final String Attribute_Book_Current_Page = "bcp";
	public static final String Attribute_Book_Next_Page = "bnp";
	public static final String Attribute_Book_Automatic_Page = "bap";

	/**
	 * Top-level objects are named "app", "device", "guest" and "session".
	 */
	public static final String Attribute_App = "app";

	// ----------------------------------------------//
	// event attribute keys - end
	// ----------------------------------------------//


	// ----------------------------------------------//
	// values - used for multiple events - on demand
	// ----------------------------------------------//
	// timed action
	public static final String Value_Timed_State_Start = "start";
	/**
	 * "start" and "end" are also the values of Event_Standard_ApplicationStart and
	 * Event_Standard_ApplicationQuit.
	 */
	public static final String Value_Timed_State_End = "end";

	// Guest actions
	public static final String Value_Guest_Register = "register";
	/**
	 * These four strings equal the constant names of GuestInfoAction; "update_profile" has no
	 * matching enum constant.
	 */
	public static final String Value_Guest_Login = "login";
	public static final String Value_Guest_Login_Silent = "silent_login";
	public static final String Value_Guest_Logout = "logout";
	public static final String Value_Guest_Update_Profile = "update_profile";

	// ID types
	public static final String Value_Id_Type_Disney = "di";
	public static final String Value_Id_Type_Vendor = "iv";
	/**
	 * "di" among the id types is the same string as Value_Media_Play_Type_Downloading.
	 */
	public static final String Value_Id_Type_Advertiser = "ia";
	public static final String Value_Id_Type_Facebook = "fb";

	// media play types
	public static final String Value_Media_Play_Type_Downloaded = "dd";
	/**
	 * Three play types, written as two-letter codes.
	 */
	public static final String Value_Media_Play_Type_Downloading = "di";
	public static final String Value_Media_Play_Type_Streaming = "st";

	// operating system
	public static final String Value_AndroidTv_OS = "tva";
	public static final String Value_Amazon_OS = "ama";
	public static final String Value_AmazonTv_OS = "tvam";
	/**
	 * The operating-system value is "ga" for this entry, while its platform counterpart below is
	 * "and"; each of the other three OS values equals its platform counterpart.
	 */
	public static final String Value_Google_OS = "ga";
	// platform
	public static final String Value_Google_Platform = "and";
	public static final String Value_Amazon_Platform = "ama";
	/**
	 * "mc" sits among the platform values but is a data source value, written by other keys.
	 */
	public static final String Value_Data_Source = "mc";
	public static final String Value_AndroidTv_Platform = "tva";
	public static final String Value_AmazonTv_Platform = "tvam";

	// ----------------------------------------------//
	// values - used for multiple events - end
	// ----------------------------------------------//

	// ----------------------------------------------//
	// constants - start
	// ----------------------------------------------//
	public static final String ID_FIELD = "id";
	public static final String EVENT_FIELD = "event";
	/**
	 * Column names in order id then event, so index 0 is the id column and index 1 the event
	 * column.
	 */
	public static final String[] TABLE_FIELD_NAMES = new String[] { ID_FIELD, EVENT_FIELD };

	/*** events table constants ***/
	public static final int DATABASE_VERSION = 1;

	/**
	 * A float, so a computed percentage such as 19.5 compares against 20 without integer
	 * truncation.
	 */
	public static final float LOW_MEMORY_THRESHOLD_PERCENT = 20;

	/**
	 * Boxed Integers rather than ints, so compare them with equals or by unboxing, not with ==.
	 */
	public static final Integer Value_Core_Event_CTO_Managed = 0;
	public static final Integer Value_Core_Event_App_Managed = 1;

	/**
	 * An int code for a Handler message; it must differ from any other code handled by the same
	 * Handler.
	 */
	public static final int HANDLER_MESSAGE_NETWORK_STATUS_ONLINE = 900;
	public static final String GAID_TAG = "gida";
	public static final int SENDING_MAX_BATCH_SIZE = 1000;
	/**
	 * Ten is the default batch size, well under the 1000 held by SENDING_MAX_BATCH_SIZE.
	 */
	public static final int DEFAULT_BATCH_SIZE = 10;
	public static final String DEVICE_ID_TYPE_VALUE_DEVICE = "an";

	/**
	 * Keys for stored metadata: counters, device id, and current and previous session ids and
	 * timestamps.
	 */
	public static final String EVENT_META_KEY_MAX_COUNT = "max_count";
	public static final String EVENT_META_KEY_LAST_EVENT_SEQ = "last_seq";
	public static final String EVENT_META_KEY_DEVICE_ID = "device_id";
	public static final String EVENT_META_KEY_SESSION_REFRESH_TIME = "session_refresh_time";
	public static final String EVENT_META_KEY_CURR_SESSION_ID = "current_session_id";
	public static final String EVENT_META_KEY_PREV_SESSION_ID = "previous_session_id";
	public static final String EVENT_META_KEY_CURR_SESSION_START_TS = "session_curr_start_ts";
	public static final String EVENT_META_KEY_PREV_SESSION_START_TS = "session_prev_start_ts";
	public static final String EVENT_META_KEY_PREV_SESSION_END_TS = "session_prev_end_ts";
	public static final String EVENT_META_KEY_APP_INSTALL_TS = "app_install_ts";

	/**
	 * Names of the built-in lifecycle and session events.
	 */
	public static final String Event_Standard_ApplicationStart = "start";
	public static final String Event_Standard_ApplicationQuit = "end";
	public static final String Event_Standard_ApplicationBackground = "background";
	public static final String Event_Standard_ApplicationForeground = "foreground";
	public static final String Event_Standard_ApplicationError = "app_error";
    public static final String Event_Standard_Session_End = "session_end";
    public static final String Event_Standard_Session_Idle = "session_idle";

	/**
	 * A long, so comparisons with other long values need no widening casts.
	 */
	public static final long SERVICE_START_ALLOWED_INTERVAL = 3000;

	// preference keys
	public static final String PREFS_KEY_INSTALL_DATE = "CTO.installDate";
	/**
	 * Both preference keys share the "CTO." prefix, keeping them apart from other keys in the same
	 * store.
	 */
	public static final String PREFS_KEY_ANALYTICS_RECORDS = "CTO.analyticsRecords";

	/**
	 * 86400000 is 24 × 60 × 60 × 1000, one day when read in the milliseconds that the
	 * sessionExpireInMilliseconds key names.
	 */
	public static final Integer DEFAULT_SESSION_EXPIRE_TIME = 86400000;
	public static final String DATABASE_NAME = PACKAGE_NAME;
	/**
	 * A single "@" character.
	 */
	public static final String Action_Session_Key_Delimiter = "@";
	public static final String EVENT_TABLE_NAME = "events";
	/**
	 * Lists nine meta keys in declaration order, from max_count to the previous session end
	 * timestamp.
	 */
	public static final String[] EVENT_META_KEYS = new String[] { EVENT_META_KEY_MAX_COUNT,
			EVENT_META_KEY_LAST_EVENT_SEQ, EVENT_META_KEY_DEVICE_ID, EVENT_META_KEY_SESSION_REFRESH_TIME,
			EVENT_META_KEY_CURR_SESSION_ID, EVENT_META_KEY_PREV_SESSION_ID, EVENT_META_KEY_CURR_SESSION_START_TS,
			EVENT_META_KEY_PREV_SESSION_START_TS, EVENT_META_KEY_PREV_SESSION_END_TS };

	// ----------------------------------------------//
	// constants - end
	// ----------------------------------------------//

}
