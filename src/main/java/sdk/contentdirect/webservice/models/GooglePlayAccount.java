package sdk.contentdirect.webservice.models;

/**
 * A Google Play account used as a payment instrument.
 */
public class GooglePlayAccount {

    public String PurchaseToken;
}
