/*
 * Holds a session response that Gson fills from the JSON keys subscriber_id and session_id, on top
 * of the shared base response fields. If a key is missing, the subscriber id stays 0 and the
 * session id stays null.
 */
package com.evtetec.horizonhttp.datamodel.session;

import com.evtetec.horizonhttp.BaseResponseModel;
import com.google.gson.annotations.SerializedName;

public class CsgSessionModel extends BaseResponseModel{

    @SerializedName("subscriber_id")
    private int csgSubscriberId;
    @SerializedName("session_id")
    private String csgSessionId;

    /**
     *
     * @return Returns the CSG Session ID
     */
    public String getCsgSessionId() {
        return csgSessionId;
    }

    public void setCsgSessionId(String csgSessionId) {
        this.csgSessionId = csgSessionId;
    }

    /**
     *
     * @return Returns the CSG Subscriber ID
     */
    public int getCsgSubscriberId() {
        return csgSubscriberId;
    }

    public void setCsgSubscriberId(int csgSubscriberId) {
        this.csgSubscriberId = csgSubscriberId;
    }
}
