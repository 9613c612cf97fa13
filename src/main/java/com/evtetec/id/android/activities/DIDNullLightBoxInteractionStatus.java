package com.evtetec.id.android.activities;

/**
 * Status while no sign-in page exists.
 */
public class DIDNullLightBoxInteractionStatus implements DIDLightBoxInteractionStatus {
    @Override
    public boolean isPageLoaded() {
        return false;
    }
}
