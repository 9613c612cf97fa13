/*
 * Supplies the shared Volley retry policies, built new on each call. The default waits 10 s,
 * retries twice, and each retry raises the timeout by the backoff: 10000, then 21000, then 44100
 * ms.
 */
package com.evtetec.horizonhttp.requests;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;

public class RequestHelper {

    // constants
    public static final float DEFAULT_BACKOFF_MULT = 1.1f;
    public static final int DEFAULT_HTTP_RETRIES = 2;
    public static final int NO_HTTP_RETRIES = 0;
    public static final int DEFAULT_TIMEOUT_MS = 10 * 1000; // milliseconds

    public static RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_HTTP_RETRIES, DEFAULT_BACKOFF_MULT);
    }

    public static RetryPolicy getNoRetryPolicy() {
        return new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, NO_HTTP_RETRIES, DEFAULT_BACKOFF_MULT);
    }

    public static RetryPolicy getCsgRetryPolicy() {
        // Six times the default timeout, 60000 ms, with no retries.
        return new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS * 6, NO_HTTP_RETRIES, DEFAULT_BACKOFF_MULT);
    }

}
