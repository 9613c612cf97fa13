package com.evtetec.dtss.unid;

import android.content.Context;
import android.os.Debug;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** 
 * This is the UNID Java bean which is meant to mirror the JSON UnknownId object in the OneID WS
 */
public class UnauthenticatedId {
	
	static final double GSON_VERSION = 1.9;
	
	private static final String TAG = "UnauthenticatedId";

	// GSON protocol objects
	private final static GsonBuilder GSON_BUILDER = new GsonBuilder();
	
	// WS protocol member objects
	private String unid;
	@Nullable
	private String swid;
	private String anonSwid;
	private String vendorId;
	private String clientId;
	private String appName;
	private boolean isLimitAdTracking;
	private VConsentState vconsent;
	private DeviceDetails deviceDetails;
	private String connectionType;
	private String unidInstallId;
	private String oneIdSdkVersion;
	private boolean isExpiredTtl;
	private PreviousUnauthenticatedId prevUnknownId;
	
	// Whether a debugger was attached when this object was built
	private boolean isDebug;

	// static builder method, will register deserialization methods for this object at runtime
	static {
		// With this adapter registered, toJson and fromJson go through
		// UnauthenticatedIdGsonSerializer instead of reflection, so the JSON key names come from
		// that class and not from these field names.
		GSON_BUILDER.registerTypeAdapter(UnauthenticatedId.class, new UnauthenticatedIdGsonSerializer());
		GSON_BUILDER.setPrettyPrinting();
		GSON_BUILDER.setVersion(GSON_VERSION);
	}
	
	/*******************************************************************************************************************
	 * Constructors
	 *******************************************************************************************************************/
	UnauthenticatedId() {
		// vconsent is set even here because equals, hashCode and toString call methods on it.
		// clientId and deviceDetails stay null in this constructor.
		this.vconsent = VConsentState.UNKNOWN;
	}

	/**
	 * Package-private constructor for our UnknownID object, will utilize android Context to determine the app name running at runtime
	 * 
	 * @param context
	 * @param clientId
	 * @param unid
	 * @param swid
	 */
	UnauthenticatedId(Context context, String clientId, String unid, String swid) {
		this(context, clientId, unid, swid, null, VConsentState.UNKNOWN);
	}
	
	/**
	 * Package-private constructor for our UnknownID object, will utilize android Context to determine the app name running at runtime
	 * 
	 * @param context
	 * @param clientId
	 * @param unid
	 * @param swid
	 * @param vendorId
	 */
	UnauthenticatedId(Context context, String clientId, String unid, String swid, String vendorId) {
		this(context, clientId, unid, swid, vendorId, VConsentState.UNKNOWN);
	}
	
	/**
	 * Package-private constructor for our UnknownID object, will utilize android Context to determine the app name running at runtime
	 * 
	 * @param context
	 * @param clientId
	 * @param unid
	 * @param swid
	 * @param vconsent
	 */
	UnauthenticatedId(Context context, String clientId, String unid, String swid, VConsentState vconsent) {
		this(context, clientId, unid, swid, null, vconsent);
	}

	/**
	 * Package-private constructor for our UnknownID object, will utilize android Context to determine the app name running at runtime
	 * 
	 * @param context
	 * @param clientId
	 * @param unid
	 * @param swid
	 * @param vendorId
	 * @param vconsent
	 */
	UnauthenticatedId(Context context, String clientId, String unid, String swid, String vendorId, VConsentState vconsent) {
		
		// The Context is used only to look up the app name, install ID, connection type and SDK
		// version through Util. Everything else is delegated to the explicit constructor.
		this(
				clientId, 
				unid, 
				swid, 
				vendorId,
				vconsent,
			Util.getCallingAppName(context),
			Util.getUNIDInstallID(context),
			Util.getNetworkConnectionType(context),
			Util.getOneIdSdkVersion(context)
		);
		
	}

	/**
	 * Package-private constructor for our UnknownID object with all values passed explicitly
	 * 
	 * @param clientId
	 * @param unid
	 * @param swid
	 * @param vendorId
	 * @param vconsent
	 * @param appName
	 * @param unidInstallId
	 * @param connectionType
	 * @param oneIdSdkVersion
	 */
	UnauthenticatedId(
			String clientId, 
			String unid, 
			String swid, 
			String vendorId,
			VConsentState vconsent, 
			String appName, 
			String unidInstallId,
			String connectionType,
			String oneIdSdkVersion
		) 
	{

		// clientId is the only required value. A null throws before any field is assigned, while
		// every other ID may be null.
		if(clientId == null) {
			throw new NullPointerException("ClientID cannot be null");
		}
		
		// isDebug is captured once and has no setter. An object rebuilt by deserialize therefore
		// reflects the debugger state of the reading process, not the "debug" key in the JSON.
		this.isDebug = Debug.isDebuggerConnected();
		// anonSwid, prevUnknownId and both flags always start cleared. Callers and deserialize set
		// them through setters afterwards.
		this.anonSwid = null;
		this.prevUnknownId = null;
		this.isLimitAdTracking = false;
		this.isExpiredTtl = false;
		this.clientId = clientId;
		this.unid = unid;
		this.swid = swid;
		this.vendorId = vendorId;
		this.vconsent = vconsent;
		// Every instance starts with a fresh DeviceDetails. deserialize then replaces it with the
		// one read from JSON.
		this.deviceDetails = new DeviceDetails();
		this.appName = appName;
		this.unidInstallId = unidInstallId;
		this.connectionType = connectionType;
		this.oneIdSdkVersion = oneIdSdkVersion;
	}
	
