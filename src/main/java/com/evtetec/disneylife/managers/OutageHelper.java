package com.evtetec.disneylife.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.views.fragments.OutageModal;
import com.evtetec.horizonhttp.datamodel.OutageModel;
import com.evtetec.horizonhttp.datamodel.config.LocalizedMessage;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

/**
 * Tracks outage state for the app. While an outage lasts it re-polls every two minutes, and after
 * a recovery it skips checks for ten minutes.
 */
public class OutageHelper {
    private static final String TAG = "OutageHelper";

    //Maintenance period is 2 minutes
    private static final int OUTAGE_PERIOD = 1000 * 60 * 2;

    //Outage recovery is 10 minutes
    //Once recovered don't show the message for the next 10 minutes until it expires
    private static final int OUTAGE_RECOVERY_PERIOD = 1000 * 60 * 10;

    private boolean isOutageRunning = false;
    private boolean isCheckingForOutage = false;
    /**
     * Milliseconds of the last recovery. At 0 the difference from the current time always exceeds
     * the recovery period, so the first check goes to the service.
     */
    private long timeSinceLastOutageRecovery = 0;

    private Handler _handler;
    private OutageModal _fragment;
    private AlertDialog outageDialog;

    /**
     * The Handler posts to the looper of the thread that builds this helper, so delayed re-checks
     * run on that thread.
     */
    OutageHelper() {
        _handler = new Handler();
    }

    /**
     * Also clears the cool-down, so the next check calls the service again.
     */
    public void resetOutageStatus() {
        isOutageRunning = false;
        isCheckingForOutage = false;
        timeSinceLastOutageRecovery = 0;
    }

    public boolean isOutageRunning() {
        // An outage counts as running while a check is pending or the outage dialog is visible.
        return isOutageRunning || isCheckingForOutage || (outageDialog != null && outageDialog.isShowing());
    }

    public interface IOutageCallback {
        public void onNoOutage();
    }

