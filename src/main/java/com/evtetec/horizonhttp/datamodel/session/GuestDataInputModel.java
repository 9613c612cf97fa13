package com.evtetec.horizonhttp.datamodel.session;

import com.evtetec.horizonhttp.datamodel.BaseModel;

/**
 * Data Model to Mimic the Guest Data Input Object used Within PaymentSessionTokenRequestModel
 */
public class GuestDataInputModel extends BaseModel {

    /**
     * Both values are fixed at construction and the class has no getters, so they are read only
     * through its serialized form.
     */
    private final String guestId;
    private final String sessionToken;

    /**
     * @param guestId      Guest Id
     * @param sessionToken Guest Session Token
     */
    public GuestDataInputModel(String guestId, String sessionToken) {
        this.guestId = guestId;
        this.sessionToken = sessionToken;
    }
}
