// Stand-in for the Adobe Mobile SDK's Visitor (not served here). The visitor id service is not
// rebuilt: a random id is made once per process and handed out from then on.
package com.adobe.mobile;

import java.util.UUID;

public final class Visitor {

    private static String marketingCloudId;

    private Visitor() {
    }

    public static synchronized String getMarketingCloudId() {
        if (marketingCloudId == null) {
            marketingCloudId = UUID.randomUUID().toString().replace("-", "");
        }
        return marketingCloudId;
    }
}
