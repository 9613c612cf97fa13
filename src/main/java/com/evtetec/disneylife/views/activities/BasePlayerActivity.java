/*
 * Shared base for player screens that turns playback failures into analytics events and then shows
 * one error dialog or a region modal. Subclasses pass a failure's exceptions to
 * checkContentNetworkIssues or checkLicenseIssues, which map them to a PlaybackErrors value and
 * call reportError. The two-argument reportError goes through the app's outage check first. The
 * three-argument one posts updateErrorDialog to the shared handler when a network is available,
 * and otherwise finishes the activity. The item being played arrives as a string extra in onCreate
 * and is kept in _contentData, which the getters and page tracking read.
 */
package com.evtetec.disneylife.views.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;

import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.ConnectionManager;
import com.evtetec.disneylife.managers.ContentData;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.InteractionManager;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.OutageHelper;
import com.evtetec.disneylife.managers.analytics.CTOPageIdSource;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.ProgressOverlay;
import com.evtetec.disneylife.views.controls.modals.DownloadsRegionModal;
import com.evtetec.horizonhttp.datamodel.items.AlbumItemModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.EpisodeItemModel;

import sdk.contentdirect.webservice.util.Fault;
import sdk.contentdirect.webservice.util.WebServiceException;

/**
 * Base Player activity to currently handle error display with different types of players
 */
public class BasePlayerActivity extends BaseAnalyticsActivity {

    /**
     * Player failure categories, each with a numeric code. updateErrorDialog appends getValue() to
     * the message it shows, so CONTENT_NOT_AVAILABLE appears as "Error Code: 106". The codes run
     * from 100 to 114 in declaration order.
     */
    public enum PlaybackErrors {
        INITIALIZATION_FAILED(100),
        CONNECTION_FAILED_INITIALIZATION(101),
        LICENSE_ACQUISITION_FAILED(102),
        CONNECTION_FAILED_LICENSE_ACQUISITION(103),
        SESSION_INITIALIZATION_FAILED(104),
        CONNECTION_FAILED_CONTENT_INITIALIZATION(105),
        CONTENT_NOT_AVAILABLE(106),
        PLAYER_INITIALIZATION_ERROR(107),
        PLAYER_CANNOT_OPEN_CONTENT_ERROR(108),
        PLAYER_LICENSE_UNAVAILABLE(109),
        PLAYER_LICENSE_EXPIRED(110),
        PLAYER_DRM_GENERAL(111),
        PLAYER_GENERAL(112),
        CONCURRENCY_LIMIT_EXCEEDED(113),
        UNEXPECTED_ERROR(114);

        private int numVal;

        private PlaybackErrors(int numVal) {
            this.numVal = numVal;
        }

        public int getValue() {
            return numVal;
        }

    }

    private static final String TAG = BasePlayerActivity.class.getSimpleName();
    /**
     * Static, so every instance of this class and its subclasses posts to one handler. The
     * no-argument Handler binds to the looper of the thread that loads the class.
     */
    protected static final Handler mHandler = new Handler();
    /**
     * Set from the app's background state in onPause and forced to true on any loss of window
     * focus. Only onPause can set it back to false, when the app is not reported as in the
     * background.
     */
    protected boolean _wasPaused;
    protected ContentData _contentData;
    /**
     * Null until updateErrorDialog manages to show a dialog. After that it points at the most
     * recent error dialog.
     */
    private AlertDialog _errorDiag;
    /**
     * Captured when the activity object is constructed, so it is available before onCreate runs.
     */
    protected HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    @Override
    public String getActivityName() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The item to play is passed as a string under the "ContentData" key and rebuilt by the
        // ContentData constructor. If the extra is absent, _contentData stays null and getCoreId
        // and getName return null.
        final String contentData = getIntent().getStringExtra("ContentData");

