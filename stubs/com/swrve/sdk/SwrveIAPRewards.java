// Stand-in for the Swrve SDK's SwrveIAPRewards (not served here): the rewards of an in-app
// purchase, passed through to SwrveSDK.iapPlay.
package com.swrve.sdk;

public class SwrveIAPRewards {
}
