/*
 * Common base for the app's screens, tying Android lifecycle callbacks to app-wide services.
 * onResume turns on analytics lifecycle collection, the connectivity and optional headset
 * receivers, the shake detector and an API token refresh, and onPause undoes the receiver, sensor
 * and collection work. Setting the content view finds the root view and progress overlay and
 * starts a call-state listener that is stopped in onDestroy. It also offers shared dialogs,
 * toasts, progress display, player navigation and no-op hooks for subclasses. A background flag
 * makes the next onResume re-check guest status.
 */
package com.evtetec.disneylife.views.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Process;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.adobe.mobile.Config;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.framework.NavigationHelperBase;
import com.evtetec.disneylife.framework.ShakeDetector;
import com.evtetec.disneylife.framework.VolleySingleton;
import com.evtetec.disneylife.framework.playback.HeadsetIntentReceiver;
import com.evtetec.disneylife.framework.playback.IHandleHeadsetEvents;
import com.evtetec.disneylife.interfaces.IGlobalMessagesCallback;
import com.evtetec.disneylife.managers.ConfigManager;
import com.evtetec.disneylife.managers.ConnectionManager;
import com.evtetec.disneylife.managers.ContentData;
import com.evtetec.disneylife.managers.DownloadEventManager;
import com.evtetec.disneylife.managers.GuestStatusManager;
import com.evtetec.disneylife.managers.HorizonApp;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.InteractionManager;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.NavigationManager;
import com.evtetec.disneylife.managers.analytics.AnalyticsManager;
import com.evtetec.disneylife.managers.authentication.ApiToken;
import com.evtetec.disneylife.managers.authentication.AuthManager;
import com.evtetec.disneylife.readium.WebViewActivity;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.ProgressOverlay;
import com.evtetec.disneylife.views.controls.ProgressIndicator;
import com.evtetec.disneylife.views.controls.modals.KillSwitchModal;
import com.evtetec.disneylife.views.controls.modals.TimeoutModal;
import com.evtetec.disneylife.views.controls.modals.UpdateWarningModal;
import com.evtetec.disneylife.views.fragments.DisneyDialog;
import com.evtetec.disneylife.views.fragments.downloads.DownloadFragmentAlbum;
import com.evtetec.disneylife.views.fragments.downloads.DownloadFragmentShow;
import com.evtetec.disneylife.views.fragments.downloads.DownloadOverviewFragment;
import com.evtetec.horizonhttp.datamodel.GuestStatusResponseModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.google.inject.Inject;

import roboguice.activity.RoboFragmentActivity;

