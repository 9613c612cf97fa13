/*
 * Collects event maps, stamps them with shared device and client fields, and delivers them one by
 * one over HTTPS from a background worker. Callers hand events to a single-thread executor, which
 * turns each into JSON, appends it to a persistent circular queue and, when the network is up,
 * starts or wakes the worker. The worker peeks at the head of the queue, lets the logger strategy
 * build the request, sends it, and reports only success or unrecoverable failures back to the
 * queue. mLock guards mThread and mInternetIsReachable and is also the monitor the worker waits
 * on, notified by new events and connectivity broadcasts.
 */
package com.evtetec.id.android.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.VisibleForTesting;

import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.DIDSessionConfig;
import com.evtetec.id.android.DIDWebUtils;
import com.evtetec.id.android.processor.DIDInternalElement;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

class DIDRemoteLogger implements DIDEventParams {

    private static final boolean INSIGHTS_DIRECT_LOGGING = false;
    private static final String TAG = DIDRemoteLogger.class.getSimpleName();
    private static final String APP_ID = "DTSS-DISNEYID-UI";

    private static final String REMOTE_LOGGING_THREAD_NAME = "RemoteLoggingThread";

    /**
     * Volatile so the unlocked first check in getInstance sees a fully constructed instance.
     */
    private static volatile DIDRemoteLogger sInstance;
    private static final Object mLock = new Object();

    /**
     * Pacing of the worker loop: a short pause after a delivered event, and a one-minute pause
     * after any failed attempt or idle wait.
     */
    private static final long DELAY_AFTER_SUCCESSFUL_LOG_ATTEMPT = TimeUnit.SECONDS.toMillis(2);
    private static final long TIME_TO_WAIT_AFTER_FAILURE = TimeUnit.MINUTES.toMillis(1); // 1 minute

    /**
     * Written by the constructor, the broadcast receiver and the worker; the worker reads it under
     * mLock.
     */
    private boolean mInternetIsReachable;
    private final Reachability mReachability = new Reachability();
    private ConnectivityManager connectivityManager;
    private Thread mThread;

    private DIDCircularLoggingRequestQueue requestQueue;
    private final Map<String, Object> baseParameters = new HashMap<>();
    private DIDLoggerStrategy loggerStrategy;

    /**
     * One thread, so events are converted and queued in the order they were submitted, and off the
     * caller's thread.
     */
    private ExecutorService serialExecutor = Executors.newFixedThreadPool(1);

