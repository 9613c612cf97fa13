/*
 * Runs the launch screen. It records any deep link from the launching intent, then on each resume
 * fetches a fresh API token followed by the app config, or takes the offline path when no network
 * is available. The config callbacks either finish quietly, open the auth activity, or show
 * server, timeout or no-connection dialogs whose retry buttons restart the token-and-config
 * sequence. _waitingForConfig stops a second request from starting while one is pending, and
 * modalShowing stops onResume from restarting the flow while the downloads access modal is up.
 * Analytics for the app-start flow begin in onCreate and end in finish.
 */
package com.evtetec.disneylife.views.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.volley.TimeoutError;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonButtonView;
import com.evtetec.disneylife.managers.ConfigManager;
import com.evtetec.disneylife.managers.ConnectionManager;
import com.evtetec.disneylife.managers.DownloadEventManager;
import com.evtetec.disneylife.managers.DownloadManager;
import com.evtetec.disneylife.managers.HorizonApp;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.OutageHelper;
import com.evtetec.disneylife.managers.authentication.ApiToken;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.views.controls.NoConnectionModal;
import com.evtetec.disneylife.views.controls.modals.DownloadsAccessModal;
import com.evtetec.disneylife.views.controls.rendering.HorizonParticleSystem;
import com.evtetec.horizonhttp.datamodel.GraphQlError;
import com.evtetec.horizonhttp.datamodel.config.ConfigResponseModel;
import com.evtetec.horizonhttp.datamodel.config.OldConfig;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.message.DownloadStatusBroadcastMessage;

public class SplashActivity extends BaseActivity implements DownloadEventManager.IDownloadsGlobalEventReceiver {

  private static final String TAG = "SplashActivity";