	/*******************************************************************************************************************
	 * GSON serialization
	 *******************************************************************************************************************/
	/**
	 * Get JSON string representation of User ID
	 * 
	 * @return
	 */
	String toJson() {
		// A new Gson is built from the shared builder on each call, so the adapter and pretty
		// printing from the static block always apply.
		return GSON_BUILDER.create().toJson(this);
	}

	/**
	 * Get User ID object representation of JSON string
	 * 
	 * @param str
	 * @return
	 */
	static UnauthenticatedId fromJson(String str) {
		
		// Null or empty input returns null without logging anything.
		if(TextUtils.isEmpty(str)) {
			return null;
		}
		
		UnauthenticatedId output;
		Gson gson = GSON_BUILDER.create();
		
		try {
			output = gson.fromJson(str, UnauthenticatedId.class);
		}
		catch (Exception e) {
			// Any failure becomes null, including a non-object root or a missing required key. The
			// raw JSON is written to the error log.
			output = null;
			Log.e(TAG,"Failed to deserialize UnknownID JSON[ " + str + "] via GSON error", e);
		}
		
		return output;
	}

	/*******************************************************************************************************************
	 * Getter & setter methods
	 *******************************************************************************************************************/
	public boolean getIsLimitAdTracking() {
		return this.isLimitAdTracking;
	}
	
	void setIsLimitAdTracking(boolean limit) {
		this.isLimitAdTracking = limit;
	}
	
	boolean getIsExpiredTtl() {
		return this.isExpiredTtl;
	}

	void setIsExpiredTtl(boolean expired) {
		this.isExpiredTtl = expired;
	}

	public DeviceDetails getDeviceDetails() {
		return deviceDetails;
	}

	void setDeviceDetails(DeviceDetails deviceDetails) {
		this.deviceDetails = deviceDetails;
	}
	
	PreviousUnauthenticatedId getPrevUnknownId() {
		return prevUnknownId;
	}
	
	void setPreviousUnknownId(PreviousUnauthenticatedId id) {
		this.prevUnknownId = id;
	}

	public String getAppName() {
		return appName;
	}

	public String getClientId() {
		return clientId;
	}

	public String getUnid() {
		return unid;
	}

	void setUnid(String unid) {
		this.unid = unid;
	}

	@Nullable
	public String getSwid() {
		return swid;
	}

	void setSwid(@Nullable String swid) {
		this.swid = swid;
	}

	public String getAnonSwid() {
		return anonSwid;
	}

	void setAnonSwid(String anonSwid) {
		
		this.anonSwid = anonSwid;
	
	}

	public String getVendorId() {
		
		return vendorId;

	}

	void setVendorId(String vendorId) {

		this.vendorId = vendorId;

	}
	
	public VConsentState getVConsent() {
		return vconsent;
	}

	void setVConsent(VConsentState vconsent) {
		this.vconsent = vconsent;
	}

	void setAppName(String appName) {
		this.appName = appName;
	}

	public String getConnectionType() {
		return connectionType;
	}

