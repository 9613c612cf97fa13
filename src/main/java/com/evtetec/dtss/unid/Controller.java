package com.evtetec.dtss.unid;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.android.volley.VolleyError;
import com.evtetec.id.android.siteconfigandl10nprovider.SiteConfigAndL10nProvider;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class Controller implements com.evtetec.dtss.unid.Listener {

  private static final String TAG = Controller.class.getSimpleName();
  private static final long UNID_ASYNC_TIMEOUT = 3L;
  private static final String DEFAULT_LANGUAGE_CODE = "en-US";
  private static final String GUEST_SWID_KEY = "swid";
  private static final String GUEST_PROFILE_KEY = "profile";
  private static final String GUEST_AGE_BAND_KEY = "ageBand";
  private static final String AGE_BAND_CHILD = "CHILD";
  private static final String UNID_MASTER_SWITCH_KEY = "enabled";
  private static final String UNID_CLASSIFICATION_KEY = "siteClassification";
  private static final String UNID_CONFIG_KEY_PATH = "data.clientInfo.unid";
  @NonNull
  private String clientId;
  @NonNull
  private String environment;
  @Nullable
  private Session session;
  @Nullable
  private Listener listener;
  /**
   * All config fetches, guest handling and reason lookups run on this single thread, in the order
   * they were submitted. A setGuest task therefore sees the config from any fetch queued before
   * it.
   */
  private ExecutorService serialExecutor = Executors.newSingleThreadExecutor();
  @NonNull
  private String languageCode = DEFAULT_LANGUAGE_CODE;
  @Nullable
  private String ageBand;
  private Classification classification = Classification.UNKNOWN;
  private boolean isEnabled = false;
  @NonNull
  private Reason unidReason = Reason.DISABLED;

  public Controller(final @NonNull String clientId,
                    final @NonNull String environment,
                    final @Nullable String languageCode,
                    final @NonNull Context context,
                    final @Nullable Listener listener) {
    this.clientId = clientId;
    this.environment = environment;
    if (languageCode != null) {
      this.languageCode = languageCode;
    }

    this.listener = listener;
    // Only this first fetch passes true, so onInit is reported once per Controller. Refetches from
    // setGuest never call it.
    fetchConfig(context, true);
  }

  public Controller(final @NonNull String clientId,
                    final @NonNull String environment,
                    final @NonNull Context context) {
    this(clientId, environment, DEFAULT_LANGUAGE_CODE, context);
  }

  public Controller(final @NonNull String clientId,
                    final @NonNull String environment,
                    final @NonNull Context context,
                    final @Nullable Listener listener) {
    this(clientId, environment, DEFAULT_LANGUAGE_CODE, context, listener);
  }

  public Controller(final @NonNull String clientId,
                    final @NonNull String environment,
                    final @Nullable String languageCode,
                    final @NonNull Context context) {
    this(clientId, environment, languageCode, context, null);
  }

  /**
   * The worker thread waits on lock until one of the config callbacks calls notifyAll. This holds
   * back every later task on serialExecutor until the config outcome is known.
   */
  private void fetchConfig(final Context context, final boolean shouldCallInit) {
    // create a lock to make the thread wait for the network response.
    final Object lock = new Object();
    final boolean[] done = new boolean[1];
    serialExecutor.submit(new Runnable() {
      @Override
      public void run() {
        // get a reference to the config provider for the clientId/environment.
        SiteConfigAndL10nProvider provider = SiteConfigAndL10nProvider.getInstance(
                clientId,
                environment,
                languageCode,
                ageBand,
                context
        );

        provider.getConfig(new SiteConfigAndL10nProvider.Listener() {
          @Override
          public void onConfigLoadSuccess(JSONObject configJsonObject, JSONObject l10nJsonObject) {
            // decompose the config object to pull out the UNID configuration parameters.
            String[] unidPath = UNID_CONFIG_KEY_PATH.split("\\.");
            JSONObject unidConfig = null;
            JSONObject currentLevel = configJsonObject;
            for (String key : unidPath) {
              Object child = currentLevel.opt(key);
              if (child == null || !(child instanceof JSONObject)) {
                Log.e(TAG, "Error retrieving UNID config. " + key + " not found.");
                // allow the blocking thread to continue
                synchronized (lock) {
                  done[0] = true;
                  lock.notifyAll();
                }
                return;
              } else {
                currentLevel = (JSONObject) child;
              }
            }
            unidConfig = currentLevel;
            // optBoolean yields false when the key is absent, so a config without "enabled" turns
            // the service off.
            isEnabled = unidConfig.optBoolean(UNID_MASTER_SWITCH_KEY);
            // optString yields "" when the key is absent. The isEmpty check then keeps the
            // previous classification.
            String testClassification = unidConfig.optString(UNID_CLASSIFICATION_KEY);
            if (testClassification != null && !testClassification.isEmpty()) {
              try {
                // valueOf is case-sensitive and accepts only UNKNOWN, FF, GA or PK. A value such
                // as "ga" is logged and the previous classification stays.
                classification = Classification.valueOf(testClassification);
              } catch (IllegalArgumentException ex) {
                Log.e(TAG, "Client config contained an invalid/unknown audience value: " +
                        testClassification, ex);
              }
            }

            // allow the blocking thread to continue
            synchronized (lock) {
              done[0] = true;
              lock.notifyAll();
            }
            
            // call onInit if it is needed
            if (listener != null && shouldCallInit) {
              // The service is reported as enabled only when the switch is on and the site is not
              // PK. This runs after notifyAll, so queued tasks may already be running.
              listener.onInit(isEnabled && classification != Classification.PK);
            }
          }

          @Override
          public void onConfigLoadFailure(VolleyError error) {
            // On failure isEnabled and classification stay as they were, and onInit is not called.
            Log.e(TAG, "Failed to load the client config.", error);
            // allow the blocking thread to continue
            synchronized (lock) {
              done[0] = true;
              lock.notifyAll();
            }
            return;
          }
        });

        // freeze the thread until the config callback unblocks it.
        synchronized (lock) {
          try {
            while (!done[0]) {
              lock.wait();
            }
          } catch (InterruptedException ex) {
            Log.e(TAG, "Interrupted while waiting for site config to load.", ex);
          }
        }

        // The lock is now released and execution continues
        return;
      }
    });

  }

  /**
   * Sets the guest information for identification and, where the audience allows it, sends the UNID.
   *
   * @param guest The JSONObject containing a {@code profile} object whose {@code swid} value
   *              is used to identify the guest and whose {@code ageBand} value gives its audience.
   * @param context The application context is used as a reference for device properties and values
   *                related to the device on which the request is being executed.
   */
  public void setGuest(final @Nullable JSONObject guest, final @NonNull Context context) {
    // getAgeBand returns null without a profile, and "" for a profile with no ageBand. Any change
    // between these values or real bands triggers a refetch, because the provider is obtained with
    // the age band. A non-null band changing back to null also counts.
    String ageBand = getAgeBand(guest);
    if ((this.ageBand != null && !this.ageBand.equals(ageBand)) ||
        (ageBand != null && this.ageBand == null)) {
      this.ageBand = ageBand;
      fetchConfig(context, false);
    }
    // Queued after any refetch above, so the switch below uses the refreshed classification.
    serialExecutor.submit(new Runnable() {
      @Override
      public void run() {
        if (!isEnabled) {
          // the UNID service is disabled, nothing to do.
          return;
        }
        // Once enabled, the fallback reason becomes AUDIENCE whatever the classification is. It
        // stays DISABLED only while isEnabled is false.
        unidReason = Reason.AUDIENCE;
        switch (classification) {
          case FF:
            // no data collection for child-audience guest OR empty guest.
            // This value just means there is no guest currently logged in.
            if (guest == null || isChild(guest)) {
              session = null;
              break;
            }
            // it's FF (family friendly), but not a child so we can attempt data collection.
            sendUnid(context, getSwid(guest));
            break;
          case PK:
            // no data collection regardless of the guest's audience.
            break;
          // A null guest is not a child here, so GA sends a UNID with a null swid.
          case GA:
            // no data collection for a child.
            if (isChild(guest)) {
              session = null;
              break;
            }
            // it's GA (general audience), but not a child so we can attempt data collection.
            sendUnid(context, getSwid(guest));
            break;
          // UNKNOWN, the value before any config is parsed, lands here and leaves the session
          // untouched.
          default:
            // an unexpected classification value was received.
            Log.d(TAG, "Unknown READ classification value.");
        }
      }
    });
  }

  @Nullable
  private String getAgeBand(@Nullable JSONObject guest) {
    if (guest == null) {
      return null;
    }
    JSONObject profileJsonObject = guest.optJSONObject(GUEST_PROFILE_KEY);
    return (profileJsonObject != null) ? profileJsonObject.optString(GUEST_AGE_BAND_KEY) : null;
  }

  private boolean isChild(@Nullable JSONObject guest) {
    return AGE_BAND_CHILD.equals(getAgeBand(guest));
  }

  @Nullable
  private String getSwid(@Nullable JSONObject guest) {
    if (guest != null) {
      JSONObject profileJsonObject = guest.optJSONObject(GUEST_PROFILE_KEY);
      if (profileJsonObject != null) {
        String swid = profileJsonObject.optString(GUEST_SWID_KEY);
        if (swid != null && !swid.isEmpty()) {
          return swid;
        }
      }
    }
    return null;
  }

  /**
   * Creates a new {@link Session} for sending a UNID, or updates the current one with the
   * new {@code swid}.
   */
  @VisibleForTesting
  void sendUnid(final @NonNull Context context, final @Nullable String swid) {
    if (this.session == null) {
      try {
        this.session = Session.init(context, this.clientId, swid, this);
      } catch (PermissionMissingException ex) {
        Log.e(TAG, "Missing required permissions from manifest.", ex);
      }
    } else {
      this.session.setSwid(swid);
    }
  }

  @Nullable
  public String getUnid() {
    String unid = null;

    // first off, if we can't expose the UNID to the caller, there is no reason to call the async
    // method - just bail.
    if (!getReasonEnum().canBeExposed) {
      return null;
    }

    try {
      if (this.session != null) {
        unid = this.session.getUnid().get(UNID_ASYNC_TIMEOUT, TimeUnit.SECONDS);
      }
    } catch (InterruptedException ex) {
      Log.e(TAG, "UNID value retrieval was interrupted.", ex);
    } catch (ExecutionException ex) {
      Log.e(TAG, "UNID value retrieval failed.", ex);
    } catch (TimeoutException ex) {
      Log.e(TAG, "UNID value took too long to retrieve. Waited " +
          UNID_ASYNC_TIMEOUT + " seconds.", ex);
    }
    return unid;
  }

  @Nullable
  protected Reason getSessionReasonEnum() {
    Reason reason = null;

    try {
      Future<Reason> reasonTask = serialExecutor.submit(new Callable<Reason>() {
        @Override
        public Reason call() throws Exception {
          // when the session has not yet been initialized this prevents an NPE.
          if (session == null) {
            return null;
          }
          return session.getReason().get();
        }
      });
      reason = reasonTask.get(UNID_ASYNC_TIMEOUT, TimeUnit.SECONDS);
    } catch (InterruptedException ex) {
      Log.e(TAG, "UNID reason retrieval was interrupted.", ex);
    } catch (ExecutionException ex) {
      Log.e(TAG, "UNID reason retrieval failed.", ex);
    } catch (TimeoutException ex) {
      Log.e(TAG, "UNID reason took too long to retrieve. Waited " +
          UNID_ASYNC_TIMEOUT + " seconds.", ex);
    }
    return reason;
  }

  @NonNull
  private Reason getReasonEnum() {
    Reason reason = getSessionReasonEnum();
    if (reason == null) {
      reason = this.unidReason;
    }
    return reason;
  }

  @NonNull
  public String getReason() {
    return getReasonEnum().code();
  }

  // region Listener Passthrough
  //---------------------------------------------------------------------
  // Listener Implementation
  //---------------------------------------------------------------------

  @Override
  public void webServiceCallFailed(String errorMessage) {
    if (this.listener != null) {
      this.listener.onSendFailure(errorMessage);
    }
  }

  @Override
  public void webServiceCallSucceeded(UnauthenticatedId sessionUnid) {
    if (this.listener != null) {
      this.listener.onSendSuccess(sessionUnid);
    }
  }
  // endregion

  @VisibleForTesting
  protected enum Classification {
    UNKNOWN,
    FF, // FamilyFriendly
    GA, // GeneralAudience
    PK
  }

  /**
   * Tells the app whether the UNID lib is enabled and reports the results of sending the UNID.
   */
  public interface Listener {
    void onInit(final boolean isEnabled);
    void onSendFailure(String errorMessage);
    void onSendSuccess(UnauthenticatedId sessionUnid);
  }
}
