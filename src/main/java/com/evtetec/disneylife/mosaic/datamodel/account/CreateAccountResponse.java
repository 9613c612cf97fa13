package com.evtetec.disneylife.mosaic.datamodel.account;

import com.evtetec.horizonhttp.datamodel.BaseTokenModel;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Account-creation response that adds "csg_subscriber_id" and "swid" to the fields inherited from
 * BaseTokenModel. It can be constructed directly, with the TTL, session id and status set through
 * inherited setters, or parsed from JSON with fromJson.
 */
public class CreateAccountResponse extends BaseTokenModel {
    private static final String TAG = CreateAccountResponse.class.getSimpleName();

    @SerializedName("csg_subscriber_id")
    private String csgSubscriberId;

    public String getCsgSubscriberId() {
        return csgSubscriberId;
    }

    public void setCsgSubscriberId(String csgSubscriberId) {
        this.csgSubscriberId = csgSubscriberId;
    }

    @SerializedName("swid")
    private String swid = null;

    /**
     * The parameter order is swid, subscriber id, then session id, which differs from the setter
     * order in the body. Callers must follow the parameter list, because swapping two string
     * arguments would compile silently.
     */
    public CreateAccountResponse(long apiTtl,
                                 String swid,
                                 String csgSubscriberId,
                                 String csgSessionId,
                                 String subscriptionStatus){
        this.setApiTtl(apiTtl);
        this.setSwid(swid);
        this.setCsgSessionId(csgSessionId);
        this.setCsgSubscriberId(csgSubscriberId);
        this.setSubscriptionStatus(subscriptionStatus);
    }
    public String getSwid() {
        return swid;
    }

    public void setSwid(String swid) {
        this.swid = swid;
    }

    public static CreateAccountResponse fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, CreateAccountResponse.class);
    }

    @Override
    public String toString(){
        // Relies on the inherited toJson for the body of the text.
        return TAG + ": " + this.toJson();
    }
}