    @DIDInternalElement
    public static DIDRemoteLogger getInstance(Context context) {
        if (sInstance == null) {
            synchronized (mLock) {
                if (sInstance == null) {
                    sInstance = new DIDRemoteLogger(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    @VisibleForTesting
    DIDRemoteLogger(Context context) {
        String env = DIDSessionConfig.getEnv();
        if (env != null) {
            env = env.toUpperCase(Locale.US);
        }
        initBaseParams();
        loggerStrategy = DIDLoggerStrategyFactory.getLoggerStrategy("log.go.com");
        requestQueue = new DIDCircularLoggingRequestQueue(context, "log_go_logging_event");
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registering for connectivity changes lets onReceive start the worker once a network
        // appears for events queued while offline.
        mReachability.register(context, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mInternetIsReachable = mReachability.isConnected();
    }

    private void initBaseParams() {
        // Maps "stg" in any case to "STAGE" and upper-cases other values; with client id "abc" and
        // env "stg", client_id becomes "abc-STAGE", and a null env is formatted as "null".
        String env = DIDSessionConfig.getEnv();
        if (env != null) {
            if ("stg".equalsIgnoreCase(env)) {
                env = "STAGE";
            } else {
                env = env.toUpperCase(Locale.US);
            }
        }

        String clientAndEnv = String.format("%s-%s", DIDSessionConfig.getClientId(), env);
        baseParameters.put("client_id", clientAndEnv);
        baseParameters.put("make_model", parseMakeAndModel());
        baseParameters.put("os", "Android " + Build.VERSION.RELEASE);
        baseParameters.put("sdk_version", "Android " + DIDWebUtils.getVersion());
        baseParameters.put("appid", APP_ID);
    }

    private String parseMakeAndModel() {
        return parseMake() + " " + parseModel();
    }

    private String parseMake() {
        return Build.MANUFACTURER;
    }

    private String parseModel() {
        return Build.MODEL;
    }

    /**
     * Mutates the caller's map: each base parameter overwrites a same-named event key, except
     * appid, which the caller may set itself. A null map is logged and dropped.
     */
    void logTheEvent(Map<String, Object> eventData) {
        if (eventData == null) {
            DIDLogger.e(TAG, "null eventData");
            return;
        }
        for (String key : baseParameters.keySet()) {  // Appending base params
            if (key.equals("appid") && eventData.containsKey(key)) {
                continue;
            }
            eventData.put(key, baseParameters.get(key));
        }

        addEventToQueue(eventData);
    }

    /**
     * Clearing sInstance makes the next getInstance build a fresh logger. After shutdown the
     * executor still runs tasks already submitted but rejects new ones; the interrupt ends the
     * worker at its next check, wait or sleep.
     */
    void terminate(Context context) {
        sInstance = null;
        mReachability.unregister(context);
        serialExecutor.shutdown();
        synchronized (mLock) {
            if (mThread != null) {
                mThread.interrupt();
            }
        }
    }

    @VisibleForTesting
    void addEventToQueue(final Map<String, Object> eventData) {
        serialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject event = new JSONObject(eventData);
                requestQueue.add(event);

                synchronized (mLock) {
                    // if mThread is null, running someone must have finished and returned null.
                    // and only if the network is connected will a new thread will be restarted
                    if (DIDWebUtils.isConnected(connectivityManager)) {
                        if (mThread == null) {
                            mThread = new DIDLoggerThread();
                            mThread.start();
                        }
                        // Wakes the worker if it is waiting on mLock for work or connectivity.
                        mLock.notify();
                    }
                }
            }
        });
    }

    private class DIDLoggerThread extends Thread {

        private DIDLoggerThread() {
            super(REMOTE_LOGGING_THREAD_NAME);
        }

        @Override
        public void run() {
            try {
                // Each pass handles at most one event: the head of the queue.
                while (true) {
                    boolean successfulAttempt = false;
                    JSONObject peek = null;

                    try {
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }

                        synchronized (mLock) {
                            // Waits up to one minute for a notify from addEventToQueue or
                            // onReceive, then checks the network directly. If it is still down or
                            // the queue is still empty the thread exits, and the finally block
                            // lets a later event or broadcast start a new one.
                            if (!mInternetIsReachable || requestQueue.size() == 0) {
                                mLock.wait(TIME_TO_WAIT_AFTER_FAILURE);
                                mInternetIsReachable = mReachability.isConnected();
                                if (!mInternetIsReachable || requestQueue.size() == 0) {
                                    break;
                                }
                            }

                            // Only the peek runs under the lock; the network I/O below runs
                            // outside it, so adds and broadcasts are not blocked while a request
                            // is in flight.
                            peek = requestQueue.peek();
                        }

                        // Nothing sendable at the head of the queue; retry right away
                        if (peek == null || peek.length() == 0) {
                            // The continue skips the sleep at the end of the pass, so the next
                            // head is tried at once.
                            requestQueue.loggingAttemptUnexpectedFailure();
                            continue;
                        }

                        HttpsURLConnection conn = null;
                        try {
                            // The strategy supplies the URL, HTTP method and optional body for
                            // this event.
                            LogRequest logRequest = loggerStrategy.createLogRequest(peek);

                            URL url = new URL(logRequest.url);
                            conn = (HttpsURLConnection) url.openConnection();
                            conn.setRequestMethod(logRequest.method);

                            // Fixed-length streaming sets the content length and must be
                            // configured before connect; without a body the empty array is never
                            // written.
                            byte[] output = new byte[0];
                            if (logRequest.hasOutput()) {
                                output = logRequest.body.getBytes(Charset.forName("UTF-8"));
                                conn.setDoOutput(true);
                                conn.setFixedLengthStreamingMode(output.length);
                            }

                            conn.connect();

                            if (logRequest.hasOutput()) {
                                DataOutputStream os = null;
                                try {
                                    os = new DataOutputStream(conn.getOutputStream());
                                    os.write(output);
                                } finally {
                                    if (os != null) {
                                        os.close();
                                    }
                                }
                            }

                            // Only status 200 counts as delivered; any other code, including other
                            // 2xx, is logged and the same head is retried after the failure delay.
                            int responseCode = conn.getResponseCode();
                            if (responseCode == HttpsURLConnection.HTTP_OK) {
                                requestQueue.loggingAttemptSuccessful();
                                successfulAttempt = true;
                            } else {
                                DIDLogger.w(TAG, "Unable to send log event. status="
                                        + responseCode + " [" + conn.getResponseMessage() + "]");
                            }
                        } catch (ConnectException ce) {
                            synchronized (mLock) {
                                // Marks the network as down so the next pass waits instead of
                                // posting; onReceive or the connectivity check after that wait
                                // sets it back to true.
                                mInternetIsReachable = false;
                            }
                            DIDLogger.logException(TAG, ce);
                        } catch (MalformedURLException mue) {
                            // A bad URL will not improve on retry, so it is reported to the queue
                            // as an unexpected failure.
                            requestQueue.loggingAttemptUnexpectedFailure();
                            DIDLogger.wtf(TAG, "Error parsing URL for log request", mue);
                        } catch (IOException ioe) {
                            // Handles I/O errors other than ConnectException and
                            // MalformedURLException, both IOException subclasses caught above; the
                            // queue is not told, so the head is sent again later.
                            DIDLogger.e(TAG, "Error sending log event", ioe);
                        } finally {
                            if (conn != null) {
                                // Runs for every outcome, releasing the connection whether the
                                // send succeeded or threw.
                                conn.disconnect();
                            }
                        }

                        // An interrupt from terminate during this sleep surfaces as
                        // InterruptedException and ends the loop.
                        Thread.sleep(successfulAttempt ? DELAY_AFTER_SUCCESSFUL_LOG_ATTEMPT : TIME_TO_WAIT_AFTER_FAILURE);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag that throwing InterruptedException cleared.
                        Thread.currentThread().interrupt();
                        break;
                    } catch (Exception e) {
                        // Any other exception, for example from the strategy, ends the thread
                        // instead of repeating the failing pass; the next event or broadcast
                        // starts a new worker.
                        DIDLogger.logException(TAG, e);
                        break;
                    }
                }
            } finally {
                synchronized (mLock) {
                    // Cleared under the lock so addEventToQueue and onReceive see null and start a
                    // replacement thread.
                    mThread = null;
                }
            }
        }
    }

    private class Reachability extends BroadcastReceiver {
        /**
         * Guards against registering twice or unregistering a receiver that was never registered.
         */
        public boolean isRegistered = false;

        public void register(Context context, IntentFilter intentFilter) {
            if (!isRegistered) {
                isRegistered = true;
                context.registerReceiver(this, intentFilter);
            }
        }

        public void unregister(Context context) {
            if (isRegistered) {
                try {
                    context.unregisterReceiver(this);
                } catch (IllegalArgumentException e) {
                    // Thrown when the receiver is not registered with this context; it is logged
                    // and the flag is still reset.
                    DIDLogger.wtf(TAG, "Failed to unregister reachability broadcast receiver.", e);
                }

                isRegistered = false;
            }
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            // Starts or wakes the worker only when the network is up and events are waiting;
            // otherwise it just records the new reachability.
            synchronized (mLock) {
                mInternetIsReachable = isConnected();
                if (mInternetIsReachable && requestQueue.size() > 0) {
                    if (mThread == null) {
                        mThread = new DIDLoggerThread();
                        mThread.start();
                    }
                    mLock.notify();
                }
            }
        }

        public boolean isConnected() {
            // False when there is no connectivity service, no active network, or the active
            // network is not connected.
            if (connectivityManager == null) {
                return false;
            } else {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                return activeNetworkInfo != null && activeNetworkInfo.isConnected();
            }
        }
    }

}
