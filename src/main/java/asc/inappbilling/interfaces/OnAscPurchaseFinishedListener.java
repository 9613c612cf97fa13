/*
 * Listener for a purchase outcome: one method gets a web-service failure, the other the billing
 * result with its purchase.
 */
package asc.inappbilling.interfaces;

import asc.inappbilling.client.IabResult;
import asc.inappbilling.client.Purchase;

import sdk.contentdirect.webservice.util.WebServiceException;

public interface OnAscPurchaseFinishedListener{
    public void onAscPurchaseError(WebServiceException error);
    public void onAscPurchaseFinished(IabResult result, Purchase info);

}
