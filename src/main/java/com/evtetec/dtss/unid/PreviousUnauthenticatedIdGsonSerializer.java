package com.evtetec.dtss.unid;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Previous UnauthenticatedId GSON Serializer/Deserializer implemented
 * for PreviousUnauthenticatedId on how to serialize/deserialize the object
 * to JSON
 */
class PreviousUnauthenticatedIdGsonSerializer implements JsonSerializer<PreviousUnauthenticatedId>, JsonDeserializer<PreviousUnauthenticatedId> {

    /**
     * Gson invokes this call-back method during serialization when it encounters a field of the
     * specified type which will only represent the changed objects and not the previous values
     *
     * @param prevUnid   the object that needs to be converted to Json.
     * @param type       the actual type (fully genericized version) of the source object.
     * @param jsonResult the serialization context
     * @return A JsonElement object
     */
    @Override
    public JsonElement serialize(PreviousUnauthenticatedId prevUnid, Type type, JsonSerializationContext jsonResult) {
        // Null fields are omitted, so the deserializer reads an absent key back as null
        // ("unchanged").
        final JsonObject json = new JsonObject();

        if (prevUnid.getUnid() != null) {
            json.addProperty("unid", prevUnid.getUnid());
        }

        if (prevUnid.getSwid() != null) {
            json.addProperty("swid", prevUnid.getSwid());
        }

        if (prevUnid.getVendorId() != null) {
            json.addProperty("vendorId", prevUnid.getVendorId());
        }

        if (prevUnid.getVConsent() != null && prevUnid.getVendorId() != null) {
            json.addProperty("vendorId", prevUnid.getVendorId());
        }

        // The key is written only when the value changed, as 1 or 0. On read, the key's mere
        // presence restores isLimitAdTrackingChanged.
        if (prevUnid.getIsLimitAdTrackingChanged()) {
            json.addProperty("limitAdTracking", prevUnid.getLimitAdTracking() ? 1 : 0);
        }

        //if the object is not all null, the vconsent will be set
        if (prevUnid.getUnid() != null || prevUnid.getSwid() != null || prevUnid.getVendorId() != null
                || prevUnid.getVConsent() != UnauthenticatedId.VConsentState.UNKNOWN) {
            // An object whose only change is limit ad tracking with UNKNOWN consent omits
            // vconsent, and it reads back as UNKNOWN.
            json.addProperty("vconsent", prevUnid.getVConsent().getValue());
        }

        return json;
    }

    @Override
    public PreviousUnauthenticatedId deserialize(JsonElement jsonResult, Type type, JsonDeserializationContext context)
            throws JsonParseException {

        // Throws if the root is not a JSON object. fromJson catches this and returns null.
        final JsonObject json = jsonResult.getAsJsonObject();
        String unid = null, swid = null, vendorId = null;
        boolean limitAdTracking = false, limitAdTrackingChanged = false;
        int vconsent;

        // Each missing key stays null, matching the serializer's omission of unchanged fields.
        if (json.has("unid")) {
            unid = json.get("unid").getAsString();
        }
        if (json.has("swid")) {
            swid = json.get("swid").getAsString();
        }
        if (json.has("vendorId")) {
            vendorId = json.get("vendorId").getAsString();
        }
        if (json.has("limitAdTracking")) {
            limitAdTrackingChanged = true;
            limitAdTracking = json.get("limitAdTracking").getAsInt() != 0; //stored as an integer, 1 meaning true
        }
        // A missing key maps to UNKNOWN's value before converting the int back to a state.
        vconsent = json.has("vconsent") ? json.get("vconsent").getAsInt()
                : UnauthenticatedId.VConsentState.UNKNOWN.getValue();

        return new PreviousUnauthenticatedId(limitAdTracking, limitAdTrackingChanged, unid, swid, vendorId,
                UnauthenticatedId.VConsentState.getState(vconsent));
    }
}
