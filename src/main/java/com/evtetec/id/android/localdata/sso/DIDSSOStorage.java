package com.evtetec.id.android.localdata.sso;

/**
 * Storage shared by the apps of one single sign-on namespace.
 */
public interface DIDSSOStorage {
    void write(DIDSSOProperties properties);

    void purge();
}
