/*
 * Keeps single sign-on properties as the user data of a system account, named by the properties'
 * swid, whose type is a fixed prefix plus a namespace. The constructor takes the type from the
 * session configuration's namespace. write then clears that type, switches to the namespace in the
 * properties, clears again and adds one account. purge removes every account of the current type.
 * A SecurityException from the account manager is logged and never rethrown.
 */
package com.evtetec.id.android.localdata.sso;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.DIDSessionConfig;

/**
 * Single sign-on storage in the system's accounts: one account per namespace, named by the guest's
 * SWID, holding the shared properties as user data.
 */
public class DIDAccountManagerBasedSSOStorage implements DIDSSOStorage {

    private static final String TAG = DIDAccountManagerBasedSSOStorage.class.getSimpleName();
    private static final String ACCOUNT_TYPE_PREFIX = "com.evtetec.id.android.sso.";

    private final AccountManager accountManager;
    /**
     * Not final, because write switches it, so later purges act on the last written namespace.
     */
    private String accountType;

    public DIDAccountManagerBasedSSOStorage(Context context) {
        accountManager = AccountManager.get(context);
        accountType = ACCOUNT_TYPE_PREFIX + DIDSessionConfig.getSSONamespace();
    }

    @Override
    public void write(DIDSSOProperties properties) {
        // Clears the namespace in use before the switch, so a namespace change leaves no stale
        // account behind.
        purge();
        accountType = ACCOUNT_TYPE_PREFIX + properties.ssoNamespace;
        // Clears the new namespace as well, since addAccountExplicitly does not add an account
        // that already exists.
        purge();
        Bundle userData = new Bundle();
        userData.putString("refreshToken", properties.refreshToken);
        // User data holds only strings, so the longs are stored as decimal text: 3600 becomes
        // "3600".
        userData.putString("refreshTokenExpires", String.valueOf(properties.refreshTokenExpires));
        userData.putString("initialGrantTime", String.valueOf(properties.initialGrantTime));
        userData.putString("ssoAppPackageName", properties.ssoAppPackageName);
        userData.putString("userData", properties.userData);
        try {
            // No password is set; everything the account carries is in userData.
            accountManager.addAccountExplicitly(new Account(properties.swid, accountType), null, userData);
        } catch (SecurityException e) {
            DIDLogger.logException(TAG, e);
        }
    }

    @Override
    public void purge() {
        try {
            for (Account account : accountManager.getAccountsByType(accountType)) {
                accountManager.removeAccountExplicitly(account);
            }
        } catch (SecurityException e) {
            DIDLogger.logException(TAG, e);
        }
    }
}
