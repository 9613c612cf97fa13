/*
 * Converts an UnauthenticatedId to and from one flat JSON object for Gson, and the class registers
 * it on its shared GsonBuilder. Serialization writes the app and client fields, flags as 0/1
 * integers and the consent code. Null ids are left out, and the device detail fields sit at the
 * top level beside the id fields. Any previous id is nested under its own key. Deserialization
 * reads those keys back, builds the object through the all-arguments constructor, then applies the
 * fields that constructor resets, and parses the nested previous id separately.
 */
package com.evtetec.dtss.unid;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

class UnauthenticatedIdGsonSerializer implements JsonSerializer<UnauthenticatedId>, JsonDeserializer<UnauthenticatedId> {
	
	// JSON object property names
	public static final String JSON_COUNTRY = "langCountry";
	public static final String JSON_APP = "app";
	public static final String JSON_CLIENT_ID = "clientId";
	public static final String JSON_DEBUG = "debug";
	public static final String JSON_EXPIRED = "expiredTTL";
	/**
	 * Holds the device details id, not the UNID, which goes under unid.
	 */
	public static final String JSON_ID = "id";
	public static final String JSON_PREVIOUS = "previous";
	public static final String JSON_SWID = "swid";
	public static final String JSON_ANON_SWID = "anon";
	public static final String JSON_VENDOR_ID = "vendorId";
	public static final String JSON_UNID = "unid";
	public static final String JSON_UNID_INSTALL_ID = "unidInstallId";
	public static final String JSON_LIMIT_AD = "limitAdTracking";
	public static final String JSON_VCONSENT = "vconsent";
	public static final String JSON_CONNECTION_TYPE = "connectionType";
	public static final String JSON_ONEID_SDK_VERSION = "oneIdSdkVersion";
	
	// <DeviceDetails> base fields
	public static final String JSON_SDK = "sdk";
	public static final String JSON_BLOADER = "bootloader";
	public static final String JSON_DISPLAY = "display";
	public static final String JSON_HW = "hardware";
	public static final String JSON_HOST = "host";
	public static final String JSON_MFTR = "manufacturer";
	public static final String JSON_PRODUCT = "product";
	public static final String JSON_SERIAL = "serial";
	
	@Override
	public JsonElement serialize(UnauthenticatedId src, Type typeOfSrc, JsonSerializationContext context) {
		
		JsonObject json = new JsonObject();
		
		json.addProperty(JSON_APP, src.getAppName());
		json.addProperty(JSON_CLIENT_ID, src.getClientId());
		json.addProperty(JSON_COUNTRY, Util.getLanguageCountry());
		// Booleans travel as 1 or 0 rather than JSON true or false, and deserialize treats any
		// nonzero value as true.
		json.addProperty(JSON_LIMIT_AD, (src.getIsLimitAdTracking() == true ? 1 : 0));
		json.addProperty(JSON_DEBUG, src.getIsDebug() == true ? 1 : 0);
		json.addProperty(JSON_EXPIRED, src.getIsExpiredTtl() == true ? 1 : 0);
		// Consent is stored as its int code: NO_EXPLICIT 0, YES_EXPLICIT 1, UNKNOWN 2.
		json.addProperty(JSON_VCONSENT, src.getVConsent().getValue());

		// Core ID types
		if(src.getUnid() != null) {
			// Null ids are omitted entirely, so on reading, the has() checks turn them back into
			// null.
			json.addProperty(JSON_UNID, src.getUnid());
		}
		if(src.getSwid() != null) {
			json.addProperty(JSON_SWID, src.getSwid());
		}
		if(src.getAnonSwid() != null) {
			json.addProperty(JSON_ANON_SWID, src.getAnonSwid());
		}
		if(src.getVendorId() != null) {
			json.addProperty(JSON_VENDOR_ID, src.getVendorId());
		}

		// addProperty with a null String stores JSON null, and Gson drops null members when
		// writing unless serializeNulls is set, which the shared builder does not set.
		json.addProperty(JSON_CONNECTION_TYPE, src.getConnectionType());
		json.addProperty(JSON_UNID_INSTALL_ID, src.getUnidInstallId());

		// Device details
		json.addProperty(JSON_SDK, src.getDeviceDetails().getSdkInt());
		// Device fields are flattened into the same object instead of being nested, so their keys
		// must not clash with the id keys above.
		json.addProperty(JSON_BLOADER, src.getDeviceDetails().getBootLoader());
		json.addProperty(JSON_DISPLAY, src.getDeviceDetails().getDisplay());
		json.addProperty(JSON_HW, src.getDeviceDetails().getHardware());
		json.addProperty(JSON_HOST, src.getDeviceDetails().getHost());
		json.addProperty(JSON_ID, src.getDeviceDetails().getId());
		json.addProperty(JSON_MFTR, src.getDeviceDetails().getManufacturer());
		json.addProperty(JSON_PRODUCT, src.getDeviceDetails().getProduct());
		if(src.getDeviceDetails() != null) {
			json.addProperty(JSON_SERIAL, src.getDeviceDetails().getSerial());
		}

		// Our previous instance (if it exists)
		if(src.getPrevUnknownId() != null) {
			// The previous id is turned into a tree with its own builder and nested as an object
			// under previous.
			json.add(JSON_PREVIOUS, PreviousUnauthenticatedId.GSON_BUILDER.create().toJsonTree(src.getPrevUnknownId()));
		}
		if(src.getOneIdSdkVersion() != null) {
			json.addProperty(JSON_ONEID_SDK_VERSION, src.getOneIdSdkVersion());
		}
		
		return json;
	}