        if (contentData != null) {
            _contentData = new ContentData(contentData);

        }
        // Page tracking needs the item model, so it is skipped if either the content data or its
        // model is missing. The content path is sent as both of the first two arguments.
        if (_contentData != null && _contentData.baseItemModel != null) {
            _analyticsManager.trackPageNav(_contentData.baseItemModel.getContentPath(),
                                           _contentData.baseItemModel.getContentPath(),
                                           CTOPageIdSource.Player,
                                           _contentData.getId(),
                                           _contentData.getModuleContentType());
        }

    }

    /** Called when the activity is about to be shown to the user. */
    @Override
    protected void onResume() {
        super.onResume();
        // Each time the player comes to the front it stops the interaction manager's activity
        // timer. onDestroy resets that timer when the screen goes away.
        InteractionManager.getInstance().stopActivityTimer();
    }

    /** Called when the activity is no longer visible. */
    @Override
    protected void onPause() {
        super.onPause();
        // A pause while the app is not in the background leaves this false. A later focus loss can
        // still set it true.
        _wasPaused = horizonApp.isBackground();
    }

    /** Window focus change callback. */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Any loss of window focus counts as paused here, even if onPause never ran. This includes
        // one of this activity's own dialogs taking focus.
        if (hasFocus == false) {
            _wasPaused = true;
        }
    }

    /** Called when the Activity becomes destroyed. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        InteractionManager.getInstance().resetActivityTimer();

        // Dismisses a still-showing error dialog while its activity is being destroyed.
        if (_errorDiag != null) {
            _errorDiag.dismiss();
        }
    }

    @Override
    protected boolean handleHeadsetEvents() {
        // Returning true opts this player into the base activity's headset-event handling.
        return true;
    }

    public String getCoreId() {
        // Null when the screen was started without the content extra.
        if (_contentData != null) {
            return _contentData.getId();
        }
        return null;
    }

    public String getName() {
        if (_contentData != null) {
            return _contentData.getName();
        }
        return null;
    }

    /**
     * Resolves a parent id: the show id for an episode, the album id for an album, and null for
     * any other model type. _contentData must already be set, because its model is read without a
     * null check.
     */
    protected String getParentId() {
        String parentId = null;
        BaseItemModel bim = _contentData.baseItemModel;
        if (bim instanceof EpisodeItemModel) {
            parentId = ((EpisodeItemModel) bim).getShowId();
        } else if (bim instanceof AlbumItemModel) {
            parentId = ((AlbumItemModel) bim).getAlbumId();
        }
        return parentId;
    }

    /**
     * reportError with PlaybackErrors and analytics tracking, with outage check
     */
    protected void reportError(final PlaybackErrors errorCode, final String clientErrorCodePrefix) {

        // The outage check comes first, and the playback error is reported only from onNoOutage.
        // Null is passed as the first argument.
        HorizonAppBase.getInstance().handleGlobalErrorWithOutageCallback(null,
                                                                         new OutageHelper.IOutageCallback() {

                                                                             @Override
                                                                             public void onNoOutage() {
                                                                                 // The subcode is always null on this path, so a
                                                                                 // CONTENT_NOT_AVAILABLE reported this way takes the
                                                                                 // plain dialog branch, never the region modal.
                                                                                 reportError(errorCode,
                                                                                             null,
                                                                                             clientErrorCodePrefix);
                                                                             }

                                                                         });
    }

    /**
     * global handling for error and logging of error
     */
    protected void reportError(final PlaybackErrors errorCode,
                               final Fault.SubCodeTypeEnum subcode,
                               final String clientErrorCodePrefix) {
        // The log line and both analytics calls run before the network check. The failure is
        // therefore recorded even when the screen simply closes.
        Log.d(TAG, "reportError " + errorCode);
        _analyticsManager.logData("Video Player Error: " + errorCode.name());
        _analyticsManager.trackFailUserFlowPlayVideo();
        try {
            if (ConnectionManager.isNetworkAvailable(this)) {
                // Posting defers building the dialog to the shared handler's looper. It runs after
                // the current call stack has returned.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateErrorDialog(errorCode, subcode, clientErrorCodePrefix);
                    }
                });
            } else {
                // With no network the activity just finishes, and no dialog or error code is
                // shown.
                finish();
            }
        } catch (Exception e) {
            // Exceptions from the connectivity check or from posting are logged and swallowed, so
            // the caller never sees them.
            Log.e(TAG, "reportError Error", e);
        }
    }

    /**
     * check content network issues and report error
     * 
     * @param clientErrorCodePrefix
     * @param exceptions
     * @return true
     */
    protected boolean checkContentNetworkIssues(final String clientErrorCodePrefix, Exception... exceptions) {

        // Only the first exception is inspected. A WebServiceException is mapped to a playback
        // error by its network state and its errorType. Anything else, including a null first
        // element or a null errorType, reports nothing. The method returns true on every path,
        // whether or not it reported an error.
        if (exceptions != null && exceptions[0] != null) {
            if (exceptions[0] instanceof WebServiceException) {
                WebServiceException ex = (WebServiceException) exceptions[0];

                // Missing network is checked before errorType, so it takes priority even when an
                // error type is also set.
                if (((WebServiceException) exceptions[0]).exceptionType == WebServiceException.CDWebServiceExceptionType.NetworkNotAvailableException) {
                    reportError(PlaybackErrors.CONNECTION_FAILED_INITIALIZATION,
                                clientErrorCodePrefix);
                    return true;
                }

                if (ex.errorType != null) {
                    switch (ex.errorType) {
                        // Both error types use the concurrency message. This case breaks instead
                        // of returning and reaches the final return true.
                        case ConcurrencyLimitExceeded:
                        case ViewProductContentNotInitialized:
                            reportError(PlaybackErrors.CONCURRENCY_LIMIT_EXCEEDED,
                                        clientErrorCodePrefix);
                            break;

                        case SessionExpired:
                            // An expired session is shown as a session initialization failure.
                            reportError(PlaybackErrors.SESSION_INITIALIZATION_FAILED,
                                        clientErrorCodePrefix);
                            return true;

                        case ContentNotAvailable:
                            // NotSpecified is the fallback if reading the subcode throws, and that
                            // value lands in the default branch below.
                            Fault.SubCodeTypeEnum type = Fault.SubCodeTypeEnum.NotSpecified;
                            try {
                                type = ex.subcodeType;
                            } catch (Exception e) {
                                Log.e(TAG, "Error subcode unavailable", e);
                            }
                            // Every branch reports CONTENT_NOT_AVAILABLE. Only
                            // SegmentationExcludedPricingPlan passes the subcode on, which makes
                            // updateErrorDialog show the region modal instead of an alert. The
                            // other branches go through the outage check with no subcode.
                            switch (type) {
                                case ContentNotAvailableMediaNotFound:
                                    reportError(PlaybackErrors.CONTENT_NOT_AVAILABLE,
                                                clientErrorCodePrefix);
                                    return true;

                                case ContentNotAvailableNotEntitled:
                                    reportError(PlaybackErrors.CONTENT_NOT_AVAILABLE,
                                                clientErrorCodePrefix);
                                    return true;

                                case ContentNotAvailablePricingPlanNotFound:
                                    reportError(PlaybackErrors.CONTENT_NOT_AVAILABLE,
                                                clientErrorCodePrefix);
                                    return true;

                                case ContentNotAvailableProductNotFound:
                                    reportError(PlaybackErrors.CONTENT_NOT_AVAILABLE,
                                                clientErrorCodePrefix);
                                    return true;
                                case ContentNotAvailableSegmentationExcludedPricingPlan:
                                    reportError(PlaybackErrors.CONTENT_NOT_AVAILABLE,
                                                type,
                                                clientErrorCodePrefix);
                                    return true;
                                default:
                                    reportError(PlaybackErrors.CONTENT_NOT_AVAILABLE,
                                                clientErrorCodePrefix);
                                    return true;
                            }

                        // Any error type not listed above is reported as a generic initialization
                        // failure.
                        default:

                            reportError(PlaybackErrors.INITIALIZATION_FAILED, clientErrorCodePrefix);
                            return true;

                    }
                }
            }
        }

        return true;
    }

    /**
     * check license issues and report error
     * 
     * @param clientErrorCodePrexix
     * @param exceptions
     */
    protected void checkLicenseIssues(final String clientErrorCodePrexix,
                                      Exception... exceptions) {

        // Every path reports exactly one error. A DRMDownloadException of type IO_NETWORK_ERROR
        // becomes CONNECTION_FAILED_LICENSE_ACQUISITION. Anything else becomes
        // LICENSE_ACQUISITION_FAILED, including other DRM types, other exception classes, a null
        // array and a null first element.
        if (exceptions != null && exceptions[0] != null) {
            if (exceptions[0] instanceof DRMDownloadException) {
                DRMDownloadException ex = (DRMDownloadException) exceptions[0];
                switch (ex.exceptionType) {
                    case IO_NETWORK_ERROR:
                        reportError(PlaybackErrors.CONNECTION_FAILED_LICENSE_ACQUISITION,
                                    clientErrorCodePrexix);
                        return;
                    default:
                        reportError(PlaybackErrors.LICENSE_ACQUISITION_FAILED, clientErrorCodePrexix);
                        return;

                }
            } else {
                reportError(PlaybackErrors.LICENSE_ACQUISITION_FAILED, clientErrorCodePrexix);
                return;
            }

        }

        reportError(PlaybackErrors.LICENSE_ACQUISITION_FAILED, clientErrorCodePrexix);

    }


    /**
     * Stops the progress overlay, tracks the error, and picks the title and body from localized
     * keys chosen by errorCode. It then appends the numeric code, replaces any earlier error
     * dialog, and records the title as a play error. reportError reaches it through the shared
     * handler.
     */
    protected void updateErrorDialog(final PlaybackErrors errorCode,
                                     Fault.SubCodeTypeEnum subcodeType,
                                     String clientErrorCodePrefix) {
        ProgressOverlay.stop(this);

        final String title;
        final String message;

        // A missing subcode becomes AccessDeniedInactive. That value matches only the default
        // branch of the CONTENT_NOT_AVAILABLE switch, so null behaves like any non-region subcode.
        if (subcodeType == null) {
            subcodeType = Fault.SubCodeTypeEnum.AccessDeniedInactive;
        }

        // Error tracking happens only when a prefix is given. The tracked name is the prefix
        // followed by the lowercased enum name; for example, prefix "player_" with
        // CONTENT_NOT_AVAILABLE gives "player_content_not_available", with "content_not_available"
        // as the second value.
        if (clientErrorCodePrefix != null) {
            String errorString = errorCode != null ? errorCode.toString() : "unknown";
            errorString = errorString.toLowerCase();
            String errorName = clientErrorCodePrefix + errorString;
            _analyticsManager.trackError(errorName, errorString);
        }

        // Each case uses one key for both the title and the body lookups. The two
        // connection-failure codes share one message, and UNEXPECTED_ERROR shares the default one.
        // The numeric code shown still comes from errorCode itself.
        switch (errorCode) {
            case INITIALIZATION_FAILED:
                title = MessageHelper.getLocalizedTitleString("initialization_failed");
                message = MessageHelper.getLocalizedString("initialization_failed");
                break;
            case LICENSE_ACQUISITION_FAILED:
                title = MessageHelper.getLocalizedTitleString("license_acquisition_failed");
                message = MessageHelper.getLocalizedString("license_acquisition_failed");
                break;
            case CONNECTION_FAILED_LICENSE_ACQUISITION:
                title = MessageHelper.getLocalizedTitleString("connection_failed_license_acquisition");
                message = MessageHelper.getLocalizedString("connection_failed_license_acquisition");
                break;
            case SESSION_INITIALIZATION_FAILED:
                title = MessageHelper.getLocalizedTitleString("session_initialization_failed");
                message = MessageHelper.getLocalizedString("session_initialization_failed");
                break;
            case CONNECTION_FAILED_INITIALIZATION:
            case CONNECTION_FAILED_CONTENT_INITIALIZATION:
                title = MessageHelper.getLocalizedTitleString("connection_failed_content_initialization");
                message = MessageHelper.getLocalizedString("connection_failed_content_initialization");
                break;
            case CONTENT_NOT_AVAILABLE: {
                switch (subcodeType) {
                    // Region-locked content gets the downloads region modal instead of an alert.
                    // Returning here means no error code is shown, and the tracked play error is
                    // the localized region title.
                    case ContentNotAvailableSegmentationExcludedPricingPlan: {
                        showDownloadsRegionModal();
                        String trackingTitle = MessageHelper.getLocalizedTitleString("outside_subscription_region");
                        _analyticsManager.trackPlayError(trackingTitle);
                        return;
                    }

                    default:

                        title = MessageHelper.getLocalizedTitleString("content_not_available");
                        message = MessageHelper.getLocalizedString("content_not_available");
                        break;
                }
                break;
            }
            case PLAYER_INITIALIZATION_ERROR:
                title = MessageHelper.getLocalizedTitleString("player_initialization_error");
                message = MessageHelper.getLocalizedString("player_initialization_error");
                break;
            case PLAYER_CANNOT_OPEN_CONTENT_ERROR:
                title = MessageHelper.getLocalizedTitleString("player_cannot_open_content_error");
                message = MessageHelper.getLocalizedString("player_cannot_open_content_error");
                break;
            case PLAYER_LICENSE_UNAVAILABLE:
                title = MessageHelper.getLocalizedTitleString("player_license_unavailable");
                message = MessageHelper.getLocalizedString("player_license_unavailable");
                break;
            case PLAYER_LICENSE_EXPIRED:
                title = MessageHelper.getLocalizedTitleString("player_license_expired");
                message = MessageHelper.getLocalizedString("player_license_expired");
                break;
            case PLAYER_DRM_GENERAL:
                title = MessageHelper.getLocalizedTitleString("player_drm_general");
                message = MessageHelper.getLocalizedString("player_drm_general");
                break;
            case PLAYER_GENERAL:
                title = MessageHelper.getLocalizedTitleString("player_general");
                message = MessageHelper.getLocalizedString("player_general");
                break;

            case CONCURRENCY_LIMIT_EXCEEDED:
                title = MessageHelper.getLocalizedTitleString("concurrency_limit_exceeded");
                message = MessageHelper.getLocalizedString("concurrency_limit_exceeded");
                break;

            case UNEXPECTED_ERROR:
            default:
                title = MessageHelper.getLocalizedTitleString("unexpected_error");
                message = MessageHelper.getLocalizedString("unexpected_error");
                break;
        }

        // For example, CONCURRENCY_LIMIT_EXCEEDED gives its localized message, then a blank line,
        // then "Error Code: 113".
        String errorMsg = message + "\n\nError Code: " + Integer.toString(errorCode.getValue());

        try {

            // The dialog is kept in _errorDiag so onDestroy and the OK handler can dismiss it. A
            // later error dismisses the earlier dialog before replacing the reference.
            if (_errorDiag != null) {
                _errorDiag.dismiss();
            }
            _errorDiag =
                    new AlertDialog.Builder(new ContextThemeWrapper(this,
                                                                    android.R.style.Theme_DeviceDefault)).setIcon(android.R.drawable.ic_dialog_alert)
                                                                                                         .setTitle(title)
                                                                                                         .setMessage(errorMsg)
                                                                                                         .setPositiveButton(MessageHelper.getLocalizedString(getString(R.string.genericOk)),
                                                                                                                            new DialogInterface.OnClickListener() {

                                                                                                                                @Override
                                                                                                                                public void onClick(DialogInterface dialog,
                                                                                                                                                    int which) {
                                                                                                                                    // OK dismisses the stored dialog and then ends the
                                                                                                                                    // player activity.
                                                                                                                                    if (_errorDiag != null) {
                                                                                                                                        _errorDiag.dismiss();
                                                                                                                                    }
                                                                                                                                    finish();
                                                                                                                                }
                                                                                                                            })
                                                                                                         .show();
        } catch (Exception e) {
            Log.e(TAG, "updateErrorDialog error", e);
        }

        // This runs even if building or showing the dialog threw, so the play error is tracked
        // with the title either way.
        _analyticsManager.trackPlayError(title);

    }

    /**
     * shows mobile data version of download message
     */
    protected void showMobileDataDownloadMessage() {

        // Back presses and outside taps cannot cancel this dialog; it closes only through OK. Both
        // the OK handler and the dismiss listener finish the activity. It is not stored in
        // _errorDiag, so onDestroy does not dismiss it.
        new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault)).setIcon(android.R.drawable.ic_dialog_alert)
                                                                                       .setTitle(MessageHelper.getLocalizedTitleString("wifi_only_playback_status"))
                                                                                       .setMessage(MessageHelper.getLocalizedString("wifi_only_playback_status"))
                                                                                       .setPositiveButton(R.string.ok,
                                                                                                          new DialogInterface.OnClickListener() {

                                                                                                              @Override
                                                                                                              public void onClick(DialogInterface dialog,
                                                                                                                                  int which) {
                                                                                                                  finish();
                                                                                                              }
                                                                                                          })
                                                                                       .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                                                           @Override
                                                                                           public void onDismiss(DialogInterface dialog) {
                                                                                               finish();
                                                                                           }
                                                                                       })
                                                                                       .setCancelable(false)
                                                                                       .show();

    }

    /**
     * show region modal in case of CTO region locked
     */
    protected void showDownloadsRegionModal() {
        // This is the same key that updateErrorDialog localizes for the tracked region error.
        String modalMessage = "outside_subscription_region";
        DownloadsRegionModal regionModal = DownloadsRegionModal.newInstance(modalMessage);
        regionModal.setListener(new DownloadsRegionModal.DownloadsAccessListener() {
            @Override
            public void clickedOk() {
                // OK just closes the player.
                finish();
            }

            @Override
            public void clickedDownloads() {
                // The player finishes first, then the main activity is asked to show downloads.
                // MainActivity.getInstance() is called without a null check, so it must return an
                // instance here.
                finish();
                MainActivity.getInstance().showDownloads();
            }
        });
        regionModal.show();
    }

    /** Empty by default; subclasses may override. */
    public void restart() {

    }

}
