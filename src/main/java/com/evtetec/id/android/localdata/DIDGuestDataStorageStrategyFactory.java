package com.evtetec.id.android.localdata;

import android.content.Context;

import com.evtetec.id.android.DIDUtils;

/**
 * Picks the storage: the single sign-on one when an SSO namespace is set, else the default one.
 */
public class DIDGuestDataStorageStrategyFactory {

    public static DIDGuestDataStorageStrategy getGuestDataStorageStrategy(Context context, String ssoNamespace) {
        DIDGuestDataStorageStrategy defaultStrategy = DIDDefaultGuestDataStorageStrategy.getInstance(context.getApplicationContext());
        if (DIDUtils.isNullOrEmpty(ssoNamespace)) {
            return defaultStrategy;
        }
        return DIDSSOGuestDataStorageStrategy.getInstance(context.getApplicationContext(), defaultStrategy);
    }
}