    /**
     * Used by all services to determine if there is an outage present.
     * Once this is determined, the outage message is displayed.
     *
     * @param error    this is the error that occurred which caused this check to be made.  In
     *                 the event there is a transient outage, the error will be displayed at this point
     * @param callback - optional callback when the call finishes.  If this is provided,
     *                 no error checking is available.
     */
    void checkIfOutage(final HorizonHttpError error, final IOutageCallback callback) {
        //Set that I am checking for an outage
        isCheckingForOutage = true;

        long currTime = System.currentTimeMillis();
        // Example: a recovery 4 minutes ago gives diff=240000, which is below 600000, so the check
        // reports no outage without calling the service.
        long diff = currTime - timeSinceLastOutageRecovery;

        //Check to see if its within the recovery period of when the last outage recovered
        //If so then lets just ignore this.
        if (diff < OUTAGE_RECOVERY_PERIOD) {
            Log.d(TAG, "Outage >> 5 minutes cool down period ");

            isOutageRunning = false;
            isCheckingForOutage = false;

            // When a callback is given it replaces the general error handling, and the error is
            // not reported.
            if (callback != null) {
                callback.onNoOutage();
            } else {
                HorizonApp.getInstance().checkGeneralError(error);
            }
            return;
        }

        //Make the outage call
        HorizonApp.getInstance().getHttpClient().getOutageStatus(new Response.Listener<OutageModel>() {
            @Override
            public void onResponse(OutageModel oResp) {
                // Must be set before triggerOutageServiceCheck, which schedules a re-poll only
                // while this flag is true.
                isOutageRunning = oResp.isOutage();
                Log.d(TAG, "Outage >>  status is " + isOutageRunning);
                // A modal the system re-created stands in for the one shown here.
                if (_fragment != null && !_fragment.isAdded()) {
                    _fragment = (OutageModal) HorizonApp.getCurrentActivity().getFragmentManager().findFragmentByTag(OutageModal.TAG);
                }

                //Outage is running
                if (oResp.isOutage()) {
                    //Show the modal if its not added already
                    if (_fragment == null || !_fragment.isAdded()) {
                        // Requires a current activity, because showModal reads its fragment
                        // manager.
                        showModal(HorizonApp.getCurrentActivity(), oResp.getMessage());
                    }
                    //Check if the outage is still running in OUTAGE_PERIOD
                    triggerOutageServiceCheck(error, callback);
                } else {
                    //No longer outage
                    //Remove the fragment if its still there...
                    if (!(_fragment == null || !_fragment.isAdded())) {
                        // Recovery, including the cool-down and the auth screen, happens only when
                        // the outage modal was actually on screen.
                        dismissModal();
                        recoverFromOutage();
                    }
                    isOutageRunning = false;
                    isCheckingForOutage = false;
                    if (callback != null) {
                        callback.onNoOutage();
                    } else {
                        HorizonApp.getInstance().checkGeneralError(error);
                    }
                }

            }
        }, new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(HorizonHttpError object) {
                // A failed status call is treated as no outage. Without a callback, the original
                // error goes to the general error handling.
                isOutageRunning = false;
                isCheckingForOutage = false;
                if (callback != null) {
                    callback.onNoOutage();
                } else {
                    HorizonApp.getInstance().checkGeneralError(error);
                }
            }
        });
    }

    /**
     * Creates the maintenance modal with given argument
     *
     * @param currentActivity active context
     * @param content         content of the modal to display
     */
    private void showModal(Activity currentActivity, String content) {
        // Any modal already shown under this tag blocks another, even one this helper did not
        // create.
        if (currentActivity.getFragmentManager()
                .findFragmentByTag("OUTAGE_MODAL_TAG") != null) {
            return; // don't show additional modal fragments
        }

        //Create the modal
        _fragment = OutageModal.newInstance(content, this);
        _fragment.show(currentActivity.getFragmentManager(),
                "OUTAGE_MODAL_TAG");

        Log.d(TAG, "Showing maintenance modal.");
    }


    /**
     * Closes open modal and navigates to the Home page of the app.
     */
    private void dismissModal() {
        if (_fragment == null){
            Log.d(TAG, "Trying to dismiss modal but modal is null...");
            return;
        }
        // Clearing the reference below lets the next outage create a new modal.
        _fragment.dismissAndGoToHome();

        _fragment = null;

        Log.d(TAG, "Dismissing maintenance modal.");
    }


    /**
     * Creates an outage alert dialog
     *
     * @param message
     */
    private void showOutageDialog(String message) {

        LayoutInflater factory = LayoutInflater.from(HorizonApp.getCurrentActivity());
        final View dailogLayout = factory.inflate(R.layout.outage_layout, null);
        TextView dailogMessage = (TextView) dailogLayout.findViewById(R.id.dialog_msg);
        TextView dailogTitle = (TextView) dailogLayout.findViewById(R.id.dialog_title);
        NetworkImageView dailogImage = (NetworkImageView) dailogLayout.findViewById(R.id.dialog_image);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(HorizonApp.getCurrentActivity(), R.style.OutageDialog));
        builder.setView(dailogLayout);
        outageDialog = builder.create();
        dailogMessage.setText(message);
        LocalizedMessage o = MessageHelper.getLocalizedMessage(HorizonApp.getInstance().getString(R.string.outage));
        if (o != null && o.getData() != null && o.getData().size() > 0) {
            dailogImage.setImageUrl(o.getData().get(0).getImage(), HorizonApp.getInstance().getImageLoader());
            dailogTitle.setText(o.getData().get(0).getText());
        }


        outageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Closing the dialog clears both flags so isOutageRunning stops reporting an
                // outage.
                isCheckingForOutage = false;
                isOutageRunning = false;
            }
        });
        // The dialog cannot be cancelled by the user and closes only from code.
        outageDialog.setCancelable(false);
        outageDialog.show();
        Log.d(TAG, "Outage >>  modal visible");
    }

    /**
     * Resets the outage state, starts the recovery period and opens the auth activity.
     */
    private void recoverFromOutage() {
        Log.d(TAG, "Outage >> Recovered from outage");
        isOutageRunning = false;
        isCheckingForOutage = false;

        // Starts the ten-minute window in which checkIfOutage reports no outage.
        timeSinceLastOutageRecovery = System.currentTimeMillis();
        //Call handle session
        HorizonApp.getCurrentActivity().openAuthActivity();
    }

    /*
       *Triggers the an outage service check if an outage is found to be running.  It goes forward in two minute intervals
       * to check if the service is still running the outage message.  Once the outage is not running the
        * callback in the outage service is invoked.
    */
    private void triggerOutageServiceCheck(final HorizonHttpError error,
                                           final IOutageCallback callback) {
        // Each poll that still sees an outage schedules one more, 120000 ms later, carrying the
        // same error and callback until the outage ends.
        if (isOutageRunning) {
            _handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Outage >>  modal visible and 2 minutes service running");
                    checkIfOutage(error, callback);
                }
            }, OUTAGE_PERIOD);
        }
    }
}
