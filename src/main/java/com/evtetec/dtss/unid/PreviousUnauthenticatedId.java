package com.evtetec.dtss.unid;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Previous UnauthenticatedId for use in the UNID web service call,
 * used to determine when the UnauthenticatedId contains properties
 * that have changed that are different since the last UnauthenticatedId
 * was created when calling the web service. No reinterpretation of null
 * and VConsentState unknown values for diff
 */
public class PreviousUnauthenticatedId {
    private static final String TAG = "PrevUnauthenticatedId";
    /**
     * Each field holds a value only when it changed. Null strings and VConsentState UNKNOWN mean
     * "not changed", which is why the no-arg constructor starts from exactly these values.
     */
    private String unid;
    private String swid;
    private String vendorId;
    private UnauthenticatedId.VConsentState vconsent;
    private boolean isLimitAdTracking;
    /**
     * isLimitAdTracking only carries meaning while isLimitAdTrackingChanged is true. equals
     * ignores it otherwise, and the serializer writes the limitAdTracking key only when the flag
     * is set.
     */
    private boolean isLimitAdTrackingChanged;

    /**
     * Static GsonBuilder instance that any call to {@see create()} is synchronized
     * and the returned GSON creator instance is thread-safe from the GSON builder instance
     */
    static final GsonBuilder GSON_BUILDER = new GsonBuilder();

    static {
        // Every Gson created from this builder uses the custom adapter, so only changed fields are
        // written instead of all fields by reflection.
        GSON_BUILDER.registerTypeAdapter(PreviousUnauthenticatedId.class, new PreviousUnauthenticatedIdGsonSerializer());
        GSON_BUILDER.setPrettyPrinting();
        GSON_BUILDER.setVersion(1.4);
    }

    /**
     * Create Previous UnauthenticatedId construct
     */
    PreviousUnauthenticatedId() {
        // The "nothing changed" baseline that diffUnknown fills in field by field.
        isLimitAdTracking = false;
        unid = null;
        swid = null;
        vendorId = null;
        isLimitAdTrackingChanged = false;
        vconsent = UnauthenticatedId.VConsentState.UNKNOWN;
    }

    /**
     * Create Previous UnauthenticatedId construct
     *
     * @param isLimitAdTracking        has user opted-in or opted-out of AAID value?
     * @param isLimitAdTrackingChanged has the limit advertising tracking property changed?
     * @param unid                     USER_NETWORK_ID
     * @param swid                     current SWID value
     */
    PreviousUnauthenticatedId(boolean isLimitAdTracking, boolean isLimitAdTrackingChanged, String unid, String swid) {
        // Passing null vendorId and UNKNOWN vconsent marks both as unchanged.
        this(isLimitAdTracking, isLimitAdTrackingChanged, unid, swid, null, UnauthenticatedId.VConsentState.UNKNOWN);
    }

    /**
     * Create Previous UnauthenticatedId construct
     *
     * @param isLimitAdTracking        has user opted-in or opted-out of AAID value?
     * @param isLimitAdTrackingChanged has the limit advertising tracking property changed?
     * @param unid                     USER_NETWORK_ID
     * @param swid                     current SWID value
     * @param vendorId                 current Android ANDROID_ID string value
     */
    PreviousUnauthenticatedId(boolean isLimitAdTracking, boolean isLimitAdTrackingChanged, String unid, String swid, String vendorId) {
        this(isLimitAdTracking, isLimitAdTrackingChanged, unid, swid, vendorId, UnauthenticatedId.VConsentState.UNKNOWN);
    }

    /**
     * Create Previous UnauthenticatedId construct
     *
     * @param isLimitAdTracking        has user opted-in or opted-out of AAID value?
     * @param isLimitAdTrackingChanged has the limit advertising tracking property changed?
     * @param unid                     USER_NETWORK_ID
     * @param swid                     current SWID value
     * @param vconsent                 current VConsent State
     */
    PreviousUnauthenticatedId(boolean isLimitAdTracking, boolean isLimitAdTrackingChanged, String unid, String swid, UnauthenticatedId.VConsentState vconsent) {
        this(isLimitAdTracking, isLimitAdTrackingChanged, unid, swid, null, vconsent);
    }

