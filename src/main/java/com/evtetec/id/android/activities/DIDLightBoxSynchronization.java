package com.evtetec.id.android.activities;

/**
 * Keeps the sign-in page in step with what happened outside it.
 */
public interface DIDLightBoxSynchronization {
    /** The guest signed in natively: the page reloads with the guest. */
    void handleNativeSynchronization();

    /** The guest signed in through a social provider: the page reloads with the guest. */
    void handleSocialSynchronization();

    /** Another screen comes next: the page is hidden behind the progress display. */
    void prepareToDisplayNextPage();
}
