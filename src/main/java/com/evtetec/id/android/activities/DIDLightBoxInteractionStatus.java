package com.evtetec.id.android.activities;

/**
 * State of the sign-in page's web view.
 */
public interface DIDLightBoxInteractionStatus {
    /** True once the page has finished loading. */
    boolean isPageLoaded();
}
