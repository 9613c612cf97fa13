package com.cd.sdk.lib.models.requests;

import android.content.Context;

/**
 * Base of the SDK's requests; those that do their work through Android carry its context.
 */
public abstract class RequestBase {
    public transient Context context;

    protected RequestBase() {
    }

    protected RequestBase(Context context) {
        this.context = context;
    }
}
