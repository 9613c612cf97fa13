/*
 * Fetches the guest status from the server and, when the status carries global messages, can show
 * the first message as a dialog that sends the user into sign-in or sign-up. checkGuestStatus
 * hands each successful response to the caller's IGlobalMessagesCallback. It asks the callback to
 * show the global message first when there is one, and then to handle the status.
 * handleGlobalMessages builds the dialog from a response by matching the message's buttons by key.
 * The hasOneId flag, set from the enabled feature list in init, decides whether the dialog's
 * action starts sign-in or sign-up.
 */
package com.evtetec.disneylife.managers;

import android.content.DialogInterface;

import com.android.volley.Response;
import com.evtetec.disneylife.interfaces.IGlobalMessagesCallback;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.views.activities.BaseActivity;
import com.evtetec.disneylife.views.fragments.DisneyDialog;
import com.evtetec.horizonhttp.datamodel.GuestStatusResponseModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

import java.util.List;

public class GuestStatusManager {

    private static GuestStatusManager instance;

    private HorizonAppBase horizonApp;
    private boolean hasOneId;
    public static final int FLOW_SIGNUP = 0;
    public static final int FLOW_LOGIN = 1;
    public static final String KEY_FLOW = "FLOW";
    public static final String KEY_FROM_GUEST_STATUS = "FROM_GUEST_STATUS";

    /**
     * Always replaces the instance, unlike getInstance, so an init that comes later overrides a
     * default instance created earlier.
     */
    public static void init(HorizonAppBase app, List<String> enabledFeatures) {
        instance = new GuestStatusManager();
        instance.horizonApp = app;
        // A null feature list counts as the ONE_ID feature being off.
        instance.hasOneId = enabledFeatures != null && enabledFeatures.contains("ONE_ID");
    }

    /**
     * Creates a default instance with hasOneId false only if none exists yet; an existing instance
     * is returned unchanged and the app argument is ignored.
     */
    public static GuestStatusManager getInstance(HorizonAppBase app) {
        if (instance == null) {
            instance = new GuestStatusManager();
            instance.horizonApp = app;
            instance.hasOneId = false;
        }
        return instance;
    }

    public boolean hasOneId() {
        return hasOneId;
    }

    public void checkGuestStatus(final IGlobalMessagesCallback callback) {
        horizonApp.getHttpClient().getGuestStatus(new Response.Listener<GuestStatusResponseModel>() {
            @Override
            public void onResponse(GuestStatusResponseModel guestStatusResponseModel) {
                if (callback != null) {
                    // showGlobalMessage is called only when the message list is non-empty, and
                    // handleGuestStatus runs straight after it either way. With a null callback
                    // the response is dropped.
                    if (guestStatusResponseModel.getGlobalMessages() != null && guestStatusResponseModel.getGlobalMessages().size() > 0) {
                        callback.showGlobalMessage(guestStatusResponseModel);
                    }
                    callback.handleGuestStatus(guestStatusResponseModel);
                }
            }
        }, new Response.Listener<HorizonHttpError>() {
            // Errors are ignored, so the callback hears nothing when the request fails.
            @Override
            public void onResponse(HorizonHttpError error) {

            }
        });
    }

    public void handleGlobalMessages(final GuestStatusResponseModel response, final IGlobalMessagesCallback callback) {
        // Without a current activity there is nowhere to show the dialog, so the call does
        // nothing.
        if (horizonApp.getActivity() == null) {
            return;
        }
        // Only the first message is shown. The list must be non-empty here, which checkGuestStatus
        // makes sure of before it calls showGlobalMessage.
        GuestStatusResponseModel.GlobalMessages messages = response.getGlobalMessages().get(0);
        GuestStatusResponseModel.Buttons actionButton = null, cancelButton = null;
        if (messages.getButtons() != null) {
            for (GuestStatusResponseModel.Buttons button : messages.getButtons()) {
                String buttonKey = button.getKey();
                // Keys other than these two are ignored, and if a key repeats, the last matching
                // button wins.
                switch (buttonKey) {
                    case "action::launch_oneid":
                        actionButton = button;
                        break;
                    case "confirm::close":
                        cancelButton = button;
                        break;
                }
            }
        }

        Log.d("GlobalMessage","Showing Pop up");
        // A fragment already holding this tag means a dialog is on screen, so a second one is not
        // stacked on top of it.
        if(horizonApp.getActivity().getFragmentManager().findFragmentByTag("DISNEY_DIALOG_TAG") != null){
            return;
        }
        final String actionLabel;
        final String cancelLabel;

        if (actionButton != null) {
            actionLabel = actionButton.getLabel();
        } else {
            actionLabel = null;
        }
        if (cancelButton != null) {
            cancelLabel = cancelButton.getLabel();
        } else {
            cancelLabel = null;
        }
        // A button that was not found gives a null label. The boolean argument after the two
        // listeners is true only when the message has more than one button.
        horizonApp.getActivity().showDisneyCustomizedDialog(messages.getTitle(), messages.getBody(), actionLabel,
                cancelLabel, null, new DisneyDialog.DialogClickListener() {
                    @Override
                    public void onClick(DisneyDialog dialog, boolean checkBox) {
                        dialog.dismiss();
                        horizonApp.getAnalyticsManager().trackMigrateLogin(actionLabel.toLowerCase());
                        // With ONE_ID enabled the action starts sign-in; otherwise it starts
                        // sign-up and passes along the dialog's checkbox state.
                        if (hasOneId) {
                            callback.onStartSignIn();
                        } else {
                            callback.onStartSignUp(true, checkBox);
                        }
                    }
                }, new DisneyDialog.DialogClickListener() {
                    @Override
                    public void onClick(DisneyDialog dialog, boolean checkbox) {
                        dialog.dismiss();
                        horizonApp.getAnalyticsManager().trackIgnoreMigrateLogin(cancelLabel.toLowerCase());
                        // Both the cancel button and cancelling the dialog pass the original
                        // response back to handleGuestStatus, so normal handling carries on.
                        callback.handleGuestStatus(response);
                    }
                }, messages.getButtons() != null && messages.getButtons().size() > 1,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.handleGuestStatus(response);
                    }
                });
    }
}