	@Override
	public UnauthenticatedId deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		
		// Throws IllegalStateException if the input is not a JSON object, and
		// UnauthenticatedId.fromJson catches that and returns null.
		JsonObject jsonObj = json.getAsJsonObject();
		
		// Core values
		String app = jsonObj.get(JSON_APP).getAsString();
		// app, clientId, expiredTTL and the device fields are read without has() checks, so a
		// missing key throws here, while the other keys fall back to null, UNKNOWN or false.
		String clientId = jsonObj.get(JSON_CLIENT_ID).getAsString();
		String unid = jsonObj.has(JSON_UNID) ? jsonObj.get(JSON_UNID).getAsString() : null;
		String swid = jsonObj.has(JSON_SWID) ? jsonObj.get(JSON_SWID).getAsString() : null;
		String anonSwid = jsonObj.has(JSON_ANON_SWID) ? jsonObj.get(JSON_ANON_SWID).getAsString() : null;
		String vendorId = jsonObj.has(JSON_VENDOR_ID) ? jsonObj.get(JSON_VENDOR_ID).getAsString() : null;
		// For example, vconsent 1 maps to YES_EXPLICIT, and an out-of-range code such as 7 becomes
		// UNKNOWN through getState.
		int vconsent = jsonObj.has(JSON_VCONSENT) ? jsonObj.get(JSON_VCONSENT).getAsInt() : UnauthenticatedId.VConsentState.UNKNOWN.getValue();
		boolean limit = jsonObj.has(JSON_LIMIT_AD) ? (jsonObj.get(JSON_LIMIT_AD).getAsInt() == 0 ? false : true) : false;
		boolean expired = jsonObj.get(JSON_EXPIRED).getAsInt() == 0 ? false : true;
		String serial = jsonObj.has(JSON_SERIAL) ? jsonObj.get(JSON_SERIAL).getAsString() : null;
		String connectionType = jsonObj.has(JSON_CONNECTION_TYPE) ? jsonObj.get(JSON_CONNECTION_TYPE).getAsString() : null;
		String unidInstallId = jsonObj.has(JSON_UNID_INSTALL_ID) ? jsonObj.get(JSON_UNID_INSTALL_ID).getAsString() : null;
		String oneIdSdkVersion = jsonObj.has(JSON_ONEID_SDK_VERSION) ? jsonObj.get(JSON_ONEID_SDK_VERSION).getAsString() : null;
		
		// Device details
		DeviceDetails details = new DeviceDetails();
		details.setSdkInt(jsonObj.get(JSON_SDK).getAsInt());
		details.setBootLoader(jsonObj.get(JSON_BLOADER).getAsString());
		details.setDisplay(jsonObj.get(JSON_DISPLAY).getAsString());
		details.setHardware(jsonObj.get(JSON_HW).getAsString());
		details.setHost(jsonObj.get(JSON_HOST).getAsString());
		details.setId(jsonObj.get(JSON_ID).getAsString());
		details.setManufacturer(jsonObj.get(JSON_MFTR).getAsString());
		details.setProduct(jsonObj.get(JSON_PRODUCT).getAsString());
		// Serial is optional here, unlike the other device fields.
		details.setSerial(serial);

		// Build up our object
		UnauthenticatedId obj = 
				new UnauthenticatedId(
					clientId, 
					unid, 
					swid,
					vendorId,
					UnauthenticatedId.VConsentState.getState(vconsent), 
					app,
					unidInstallId,
					connectionType,
					oneIdSdkVersion);
		// The constructor resets these fields to null, false and a fresh DeviceDetails, so they
		// must be set after construction. The debug key is never read back, so the debug flag
		// comes from the debugger state at construction.
		obj.setAnonSwid(anonSwid);
		obj.setIsLimitAdTracking(limit);
		obj.setIsExpiredTtl(expired);
		obj.setDeviceDetails(details);

		// Read our previous object
		JsonElement prev = json.getAsJsonObject().get(JSON_PREVIOUS);
		PreviousUnauthenticatedId prevId = null;
		if(prev != null) {
			// The nested tree is turned back into text and parsed by
			// PreviousUnauthenticatedId.fromJson.
			prevId = PreviousUnauthenticatedId.fromJson(prev.toString());
		}
		
		obj.setPreviousUnknownId(prevId);
		
		return obj;
	}

}