    /**
     * Create Previous UnauthenticatedId construct
     *
     * @param isLimitAdTracking        has user opted-in or opted-out of AAID value?
     * @param isLimitAdTrackingChanged has the limit advertising tracking property changed?
     * @param unid                     USER_NETWORK_ID
     * @param swid                     current SWID value
     * @param vendorId                 current Android ANDROID_ID string value
     * @param vconsent                 current VConsent State
     */
    PreviousUnauthenticatedId(boolean isLimitAdTracking, boolean isLimitAdTrackingChanged, String unid, String swid, String vendorId, UnauthenticatedId.VConsentState vconsent) {
        // vconsent is stored as given. toString, equals and hashCode dereference it, so callers
        // must not pass null.
        this.unid = unid;
        this.swid = swid;
        this.vendorId = vendorId;
        this.isLimitAdTracking = isLimitAdTracking;
        this.isLimitAdTrackingChanged = isLimitAdTrackingChanged;
        this.vconsent = vconsent;
    }

    /**
     * Differences of UnauthenticatedId pass which contain the latest values
     * and the isLimitAdTracking, unid or swid differ. If isLimitAdTracking
     * changes, PreviousUnauthenticatedId.isLimitAdTrackingChanged is set to true.
     *
     * @param lastUnidObj is the unauthenticated id last pass in
     * @param currentUnidObj is the unauthenticated id current values pass in
     * @return PreviousUnauthenticatedId null if no differences except the
     * UnauthenticatedId.ttlsUnid value otherwise the property(s) that
     * represent the differences reflect the currentUnidObj property values
     */
    static PreviousUnauthenticatedId diffUnknown(UnauthenticatedId lastUnidObj, UnauthenticatedId currentUnidObj) {
        // Returns null when either side is null or the two are equal. Otherwise it returns an
        // object that may still have no field set, for example when the only difference is one
        // this method ignores.
        if (lastUnidObj != null && currentUnidObj != null && !lastUnidObj.equals(currentUnidObj)) {
            PreviousUnauthenticatedId prevUnid = new PreviousUnauthenticatedId();

            //unid
            if (!Util.compareIgnoreCase(lastUnidObj.getUnid(), currentUnidObj.getUnid()) && !TextUtils.isEmpty(currentUnidObj.getUnid())) {
                prevUnid.setUnid(currentUnidObj.getUnid());
            }

            //swid
            if (!Util.compareIgnoreCase(lastUnidObj.getSwid(), currentUnidObj.getSwid()) && !TextUtils.isEmpty(currentUnidObj.getSwid())) {
                prevUnid.setSwid(currentUnidObj.getSwid());
            }

            //vendorId
            if (!Util.compareIgnoreCase(lastUnidObj.getVendorId(), currentUnidObj.getVendorId()) && !TextUtils.isEmpty(currentUnidObj.getVendorId())) {
                prevUnid.setVendorId(currentUnidObj.getVendorId());
            }

            //limitAdTracking
            if (lastUnidObj.getIsLimitAdTracking() != currentUnidObj.getIsLimitAdTracking()) {
                prevUnid.setLimitAdTracking(currentUnidObj.getIsLimitAdTracking());
                // Assigned directly because setLimitAdTracking compares against this object's
                // default false. For a change to false, setLimitAdTracking(false) would compute
                // "not changed", so this line forces the flag to true in both directions.
                prevUnid.isLimitAdTrackingChanged = true;
            }

            //vconsent
            if (lastUnidObj.getVConsent().getValue() != currentUnidObj.getVConsent().getValue()) {
                prevUnid.setVConsent(currentUnidObj.getVConsent());
            }

            return prevUnid;
        }
        return null;
    }

    void setLimitAdTracking(boolean isLimitAdTracking) {
        // The flag compares against the value this object already holds, not against an
        // UnauthenticatedId, so it must be computed before the assignment below.
        this.isLimitAdTrackingChanged = this.isLimitAdTracking != isLimitAdTracking; //determine changed before changing
        this.isLimitAdTracking = isLimitAdTracking;
    }

    /**
     * Method returns boolean of the last Limit Ad Tracking property state
     * value
     *
     * @return previous limit ad tracking state true or false
     * @see {@link #getIsLimitAdTrackingChanged()} indicates that this value changed
     */
    public boolean getLimitAdTracking() {
        return isLimitAdTracking;
    }

    /**
     * Method returns boolean value that indicates the isLimitAdTracking internal
     * flag property value changed in comparison to the previous
     * UnauthenticatedId value
     *
     * @return has property changed?
     */
    public boolean getIsLimitAdTrackingChanged() {
        return isLimitAdTrackingChanged;
    }

    void setSwid(String swid) {
        this.swid = swid;
    }

    /**
     * Returns previous SWID value if changed, if not the method
     * returns null
     *
     * @return last swid value or null
     */
    public String getSwid() {
        return this.swid;
    }

    void setUnid(String unid) {
        this.unid = unid;
    }

    /**
     * Returns previous UNID value if changed, if not the method
     * returns null
     *
     * @return last unid value or null
     */
    public String getUnid() {
        return this.unid;
    }