	void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}

	public String getUnidInstallId() {
		return unidInstallId;
	}

	void setUnidInstallId(String unidInstallId) {
		this.unidInstallId = unidInstallId;
	}

	public boolean getIsDebug() {
		return this.isDebug;
	}
	
	public String getOneIdSdkVersion() { return this.oneIdSdkVersion; }
	
	/**
	 * Friendly representation of this object
	 */
	@Override
	public String toString() {
		return 
				"UNID: " + this.getUnid() + "\n" + 
				"SWID: " + this.getSwid() + "\n" + 
				"AnonSWID: " + this.getAnonSwid() + "\n" +
				"VendorId: " + this.getVendorId() + "\n" +
				"ClientId: " + this.getClientId() + "\n" + 
				"AppName: " + this.getAppName() + "\n" +
			    "LimitAdTracking: " + (this.getIsLimitAdTracking() == true ? 1 : 0) + "\n" + 
				"VConsent: " + this.vconsent.name() + "\n" +
				"ExpiredTTL: " + (this.getIsExpiredTtl() == true ? 1 : 0) + "\n" + 
				"Device: " + this.getDeviceDetails() + "\n" + 
				"PrevUnknownId: " + this.getPrevUnknownId() +
				"connectionType: " + this.getConnectionType() +
				"unidInstallId: " + this.getUnidInstallId() +
				"oneIdSdkVersion: " + this.getOneIdSdkVersion();
	}
	
	/*******************************************************************************************************************
	 * Equals & Hashcode methods
	 *******************************************************************************************************************/
	/**
	 * Compare this UnknownId object with another property by property
	 */
	@Override
	public boolean equals(Object o) {
		
		if(o == null || !(o instanceof UnauthenticatedId)) {
			return false;
		}
		
		// Test same object
		if(o == this) {
			return true;
		}
		
		// Ok, test against property list value object
		UnauthenticatedId cast = (UnauthenticatedId) o;
		
		// The IDs, appName and SDK version are compared through Util.compareIgnoreCase.
		// connectionType and unidInstallId use exact, case-sensitive equals.
		boolean output = Util.compareIgnoreCase(this.unid, cast.unid)
				&& Util.compareIgnoreCase(this.swid, cast.swid)
				&& Util.compareIgnoreCase(this.anonSwid, cast.anonSwid)
				&& Util.compareIgnoreCase(this.vendorId, cast.vendorId)
				&& Util.compareIgnoreCase(this.clientId, cast.clientId)
				&& Util.compareIgnoreCase(this.appName, cast.appName)
				&& this.isLimitAdTracking == cast.isLimitAdTracking
				&& this.isExpiredTtl == cast.isExpiredTtl
				&& this.vconsent.getValue() == cast.getVConsent().getValue()
				&& this.deviceDetails.equals(cast.deviceDetails)
				&& (this.connectionType == null ? cast.connectionType == null : this.connectionType.equals(cast.connectionType))
				&& (this.unidInstallId == null ? cast.unidInstallId == null : this.unidInstallId.equals(cast.unidInstallId))
				&& Util.compareIgnoreCase(this.oneIdSdkVersion, cast.oneIdSdkVersion);
		
		if(!output) {
			return false;
		}
		
		// Previous ids are equal when both are null or both match
		boolean prevTest = false;
		// The previous IDs match only when both are null, or when this side's equals accepts the
		// other side.
		if(this.prevUnknownId == null) {
			prevTest = (cast.prevUnknownId == null);
		}
		else {
			prevTest = this.prevUnknownId.equals(cast.prevUnknownId) ? true : false;
		}
		
		return prevTest;
	}

	/**
	 * Overload hashcode to call on member object equality functions
	 */
	@Override
	public int hashCode() {

		// This is a plain sum of member hashes, and int addition wraps silently on overflow.
		// deviceDetails is not part of it.
		int sum = (
				hashIgnoreCase(this.unid) +
				hashIgnoreCase(this.swid) +
				hashIgnoreCase(this.anonSwid) +
				hashIgnoreCase(this.vendorId) +
				hashIgnoreCase(this.appName) +
				hashIgnoreCase(this.clientId) +
				(this.isLimitAdTracking ? 1 : 0) +
				(this.isExpiredTtl ? 1 : 0) +
				this.vconsent.getValue() +
				(this.prevUnknownId == null ? 0 : this.prevUnknownId.hashCode()) + 
				(this.connectionType == null ? 0: this.connectionType.hashCode()) +
				(this.unidInstallId == null ? 0: this.unidInstallId.hashCode()) +
				hashIgnoreCase(this.oneIdSdkVersion)
		);

		// Example: with all string fields null, both flags false, vconsent UNKNOWN (2) and no
		// previous ID, sum is 2 and the result is 219.
		int output = 217;
		output = output + sum;
		return output;
	}

	private static int hashIgnoreCase(String s) {
		if(s == null) {
			return 0;
		}
		int h = 0;
		for(int i = 0; i < s.length(); i++) {
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		}
		return h;
	}
	
	/*******************************************************************************************************************
	 * Vendor Consent Protocol Enumeration
	 *******************************************************************************************************************/
	public static enum VConsentState {
		/**
		 * These numbers are the values written under the "vconsent" JSON key and compared in
		 * equals and hashCode.
		 */
		NO_EXPLICIT(0),
		YES_EXPLICIT(1),
		UNKNOWN(2);
		
		private final int vconsent;
		
		private VConsentState(int value) {
			this.vconsent = value;
		}

		public int getValue() {
			return this.vconsent;
		}
		
		/**
		 * Only 0 and 1 map to explicit states. Any other int, such as 2, -1 or 7, yields UNKNOWN.
		 */
		public static VConsentState getState(int i) {

			switch(i) {
			
				case 0 :
					return NO_EXPLICIT;
				
				case 1 :
					return YES_EXPLICIT;

				default :
					return UNKNOWN;
			}
						
		}
	}

}
