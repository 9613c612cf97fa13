package com.evtetec.id.android.external;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A social sign-in provider: it gets the guest's data from its own SDK and hands it to the
 * callback. Providers are found by class name (DIDExternalFactory); the lifecycle calls come from
 * the activity that hosts the provider's flow.
 */
public abstract class DIDExternal {

    protected Activity activity;
    protected DIDExternalCallback callback;

    public void setContext(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(DIDExternalCallback callback) {
        this.callback = callback;
    }

    /**
     * Checks, and asks for, what the provider needs; false while something is missing.
     */
    public abstract boolean check();

    /**
     * Starts getting the guest's data; the result goes to the callback.
     */
    public abstract void getExternalData();

    public abstract String getExternalSDKVersion();

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