    void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    /**
     * Returns previous Vendor Id value if changed, if not the method
     * returns null
     *
     * @return last vendor id value or null
     */
    public String getVendorId() {
        return this.vendorId;
    }

    void setVConsent(UnauthenticatedId.VConsentState state) {
        this.vconsent = state;
    }

    /**
     * Returns previous VConsent State value if changed, if not the method
     * returns UNKNOWN
     *
     * @return last vconsent state value
     */
    public UnauthenticatedId.VConsentState getVConsent() {
        return this.vconsent;
    }

    /**
     * Gson serialized JSON of this PreviousUnauthenticatedId
     *
     * @return JSON string serialized of this object via Gson
     */
    String toJson() {
        // A new Gson is created for each call, so output always uses the registered adapter,
        // pretty printing and version setting.
        return GSON_BUILDER //complies with class thread-safety if this instance is not changed anywhere
                .create()
                .toJson(this); //serialize this instance with correct adapter set
    }

    /**
     * Deserialize PreviousUnauthenticatedId JSON String to PreviousUnauthenticatedId object via GSON.
     * If JSON is null, empty or invalid JSON, null is returned
     *
     * @param jsonObj JSON String serialized that will be deserialized to PreviousUnauthenticatedId object
     * @return PreviousUnauthenticatedId from a JSON string or NULL if GSON exception raised or invalid JSON.
     */
    static PreviousUnauthenticatedId fromJson(String jsonObj) {
        // An empty JSON object, even with whitespace, is treated like no payload and yields null
        // rather than an object with default fields.
        if (!TextUtils.isEmpty(jsonObj) && !Util.trimAll(jsonObj).equals("{}")) {
            Gson jsonBuilder = GSON_BUILDER //complies with class thread-safety if this instance is not changed anywhere
                    .create();
            try {
                // Any exception from parsing or from the adapter, such as a non-object root, is
                // logged and turned into a null return.
                return jsonBuilder.fromJson(jsonObj, PreviousUnauthenticatedId.class); //parse JSON object UNID with correct adapter set
            } catch (Exception e) {
                Log.e(TAG, "Failed to deserialize PreviousUnauthenticatedId JSON[ " + jsonObj + "] via GSON error", e);
            }
        }
        return null;
    }

    /**
     * Assembles PreviousUnauthenticatedId as a String, includes
     * all of the object's properties separated by newline
     *
     * @return String of this object
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("UNID: ").append(this.unid).append("\n");
        sb.append("SWID: ").append(this.swid).append("\n");
        sb.append("VendorId: ").append(this.vendorId).append("\n");
        sb.append("VConsent: ").append(this.vconsent.name()).append("\n");
        // Limit ad tracking is printed as 1/0, the same encoding the serializer writes.
        sb.append("LimitAdTracking: ").append(this.isLimitAdTracking ? 1 : 0).append("\n");
        sb.append("LimitAdTracking Changed: ").append(this.isLimitAdTrackingChanged);

        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PreviousUnauthenticatedId)) {
            return false;
        }
        if (o == this) {
            return true;
        }

        final PreviousUnauthenticatedId prevUnid = (PreviousUnauthenticatedId) o;

        // Strings match ignoring case, and vconsent matches by numeric value. isLimitAdTracking is
        // compared only when the changed flag is set, so two unchanged objects with true and false
        // values are equal.
        return Util.compareIgnoreCase(this.unid, prevUnid.unid) &&
                Util.compareIgnoreCase(this.swid, prevUnid.swid) &&
                Util.compareIgnoreCase(this.vendorId, prevUnid.vendorId) && this.vconsent.getValue() == prevUnid.vconsent.getValue() &&
                this.isLimitAdTrackingChanged == prevUnid.isLimitAdTrackingChanged && (!this.isLimitAdTrackingChanged || this.isLimitAdTracking == prevUnid.isLimitAdTracking);
    }

    @Override
    public int hashCode() {
        // Field hashes are added to 217. Addition ignores field order, and int overflow wraps
        // silently.
        int result = 217;

        int unid = this.unid == null ? 0 : this.unid.toLowerCase(Locale.ROOT).hashCode();
        int swid = this.swid == null ? 0 : this.swid.toLowerCase(Locale.ROOT).hashCode();
        int vendorId = this.vendorId == null ? 0 : this.vendorId.toLowerCase(Locale.ROOT).hashCode();

        result = result +
                unid +
                swid +
                vendorId +
                (this.isLimitAdTrackingChanged && this.isLimitAdTracking ? 1 : 0) +
                (this.isLimitAdTrackingChanged ? 1 : 0) +
                this.vconsent.getValue();

        return result;
    }
}
