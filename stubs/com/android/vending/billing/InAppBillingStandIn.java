// Stand-in for the Play Store's in-app billing service, which is not rebuilt here. It reports
// billing as supported and takes no payment: every purchase ends unpaid (the user-cancelled answer,
// with no purchase data).
package com.android.vending.billing;

public class InAppBillingStandIn {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    public int isBillingSupported(String packageName, String itemType) {
        return RESULT_OK;
    }

    public int purchase(String packageName, String sku, String itemType, String developerPayload) {
        return RESULT_USER_CANCELED;
    }
}
