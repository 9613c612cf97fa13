/*
 * Gson-mapped model that adds a csg_subscriber_id and a swid to whatever BaseTokenModel carries;
 * the fields are plain getter/setter pairs with no checks.
 */
package com.evtetec.horizonhttp.datamodel.account;

import com.evtetec.horizonhttp.datamodel.BaseTokenModel;
import com.google.gson.annotations.SerializedName;

public class CreateAccountModel extends BaseTokenModel {

    @SerializedName("csg_subscriber_id")
    private String csgSubscriberId;

    @SerializedName("swid")
    private String swid;

    public CreateAccountModel() {
        super();
        // Sets swid to null explicitly, so readers must handle a model with no swid until setSwid
        // or parsing fills it.
        this.swid = null;
    }

    public String getCsgSubscriberId() {
        return csgSubscriberId;
    }

    public void setCsgSubscriberId(String csgSubscriberId) {
        this.csgSubscriberId = csgSubscriberId;
    }

    public String getSwid() {
        return swid;
    }

    public void setSwid(String swid) {
        this.swid = swid;
    }
}
