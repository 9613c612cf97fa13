package sdk.contentdirect.webservice.models;

import java.util.Date;

/**
 * A policy of a purchased product: which action it covers and until when.
 */
public class PurchasedProductPolicy {

    public Integer ActionCode;
    public Date ExpirationDate;
    public Integer AccessRequestsRemaining;
}
