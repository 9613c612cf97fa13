package com.evtetec.id.android;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Hands each result to the SDK's service, as a local broadcast of its result code, and to the
 * session's delegate on the main thread (DIDSessionDelegateManager$1 maps the code to the
 * callback).
 */
public class DIDSessionDelegateManager {

    static final String TAG = DIDSessionDelegateManager.class.getSimpleName();
    static final String ACTION = "com.evtetec.id.android.ACTION";
    static final String RESULT_EXTRA = "com.evtetec.id.android.RESULT";

    private static DIDSessionDelegateManager instance;

    DIDSessionDelegate didSessionDelegate;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DIDSessionDelegateManager() {
    }

    public static synchronized DIDSessionDelegateManager getInstance() {
        if (instance == null) {
            instance = new DIDSessionDelegateManager();
        }
        return instance;
    }

    public void sendResponse(Context context, DIDResponse response) {
        int code = response.getResponseCode();
        DIDLogger.d(TAG, "Result " + code);

        Intent intent = new Intent(ACTION);
        intent.putExtra(RESULT_EXTRA, code);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        final DIDSessionDelegate delegate = didSessionDelegate;
        if (delegate == null) {
            DIDLogger.w(TAG, "No session delegate for result " + code);
            return;
        }
        mainHandler.post(new DIDSessionDelegateManager$1(this, code, response));
    }
}
