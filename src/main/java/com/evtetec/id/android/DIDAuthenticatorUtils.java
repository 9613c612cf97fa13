package com.evtetec.id.android;

import com.evtetec.id.android.localdata.DIDLocalData;

/**
 * Local data recorded when the guest authenticates: the time of the authentication, which the
 * storage reports as the trust state.
 */
public class DIDAuthenticatorUtils {

    private static final String TRUST_STATE_DATA_KEY = "ts";

    public static DIDLocalData createAuthenticatorData() {
        DIDLocalData data = new DIDLocalData();
        data.setData(DIDSessionConfig.getClientId() + "." + TRUST_STATE_DATA_KEY, DIDUtils.toISO8601Time(System.currentTimeMillis()));
        return data;
    }
}