public class BaseActivity extends RoboFragmentActivity implements
    ConnectionManager.IConnectionHandler, IHandleHeadsetEvents, ApiToken.ApiTokenListener,
    IGlobalMessagesCallback {

    private static final String TAG = "BaseActivity";

    /**
     * Request code used by navigateToPlayer; onActivityResult pairs it with
     * RESULT_CODE_PLAYER_IN_BACKGROUND to mark the app as having gone to the background.
     */
    public static final int REQUEST_CODE_PLAYER_IN_BACKGROUND = 1000;

    public static final int RESULT_CODE_PLAYER_IN_BACKGROUND = 1001;

    protected ViewGroup _contentView;

    /**
     * Set when the user confirms the exit dialog; onDestroy then kills the whole process.
     */
    protected boolean _kill = false;

    protected ProgressIndicator _progressIndicator;

    protected AnalyticsManager _analyticsManager;

    protected ConnectionManager _connectionChangeReceiver;

    @Inject
    protected AuthManager _authManager;
    @Inject
    protected ConfigManager _configManager;

    private SensorManager _sensorManager;
    private Sensor _accelerometer;
    private ShakeDetector _shakeDetector;
    private HeadsetIntentReceiver _headsetReceiver;
    private PhoneStateListener _phoneStateListener;

    /**
     * Holds the dialog from showErrorDialog or showFullErrorDialog, so a new one cancels the
     * previous and at most one such dialog is open. Dialogs from showAlertDialog are not stored
     * here.
     */
    protected Dialog _dialog;

    /**
     * Limits the update warning to one showing per activity instance.
     */
    private boolean _wasUpdateWarningModalShown;

    /**
     * True while toggleTrackingAndNetworking has paused analytics and the Volley queue; onResume
     * restarts both, and onDestroy destroys analytics if it is still set.
     */
    private boolean _trackingAndNetworkingPaused = false;

    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    /**
     * Set by onAppBackgrounded or by a player result; the next onResume of a non-auth screen
     * checks guest status and clears it.
     */
    private boolean appInBackground = false;

    /**
     * Flag to check if the an activity is visible or not.
     */
    private boolean isVisible = false;

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Both overloads finish setup only after the layout exists, since setUpContentView looks
        // up views in it.
        setUpContentView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setUpContentView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _analyticsManager = AnalyticsManager.getInstance();

        _sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        _accelerometer = _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        _shakeDetector = new ShakeDetector();
        // Shake events go to handleShakeEvent, which does nothing here; detection runs only
        // between onResume and onPause, while the listener is registered.
        _shakeDetector.setOnShakeListener(this::handleShakeEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read by showDisneyCustomizedDialog, which shows its dialog only while this is true.
        isVisible = true;

        Config.collectLifecycleData(this);

        handleOrientationLock();

        // Points the shared ProgressOverlay back at this screen's indicator, since another
        // activity may have set its own while it was in front.
        ProgressOverlay.setProgressIndicator(_progressIndicator);

        // Restarts tracking and networking paused by toggleTrackingAndNetworking, and clears the
        // flag so onDestroy will not destroy analytics.
        if (_trackingAndNetworkingPaused) {
            _trackingAndNetworkingPaused = false;

            _analyticsManager.resume();
            VolleySingleton.getInstance().getRequestQueue().start();
        }
        // The connection receiver is on by default and the headset receiver off; subclasses change
        // this through handleConnectionChange and handleHeadsetEvents.
        if (handleConnectionChange()) {
            registerConnectionReceiver();
        }

        if (handleHeadsetEvents()) {
            registerHeadsetReceiver();
        }

        _sensorManager.registerListener(_shakeDetector, _accelerometer, SensorManager.SENSOR_DELAY_UI);

        // This activity is the listener, and its success and failure callbacks do nothing unless a
        // subclass overrides them.
        _authManager.refreshApiToken(this);

        // On an AuthActivity the guest check is skipped and the flag stays set.
        if (appInBackground) {
            if (!(this instanceof AuthActivity)) {
                GuestStatusManager.getInstance(horizonApp).checkGuestStatus(this);
                // This will set the flag to false irrespective of guest being
                // force-logged out or NOT.
                appInBackground = false;
            }
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so no customized dialog is shown once pausing starts.
        isVisible = false;
        super.onPause();

        Config.pauseCollectingLifecycleData();

        // Undoes onResume's registrations; each unregister copes with a receiver that was never
        // registered.
        unregisterConnectionReceiver();

        unregisterHeadsetReceiver();

        _sensorManager.unregisterListener(_shakeDetector);
    }

    @Override
    protected void onDestroy() {
        // Analytics is destroyed only if this screen left it paused.
        if (_trackingAndNetworkingPaused) {
            _analyticsManager.destroy();
        }

        // LISTEN_NONE stops call-state updates so the listener does not outlive the activity;
        // errors are logged and ignored.
        if (_phoneStateListener != null) {
            try {
                TelephonyManager tManager = (TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE);
                tManager.listen(_phoneStateListener, PhoneStateListener.LISTEN_NONE);
            } catch (Exception ex) {
                Log.e(TAG, "stopPhoneStateListener error", ex);
            }
            _phoneStateListener = null;
        }

        super.onDestroy();

        // Runs after super.onDestroy so normal teardown finishes before the process ends; the
        // download status receiver is unregistered first.
        if (_kill) {
            // The user chose to exit: stop the process entirely
            DownloadEventManager.unregisterDownloadStatusReceiver();

            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Each touch or key event restarts the inactivity timer kept by InteractionManager.
        InteractionManager.getInstance().resetActivityTimer();
    }

    public void openAuthActivity() {

        // Skipped while this activity is finishing or an outage is running.
        if (!isFinishing()
                && !HorizonApp.getInstance().getOutageHelper().isOutageRunning()) {
            Intent intent = new Intent(this, AuthActivity.class);

            // SINGLE_TOP reuses an AuthActivity already on top, and this screen is finished so
            // back does not return to it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

            finish();
        }
    }

    /**
     * Passing true stops analytics and the shared Volley request queue; the stored flag lets
     * onResume restart them.
     */
    public void toggleTrackingAndNetworking(boolean trackingAndNetworkingOffFlag) {
        _trackingAndNetworkingPaused = trackingAndNetworkingOffFlag;

        if (trackingAndNetworkingOffFlag) {
            _analyticsManager.pause();
            VolleySingleton.getInstance().getRequestQueue().stop();

        } else {
            _analyticsManager.resume();
            VolleySingleton.getInstance().getRequestQueue().start();

        }
    }

    public void returnToAuthActivity(boolean changeEmailAddress, boolean changeEmailFlag) {
        final Intent intent = new Intent(this, AuthActivity.class);

        // Extras are added only in the change-email case. FLOW is 1 for sign-in only and 0 when
        // sign-up is allowed; for example, onStartSignIn passes true and true, which gives FLOW 1.
        if (changeEmailAddress) {

            intent.putExtra("FROM_GUEST_STATUS", true);

            // 0 == sign up too, 1 == sign in only
            intent.putExtra("FLOW", changeEmailFlag ? 1 : 0);
        }

        startActivity(intent);

        // In the change-email case this screen stays in the back stack; otherwise it is finished.
        if (changeEmailAddress == false) {
            finish();

        }
    }

    private void registerHeadsetReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);

        // A new receiver is made on each resume, and it reports plug and media-button events to
        // this activity's headset callbacks.
        _headsetReceiver = new HeadsetIntentReceiver(this);

        registerReceiver(_headsetReceiver, intentFilter);
    }

    private void unregisterHeadsetReceiver() {
        if (_headsetReceiver != null) {
            try {
                unregisterReceiver(_headsetReceiver);
                // The field is cleared only after a successful unregister; an
                // IllegalArgumentException for a receiver that is not registered is only logged.
                _headsetReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "ERROR: unregisterReceiver(_headsetReceiver) " + e.getMessage());
            }
        }
    }

    private void registerConnectionReceiver() {
        // One shared ConnectionManager receives connectivity broadcasts, and this activity joins
        // its handler list for callbacks such as onOnline.
        _connectionChangeReceiver = ConnectionManager.getInstance();

        registerReceiver(_connectionChangeReceiver, new IntentFilter(
            ConnectivityManager.CONNECTIVITY_ACTION));

        ConnectionManager.registerConnectionHandler(this);
    }

    private void unregisterConnectionReceiver() {
        if (_connectionChangeReceiver != null) {
            try {

                unregisterReceiver(_connectionChangeReceiver);
                _connectionChangeReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "ERROR: unregisterReceiver(_connectionChangeReceiver) " + e.getMessage());
            }
        }

        // The handler is removed even when no receiver was registered.
        ConnectionManager.removeConnectionHandler(this);
    }

    private void setUpContentView() {
        _contentView = (ViewGroup) findViewById(android.R.id.content);
        _progressIndicator = (ProgressIndicator) findViewById(R.id.progress_overlay);

        // The indicator is null when the layout has no progress_overlay view, and the progress
        // methods check for that.
        ProgressOverlay.setProgressIndicator(_progressIndicator);

        horizonApp.getFontManager().applyFontsToGroup(_contentView);

        handleOrientationLock();

        // Runs on each content change; the existing listener is reused and registered again, not
        // duplicated.
        startPhoneStateListener();
    }

    /**
     * Registers a listener for call state changes and forwards them to
     * {@link #onPhoneStateChange(int)}.
     */
    private void startPhoneStateListener() {
        try {
            TelephonyManager tManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
            if (_phoneStateListener == null) {
                _phoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        BaseActivity.this.onPhoneStateChange(state);
                    }
                };
            }
            // Any failure to get the service or to register is logged, and the activity carries on
            // without call-state updates.
            tManager.listen(_phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception ex) {
            Log.e(TAG, "startPhoneStateListener error", ex);
        }
    }

    /**
     * Called with the new call state whenever it changes, via {@link #startPhoneStateListener()}.
     * Subclasses that need to react to calls override this.
     */
    protected void onPhoneStateChange(int state) {
    }

    private void handleOrientationLock() {
        // Phones are locked to portrait unless a subclass returns true from canRotateOnPhone;
        // tablets are left alone.
        if (!canRotateOnPhone() && !horizonApp.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected boolean canRotateOnPhone() {
        return false;
    }

    protected boolean handleConnectionChange() {
        return true;
    }

    protected boolean handleHeadsetEvents() {
        return false;
    }

    public void hideKeyboard() {
        // Needs setContentView to have run first, since _contentView supplies the window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_contentView.getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showExitDialog() {
        showAlertDialog(null, android.R.drawable.ic_dialog_alert, MessageHelper
            .getLocalizedString(getString(R.string.genericExit)), MessageHelper
            .getLocalizedString(getString(R.string.leaveApplication)), MessageHelper
            .getLocalizedString(getString(R.string.genericOk)),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // finish only schedules destruction, so _kill is set before onDestroy reads it
                    // and kills the process.
                    finish();
                    _kill = true;
                }
            }, MessageHelper.getLocalizedString(getString(R.string.genericCancel)), null, false,
            null);
    }

    public void showErrorDialog(int titleResourceId, int messageResourceId) {
        String titleStr = getString(titleResourceId);
        String msgStr = getString(messageResourceId);

        showErrorDialog(titleStr, msgStr);
    }

    public void showErrorDialog(String titleStr, String msgStr) {
        // Nothing is shown once the activity is destroyed.
        if (isDestroyed()) { return; }

        if (_dialog != null) {
            _dialog.cancel();
        }

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Clearing _dialog records that no tracked dialog is left to cancel.
                dialog.cancel();
                _dialog = null;
            }
        };

        // The device default theme is applied by wrapping this activity as the dialog's context.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
            android.R.style.Theme_DeviceDefault));

        builder.setTitle(titleStr).setMessage(msgStr)
            .setPositiveButton(getString(R.string.ok), onClickListener);

        _dialog = builder.create();

        _dialog.show();
    }

    public void showFullErrorDialog(String title, String message, int btn1Label,
        DialogInterface.OnClickListener btn1Listener, int btn2Label,
        DialogInterface.OnClickListener btn2Listener) {
        // Button labels are string resource ids; a null listener just closes the dialog.
        if (_dialog != null) {
            _dialog.cancel();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
            android.R.style.Theme_DeviceDefault));

        builder.setTitle(title).setMessage(message)
            .setPositiveButton(getString(btn1Label), btn1Listener)
            .setNegativeButton(getString(btn2Label), btn2Listener);

        _dialog = builder.create();

        _dialog.show();
    }

    public void showReinstallAppAlertDialog() {
        // Title and message come from MessageHelper keys, with a fixed error code appended after a
        // blank line. The only button is OK with no listener, and the dialog cannot be cancelled.
        showAlertDialog(null, android.R.drawable.ic_dialog_alert, MessageHelper
            .getLocalizedTitleString("catastrophic_error"), MessageHelper
            .getLocalizedString("catastrophic_error") + "\n\nErrorCode: 115",
            getString(R.string.ok), null, null, null, false, null);
    }

    public void showAlertDialog(Integer themeResourceId, Integer alertIconId, String title,
        String message, String positiveLabel,
        DialogInterface.OnClickListener positiveButtonListener, String negativeLabel,
        DialogInterface.OnClickListener negativeButtonListener, boolean cancellable,
        View customView) {

        // Suppressed once destroyed or during an outage. A null theme falls back to the device
        // default, and a null icon, message, label or view leaves that part out.
        if (isDestroyed() == false
                && HorizonApp.getInstance().getOutageHelper().isOutageRunning() == false) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                themeResourceId != null ? themeResourceId : android.R.style.Theme_DeviceDefault));

            if (alertIconId != null) builder.setIcon(alertIconId);
            builder.setTitle(title);
            if (message != null) builder.setMessage(message);
            if (positiveLabel != null)
                builder.setPositiveButton(positiveLabel, positiveButtonListener);
            if (negativeLabel != null)
                builder.setNegativeButton(negativeLabel, negativeButtonListener);

            if (customView != null) builder.setView(customView);

            AlertDialog alert = builder.create();

            // This dialog is not kept in _dialog, so showErrorDialog will not cancel it.
            alert.setCancelable(cancellable);

            alert.show();
        }
    }

    /**
     * <p>
     * Method used to show the customized Dialog for the Locale specific messages.
     * </p>
     * 
     * @param title Title text
     * @param message Message Text
     * @param positiveButtonText Positive Button Label
     * @param negativeButtonText Negative Button Label
     * @param neutralButtonText Neutral Button Label
     * @param positiveClickListener {@link DisneyDialog.DialogClickListener} for positive button
     * @param negativeClickListener {@link DisneyDialog.DialogClickListener} for negative button
     * @param cancelable Property to toggle dialog cancellation
     * @param onCancelListener {@link DialogInterface.OnCancelListener} to handle Dialog cancellation
     */
    public void showDisneyCustomizedDialog(String title, String message, String positiveButtonText,
        String negativeButtonText, String neutralButtonText,
        DisneyDialog.DialogClickListener positiveClickListener,
        DisneyDialog.DialogClickListener negativeClickListener,
        boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {

        DisneyDialog customizedDialog = DisneyDialog.newInstance(title, message, positiveButtonText, negativeButtonText,
                neutralButtonText,
                positiveClickListener,
                negativeClickListener,
                cancelable,
                onCancelListener);
        // The dialog is built either way but shown only between onResume and onPause; otherwise it
        // is dropped.
        if (isVisible) {
            customizedDialog.show(getFragmentManager(), "DISNEY_DIALOG_TAG");
        }
    }
    
    /**
     * This method is to show the {@link #_progressIndicator}.
     */
    public void showProgressIndicator() {
        showProgressIndicator(false);
    }
    
    /**
     * This method is used to start the {@link #_progressIndicator} with background as opacue. 
     * @param opacue whether the background is opaque
     */
    public void showProgressIndicator(boolean opacue) {
        // Does nothing when the layout has no progress overlay.
        if (_progressIndicator == null) return;
        _progressIndicator.setIsOpaqueBackground(opacue);
        _progressIndicator.start();
    }

    public void hideProgressIndicator() {
        if (_progressIndicator == null) return;
        _progressIndicator.stop();
    }

    public void setProgressIndicatorText(String text) {
        // Unlike show and hide, this has no null check, so it needs an indicator in the layout.
        _progressIndicator.setProgressText(text);
    }

    public void showToast(String message, boolean isServerErrorResponse) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);

        if (isServerErrorResponse) {
            // Server error toasts sit at the top centre; others use the default position.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

        toast.show();
    }

    public void showToast(int messageId, boolean isServerErrorResponse) {
        String message = getString(messageId);

        showToast(message, isServerErrorResponse);
    }

    public void showUnknownServerErrorToast() {
        String message = MessageHelper.getLocalizedString("unknown_server_error");

        showToast(message, true);
    }

    public void showUnknownErrorDialog() {
        String title = MessageHelper.getLocalizedTitleString("unexpected_error");
        String message = MessageHelper.getLocalizedString("unexpected_error");

        showErrorDialog(title, message);
    }

    public void navigateToPlayer(BaseItemModel contentData, boolean music) {
        Intent playerActivityIntent = NavigationHelperBase.buildItemPlayerIntent(this, contentData,
            music);

        // Started for a result so that onActivityResult can see the player's background result
        // code.
        startActivityForResult(playerActivityIntent, REQUEST_CODE_PLAYER_IN_BACKGROUND);
    }

    public void navigateToDownloadPlayer(DownloadedInfo downloadInfo, ContentData contentData) {
        Intent playerActivityIntent = NavigationHelperBase.buildDownloadedItemPlayerIntent(this,
            downloadInfo, contentData);

        startActivity(playerActivityIntent);
    }

    public void navigateToLiveStreamPlayer() {
        Intent playerActivityIntent = NavigationHelperBase.buildLiveStreamItemPlayerIntent(this);

        startActivity(playerActivityIntent);
    }

    public void showUpdateWarningModal() {
        // Shown at most once per activity instance.
        if (!_wasUpdateWarningModalShown) {
            UpdateWarningModal modal = UpdateWarningModal.newInstance();
            modal.show();

            _wasUpdateWarningModalShown = true;
        }
    }

    public void showKillSwitchModal() {
        KillSwitchModal modal = KillSwitchModal.newInstance(this);
        modal.show();
    }

    @Override
    public void onApiTokenRefreshSuccess(String apiToken) {

    }

    @Override
    public void onApiTokenRefreshFailure() {

    }

    public void tryRefresh() {

    }

    public void handleExpiredToken() {

    }

    @Override
    public void onOnline() {
        // Return of connectivity is forwarded to the app; going offline does nothing here.
        HorizonApp.getInstance().onOnline();
    }

    @Override
    public void onOffline() {
    }

    public void showConnectionModal() {
        TimeoutModal modal = TimeoutModal.newInstance();
        modal.show();
    }
    
    @Override
    public void onConnectionChanged(ConnectionManager.ConnectionState state) {
    }

    protected void handleShakeEvent(final int count) {
        
    }

    @Override
    public void onHeadsetPluggedIn() {
        
    }

    @Override
    public void onHeadsetUnplugged() {
        
    }

    @Override
    public void onMediaButton() {
        
    }

    protected boolean isInDownloads() {
        // True when the current fragment is the download overview, album or show screen.
        return NavigationManager.getCurrentFragment() instanceof DownloadOverviewFragment
                || NavigationManager.getCurrentFragment() instanceof DownloadFragmentAlbum
                || NavigationManager.getCurrentFragment() instanceof DownloadFragmentShow;
    }

    protected boolean isInPlayers() {
        // True for the video player, music player and web view screens.
        return this instanceof HorizonVideoPlayerActivity
                || this instanceof HorizonMusicPlayerActivityBase
                || this instanceof WebViewActivity;
    }

    @Override
    public void onStartSignIn() {
        // Goes back to the auth screen with FLOW 1 and keeps this screen; onStartSignUp does the
        // same with FLOW 0.
        returnToAuthActivity(true, true);
    }

    @Override
    public void onStartSignUp(boolean startFreshFlow, boolean isFromGuestStatus) {
        returnToAuthActivity(true, false);
    }

    @Override
    public void showGlobalMessage(GuestStatusResponseModel guestResponse) {
        GuestStatusManager.getInstance(horizonApp).handleGlobalMessages(guestResponse, this);
    }

    /**
     * Handle if App goes to background.
     */
    public void onAppBackgrounded() {
        this.appInBackground = true;
    }

    /**
     * Handle the result when guest status is confirmed after onResume.
     */
    @Override
    public void handleGuestStatus(GuestStatusResponseModel guestResponse) {
        // Need to override this in subclass
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A player that reports it went to the background makes the next onResume run the guest
        // status check, as onAppBackgrounded does.
        if ((requestCode == BaseActivity.REQUEST_CODE_PLAYER_IN_BACKGROUND)
                && (resultCode == BaseActivity.RESULT_CODE_PLAYER_IN_BACKGROUND)) {
            appInBackground = true;
        }
    }
}
