/*
 * Keeps one API token and its expiry time in epoch seconds, copies both to preferences, and renews
 * the token over HTTP. refreshApiToken does one of three things: it answers at once from a valid
 * token, queues the caller behind a refresh already running, or starts a new refresh. doRefresh
 * retries failed requests on a timer. On success, setApiToken stores and saves the token and
 * schedules the next refresh ahead of expiry, and then the queued listeners are told.
 * _refreshListeners also serves as the in-progress flag: it is non-null from startRefresh until
 * finishRefreshAndCallListeners. The Handler made in the constructor binds to the constructing
 * thread's Looper, so retries and auto-refresh run on that thread.
 */
package com.evtetec.disneylife.managers.authentication;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.android.volley.Response;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.HorizonPreferences;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.horizonhttp.datamodel.ApiTokenModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

import java.util.ArrayList;
import java.util.List;

public class ApiToken {
  public interface ApiTokenListener {
    void onApiTokenRefreshSuccess(String apiToken);
    void onApiTokenRefreshFailure();
  }

  private static final String TAG = "ApiToken";

  private static final long EXPIRATION_TIME_BUFFER = 15L; // in seconds
  private static final int MAX_NUM_RETRIES = 4;
  /**
   * Indexed by the number of failed attempts so far. After failures one to four the waits are 500,
   * 1000, 3000 and 5000 ms, and a fifth failure gives up, so one refresh makes at most five
   * requests.
   */
  private static final int[] RETRY_DELAYS_MS = new int[]{ 500, 1000, 3000, 5000 };

  private String _apiToken;
  private long _expirationTime;
  private HorizonAppBase _horizonApp;
  private HorizonPreferences _prefs;
  private Handler _handler;
  private Runnable _autoRefreshRunnable;
  private List<ApiTokenListener> _refreshListeners;

  public ApiToken() {
    _horizonApp = HorizonAppBase.getInstance();
    _prefs = _horizonApp.getPreferences();
    _handler = new Handler();

    loadApiTokenFromPrefs();
  }

  public String getToken() {
    return isValid() ? _apiToken : "";
  }

  public boolean isValid() {
    long nowSeconds = System.currentTimeMillis() / 1000;
    // Example: a TTL of 3600 received at second 1000 gives an expiry of 4600, so the token counts
    // as valid through second 4585.
    return !StringUtils.isEmpty(_apiToken) && nowSeconds <= _expirationTime - EXPIRATION_TIME_BUFFER;
  }

  public void invalidate() {
    if (_apiToken != null) {
      _apiToken = "";
      _expirationTime = 0L;
      saveApiTokenToPrefs();
    }
  }

  public void refreshApiToken(@Nullable ApiTokenListener listener) {
    // While a refresh is running, non-null listeners wait in the queue instead of starting a
    // second request. Otherwise a null listener, as used by auto-refresh, goes to startRefresh.
    if(isRefreshInProgress()) {
      if(listener != null) {
        _refreshListeners.add(listener);
      }
    } else if(isValid() && listener != null) {
      listener.onApiTokenRefreshSuccess(_apiToken);
    } else {
      startRefresh(listener);
    }
  }

  private boolean isRefreshInProgress() {
    return _refreshListeners != null;
  }

  private void finishRefreshAndCallListeners(boolean success) {
    if(_refreshListeners == null) {
      return;
    }

    // The field is cleared before the loop, so a listener that calls refreshApiToken from its
    // callback starts a new refresh instead of being added to the list being iterated.
    List<ApiTokenListener> listeners = _refreshListeners;
    _refreshListeners = null;
    for (ApiTokenListener listener : listeners) {
      if(success) {
        // getToken checks validity again, so a TTL of 15 seconds or less makes every listener
        // receive an empty string even though the refresh succeeded.
        listener.onApiTokenRefreshSuccess(getToken());
      } else {
        listener.onApiTokenRefreshFailure();
      }
    }
  }

  private void startRefresh(@Nullable ApiTokenListener listener) {
    _refreshListeners = new ArrayList<>();
    if(listener != null) {
      _refreshListeners.add(listener);
    }
    doRefresh(0);
  }

  private void doRefresh(final int numFailedAttempts) {
    _horizonApp.getHttpClient().getApiToken(
            R.raw.api_publickey,
            new Response.Listener<ApiTokenModel>() {
              @Override
              public void onResponse(ApiTokenModel response) {
                Log.d(TAG, "Refresh: Success");
                setApiToken(response.getApiToken(), response.getApiTtl());
                finishRefreshAndCallListeners(true);
              }
            },
            new Response.Listener<HorizonHttpError>() {
              @Override
              public void onResponse(HorizonHttpError error) {
                if(numFailedAttempts < MAX_NUM_RETRIES) {
                  Log.d(TAG, "Refresh: Error, Retrying...");
                  _handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      doRefresh(numFailedAttempts + 1);
                    }
                  }, RETRY_DELAYS_MS[numFailedAttempts]);
                } else {
                  Log.d(TAG, "Refresh: Error, Giving up");
                  finishRefreshAndCallListeners(false);
                }
              }
            }
    );
  }

  private void setApiToken(String apiToken, long apiTtlSeconds) {
    _apiToken = apiToken;
    _expirationTime = System.currentTimeMillis() / 1000 + apiTtlSeconds;
    // Any pending auto-refresh is removed first, so at most one stays scheduled. For example, a
    // TTL of 3600 posts the next refresh 3,585,000 ms ahead, and a TTL of zero or less posts none.
    cancelApiTokenAutoRefresh();
    if(apiTtlSeconds > 0) {
      _autoRefreshRunnable = new Runnable() {
        @Override
        public void run() {
          refreshApiToken(null);
        }
      };
      _handler.postDelayed(_autoRefreshRunnable, (apiTtlSeconds - EXPIRATION_TIME_BUFFER) * 1000);
    }
    saveApiTokenToPrefs();
  }

  private void cancelApiTokenAutoRefresh() {
    if(_autoRefreshRunnable != null) {
      _handler.removeCallbacks(_autoRefreshRunnable);
      _autoRefreshRunnable = null;
    }
  }

  private void loadApiTokenFromPrefs() {
    // Restoring from preferences schedules no auto-refresh. A restored token is used until its
    // stored expiry, after which getToken returns an empty string until some refreshApiToken call
    // renews it.
    _apiToken = _prefs.getApiToken();
    _expirationTime = _prefs.getApiTokenExpirationTime();
    Log.d(TAG, "loadApiTokenFromPrefs: " + _expirationTime);
  }

  private void saveApiTokenToPrefs() {
    _prefs.setApiToken(_apiToken);
    _prefs.setApiTokenExpirationTime(_expirationTime);
    Log.d(TAG, "saveApiTokenToPrefs: " + _expirationTime);
  }
}
