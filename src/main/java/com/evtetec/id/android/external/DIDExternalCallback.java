package com.evtetec.id.android.external;

import com.evtetec.id.android.DIDException;

/**
 * Result of a social provider's sign-in.
 */
public interface DIDExternalCallback {
    void onExternalData(DIDExternalData externalData);

    void onCancel();

    void onError(DIDException error);
}