  private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
  /**
   * True from the start of a token refresh until a token failure or any config callback; while it
   * is set, getApiTokenAndConfig does nothing.
   */
  private boolean _waitingForConfig;
  /**
   * Set while the downloads access modal is visible and cleared by either of its buttons.
   */
  private boolean modalShowing;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Hides the navigation and status bars before the base onCreate runs.
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_FULLSCREEN);
    super.onCreate(savedInstanceState);

    horizonApp.getAnalyticsManager()
              .trackBeginUserFlowAppStart();
    // When the launcher starts this activity on top of an existing task, the deep link is still
    // recorded for the running app and this extra splash instance closes at once, skipping the log
    // level setup below.
    if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) &&
            getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
      checkDeeplink(getIntent());
      finish();
      return;
    }

    SdkLog.setLogLevel(5);
    // DeepLink - Saving the deep link data wherever it is.
    checkDeeplink(getIntent());

  }

  private void checkDeeplink(Intent intent) {
    Uri uri = intent.getData();
    // Both shared fields are cleared when the intent has no URI, so a link from an earlier launch
    // is not acted on again.
    if(uri != null) {
      horizonApp.doDeepLink = true;
      horizonApp.deepLinkData = uri;
    } else {
      horizonApp.doDeepLink = false;
      horizonApp.deepLinkData = null;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registering here pairs with the removal in onPause, so events arrive only while this screen
    // is in the foreground.
    DownloadEventManager.getInstance()
                        .registerGlobalDownloadEventReceiver(this);
    // While the downloads access modal is up, resuming starts neither a config request nor an
    // offline check.
    if (modalShowing) {
      return;
    }

    if (ConnectionManager.isNetworkAvailable(this)) {
      getApiTokenAndConfig();
    } else {
      onOffline();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    DownloadEventManager.removeGlobalDownloadEventReceiver(this);
  }

  @Override
  public void onGlobalDownloadEvent(DownloadStatusBroadcastMessage downloadStatusBroadcastMessage, DownloadEventManager.DownloadEventState state) {
  }

  //----------------

  private void showBuildVersion() {

  }

  private void startDownloads() {
    DownloadManager.getInstance()
                   .retrieveDownloads();
  }

  private void showConfigUnknownServerErrorDialog() {
    showAlertDialog(null,
            android.R.drawable.ic_dialog_alert,
            MessageHelper.getLocalizedString(getString(R.string.dialogErrorServerError)),
            MessageHelper.getLocalizedString(getString(R.string.unknownServerError)),
            MessageHelper.getLocalizedString(getString(R.string.dialogErrorServerErrorRetry)),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog,
                                  int which) {
                // No reset of _waitingForConfig is needed before this retry, because each config
                // callback that shows this dialog clears the flag first.
                getApiTokenAndConfig();
              }
            },
            MessageHelper.getLocalizedString(getString(R.string.dialogErrorQuitButton)),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog,
                                  int which) {
                finish();
                // halt(0) ends the process at once without running shutdown hooks, after finish
                // has already recorded the end of the app-start flow.
                Runtime.getRuntime()
                       .halt(0);

              }
            },
            false,
            null);
  }

  private void getApiTokenAndConfig() {
    if (_waitingForConfig) {
      return;
    }
    // The flag is set before the asynchronous refresh, so a repeat call from onResume, onOnline or
    // a retry button returns early.
    _waitingForConfig = true;
    _authManager.refreshApiToken(new ApiToken.ApiTokenListener() {
      @Override
      public void onApiTokenRefreshSuccess(String newAuthToken) {
        getConfig();
      }

      @Override
      public void onApiTokenRefreshFailure() {
        // A failed token refresh never reaches getConfig, so the flag is cleared here and the
        // app-wide handler is called with no error object.
        _waitingForConfig = false;
        HorizonApp.getInstance()
                  .handleGlobalError(null);
      }
    });
  }

  private void getConfig() {
    // Every callback below clears _waitingForConfig, so the next retry can go ahead whichever way
    // the request ends.
    _configManager.getConfig(true, new ConfigManager.ConfigListener() {
      @Override
      public void onConfigSuccess(ConfigResponseModel configResponse) {
        _waitingForConfig = false;
      }

      @Override
      public void onConfigSuccessButError(ConfigResponseModel configResponse) {
        _waitingForConfig = false;
        // A null response, or one without errors, ends here with no dialog and no navigation.
        if (configResponse != null && configResponse.hasErrors()) {
          GraphQlError error = configResponse.getError();
          showConfigUnknownServerErrorDialog();
          Log.d(TAG,
                  "Successful Config, has errors: " + error);
        }
      }

      @Override
      public void onConfigError(HorizonHttpError errors) {
        _waitingForConfig = false;
        handleGlobalErrorWithOutageCallback(errors);
      }

      // old API
      @Override
      public void onOldConfigSuccess(OldConfig config) {
        _waitingForConfig = false;
        HorizonParticleSystem.initializeConfig();
        startDownloads();
        // Opens the auth activity only when offline or already signed in; otherwise this callback
        // navigates nowhere.
        if (!ConnectionManager.isOnline() || horizonApp.getPreferences()
                                                       .isSignedIn()) {
          openAuthActivity();
        }
      }

      @Override
      public void onOldConfigSuccessButError(OldConfig config) {
        _waitingForConfig = false;
        // Shows the unknown-error dialog and also runs the outage check with a null error, so a
        // no-outage result reaches the non-timeout branch of showConfigError.
        showConfigUnknownServerErrorDialog();
        handleGlobalErrorWithOutageCallback(null);
      }

      @Override
      public void onOldConfigError(HorizonHttpError errors) {
        hideProgressIndicator();
        _waitingForConfig = false;
        handleGlobalErrorWithOutageCallback(errors);
      }
    });
  }

  private void showConfigError(HorizonHttpError configError) {
    hideProgressIndicator();
    Integer icon = android.R.drawable.ic_dialog_alert;

    // A Volley TimeoutError is treated as a slow connection and offers only the downloads route,
    // with no second button.
    if (configError != null && configError.getError() != null &&
            configError.getError() instanceof TimeoutError) {
      //internet connection too slow, offer downloads workflow
      Log.e(TAG,
              "Timeout Error: ", configError.getError());
      showAlertDialog(null,
              icon,
              MessageHelper.getLocalizedString(getString(R.string.slowConnectionOfflineTitle)),
              MessageHelper.getLocalizedString(getString(R.string.slowConnectionOfflineMessage)),
              MessageHelper.getLocalizedString(getString(R.string.slowConnectionOfflineButton0)),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                  showDownloads();
                }
              },
              null,
              null,
              false,
              null);
    } else if (ConnectionManager.isNetworkAvailable(getBaseContext())) {
      // With a network present but a non-timeout error the user can retry or quit; with no network
      // at all, no dialog is shown.
      showAlertDialog(null,
              icon,
              MessageHelper.getLocalizedString(getString(R.string.dialogErrorServerError)),
              MessageHelper.getLocalizedString(getString(R.string.unknownServerError)),
              MessageHelper.getLocalizedString(getString(R.string.dialogErrorServerErrorRetry)),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                  // Clears the flag before retrying so that getApiTokenAndConfig does not return
                  // early.
                  _waitingForConfig = false;
                  getApiTokenAndConfig();
                }
              },
              MessageHelper.getLocalizedString(getString(R.string.dialogErrorQuitButton)),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                  finish();
                  Runtime.getRuntime()
                         .halt(0);

                }
              },
              false,
              null);

    }
  }

  @Override
  public void onOffline() {
    // Connection changes are ignored unless this splash is the app's current activity.
    if (HorizonApp.getCurrentActivity() != this) {
      return;
    }

    // Without a loaded config only the no-connection screen is shown; once a config exists, the
    // offline downloads path is taken instead.
    if (horizonApp.getConfig() == null) {
      showNoConnectionModal();
    } else {
      showDownloads();
    }
  }

  @Override
  public void onOnline() {
    if (HorizonApp.getCurrentActivity() != this) {
      return;
    }

    getApiTokenAndConfig();
  }

  private boolean downloadsExist() {
    // True when the download manager holds at least one downloaded item.
    return !(DownloadManager.getInstance()
                            .getDownloadedInfoValues()
                            .isEmpty());
  }

  private void showNoConnectionModal() {
    NoConnectionModal connectionModal = new NoConnectionModal(this);
    // Replaces the whole splash layout with the modal, so the downloads button is looked up inside
    // that view and hidden.
    setContentView(connectionModal);

    // hide the downloads button
    HorizonButtonView downloadsScreenBtn = (HorizonButtonView) findViewById(R.id.goToDownloads);
    downloadsScreenBtn.setVisibility(View.GONE);
  }

  private void showDownloadsAccessModal() {
    hideProgressIndicator();

    // With no downloads there is nothing to offer offline, so the auth activity opens directly.
    if (downloadsExist()) {
      final DownloadsAccessModal modal = DownloadsAccessModal.newInstance();
      modal.setListener(new DownloadsAccessModal.DownloadsAccessListener() {
        @Override
        public void clickedDownloads() {
          modalShowing = false;
          showDownloads();
        }

        @Override
        public void clickedLogin() {
          modalShowing = false;
          openAuthActivity();
        }
      });

      modalShowing = true;
      modal.show();
    } else {
      openAuthActivity();
    }
  }

  public void showDownloads() {
    if (ConnectionManager.isNetworkAvailable(this)) {
      // Even when a network is present, the connection is switched to manual offline before the
      // auth activity opens.
      ConnectionManager.setManualOffline();
    }

    openAuthActivity();
  }

  @Override
  public void finish() {
    // Every exit through finish, including the early close in onCreate and both quit buttons, ends
    // the app-start analytics flow.
    horizonApp.getAnalyticsManager()
              .trackEndUserFlowAppStart();
    super.finish();
  }

  @Override
  public void onDownloadsRetrieved() {
    showDownloadsAccessModal();
  }

  //private methods
  private void handleGlobalErrorWithOutageCallback(final HorizonHttpError errors) {
    //config error
    HorizonAppBase.getInstance()
                  .handleGlobalErrorWithOutageCallback(errors, new OutageHelper.IOutageCallback() {
                    @Override
                    public void onNoOutage() {
                      // Runs only when the outage check reports no outage; errors is final so this
                      // callback can read it, and a null value skips the timeout dialog.
                      showConfigError(errors);
                    }
                  });
  }
}
