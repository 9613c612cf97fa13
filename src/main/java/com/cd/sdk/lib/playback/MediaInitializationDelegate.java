/*
 * Serves as a base listener for media initialization. The current callbacks onResult, onStep and
 * onFailureStep do nothing until overridden. The deprecated step and state callbacks log and, for
 * content verification and license failures, pass the errors on to onFailure. Subclasses can call
 * handleContentVerificationErrorDialogs to turn a failed step and its first error into a blocking
 * alert dialog, which showAlertDialog builds with the context from the constructor.
 */
package com.cd.sdk.lib.playback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cd.sdk.lib.playback.interfaces.IMediaInitializationListener;

import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.webservice.util.Fault;
import sdk.contentdirect.webservice.util.WebServiceException;

/**
 * Base listener for the media initialization flow; the deprecated step callbacks
 * can show alert dialogs for failed steps.
 */
public class MediaInitializationDelegate implements IMediaInitializationListener {
    // Deprecations
    @Deprecated
    private String noContentTitle = "No Content";
    /**
     * These fixed English dialog strings are used only by handleContentVerificationErrorDialogs;
     * they are private, so subclasses cannot change them.
     */
    @Deprecated
    private String noContentMessage = "No Content is available for this product.";
    @Deprecated
    private String streamLimitTitle = "Stream Limit Reached";
    @Deprecated
    private String streamLimitMessage = "You have reached your maximum number of allowed concurrent streams";
    @Deprecated
    private String rentalLimitTitle = "Rental Download Limit Reached";
    @Deprecated
    private String rentalLimitMessage = "You have reached your maximum number of allowed post-purchase downloads.";
    @Deprecated
    private String licenseFailedMessage = "License acquisition failed. Please try again.";
    @Deprecated
    private String licenseTitle = "License Acquisition";
    @Deprecated
    private String okButtonText = "OK";

    /**
     * Values passed to the deprecated callbacks; the dialog handler reacts only to
     * CONTENT_VERIFICATION or ACQUIRING_LICENSE paired with FAILED.
     */
    @Deprecated
    public static enum MediaInitializationSteps {
        CONTENT_VERIFICATION,
        ACQUIRING_LICENSE,
        MEDIA_METADATA_REQUEST,
        START_PLAYBACK,
    }

    @Deprecated
    public static enum MediaInitializationStates {
        IN_PROGRESS,
        FAILED,
        SUCCESS,
        PARTIAL_SUCCESS
    }

    /**
     * May be null, in which case showAlertDialog shows nothing.
     */
    private Context context;

    public MediaInitializationDelegate(Context context){
        SdkLog.getLogger().log(Level.FINE, "Constructor: MediaInitializationDelegate");
        this.context = context;
    }

    @Override
    public void onResult(MediaInitializationFlowResult result) {

    }

    @Override
    public void onStep(String stepData, Object data) {

    }

    @Override
    public void onFailureStep(String stepData, Exception exception) {

    }

    @Deprecated
    public void onComplete(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> states) {

    }

    @Deprecated
    protected void onComplete(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> states, Object data) {

    }

    @Deprecated
    public void onContentVerificationInProgress(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> states) {

    }

    @Deprecated
    public void onContentVerificationSuccess(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> states, Object data) {

    }

    /**
     * Logs the failure and forwards it to onFailure, which is empty here, so a subclass must
     * override onFailure to react.
     */
    @Deprecated
    public void onContentVerificationFailed(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> states, Exception... errors) {
        SdkLog.getLogger().log(Level.WARNING, "Content verification failed");
        onFailure(step, states, errors);
    }

    @Deprecated
    public void onAcquireLicenseInProgress(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> states) {

    }

    @Deprecated
    public void onAcquireLicenseSuccess(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> states) {

    }

    /**
     * Forwards to onFailure in the same way as a content verification failure.
     */
    @Deprecated
    public void onAcquireLicenseFailed(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> states, Exception... errors) {
        SdkLog.getLogger().log(Level.WARNING, "Acquire license failed");
        onFailure(step, states, errors);
    }

    @Deprecated
    public void onNetworkConnectionFailed(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> states, Exception... errors) {
        SdkLog.getLogger().log(Level.WARNING, "Network connection failed");
    }

    @Deprecated
    public void onFailure(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> states, Exception... errors) {

    }

    @Deprecated
    public void onCancel(Object data){
        SdkLog.getLogger().log(Level.FINE, "Canceling the media initialization process");
    }

    @Deprecated
    protected final void handleContentVerificationErrorDialogs(final Enum<MediaInitializationSteps> step, final Enum<MediaInitializationStates> states, final DialogInterface.OnClickListener positiveOnClickListener, final DialogInterface.OnClickListener negativeListener, final Exception... errors) {
        SdkLog.getLogger().log(Level.WARNING, "Content verification process halted: " + step.name());

        // Only negativeListener is attached to the dialogs below. The positive listener is
        // not used.
        if (negativeListener == null) {
            // Do not display any dialogs if there is no listener to close them.
            return;
        }

        // So then at this point show dialogs
        if (step != null) {
            // Only FAILED states produce dialogs; the other steps, such as MEDIA_METADATA_REQUEST
            // or START_PLAYBACK, and any other state show nothing.
            if (step.equals(MediaInitializationSteps.CONTENT_VERIFICATION) && states.equals(MediaInitializationStates.FAILED)) {
                if(errors != null && errors.length > 0) {

                    // The first error must be a WebServiceException. Otherwise a
                    // ClassCastException is thrown.
                    Fault.ErrorTypeEnum vError = ((WebServiceException)errors[0]).errorType;

                    // A null error type shows no dialog at all. A null or empty errors array, by
                    // contrast, shows the no-content dialog.
                    if (vError != null) {
                        // Concurrency and not-initialized faults show the stream limit dialog,
                        // time or access limit faults show the rental limit dialog, and any other
                        // type shows the no-content dialog, e.g. ContentTimeLimitExceeded shows
                        // "Rental Download Limit Reached".
                        switch (vError) {
                            case ConcurrencyLimitExceeded:
                            case ViewProductContentNotInitialized:
                            // No positive listener is passed, so each dialog's only button is OK,
                            // wired to negativeListener.
                            showAlertDialog(streamLimitTitle, streamLimitMessage, null, null, true, okButtonText, negativeListener);
                            break;
                            case ContentTimeLimitExceeded:
                            case ContentAccessLimitExceeded:
                            showAlertDialog(rentalLimitTitle, rentalLimitMessage, null, null, true, okButtonText, negativeListener);
                            break;
                            default:
                            showAlertDialog(noContentTitle, noContentMessage, null, null, true, okButtonText, negativeListener);
                            break;
                        }
                    }
                } else {
                    showAlertDialog(noContentTitle, noContentMessage, null, null, true, okButtonText, negativeListener);
                }

            } else if (step.equals(MediaInitializationSteps.ACQUIRING_LICENSE) && states.equals(MediaInitializationStates.FAILED)) {
                // There was a problem acquiring the license
                showAlertDialog(licenseTitle, licenseFailedMessage, null, null, true, okButtonText, negativeListener);
            }
        }
    }

    /**
     * Does nothing without a context. Each button is added only when its listener is non-null, and
     * the negative one also needs showNegativeButton to be true. A dialog with neither has no
     * buttons and, being non-cancelable, cannot be closed by the user.
     */
    protected final void showAlertDialog(String title, String message, String positiveButtonText, DialogInterface.OnClickListener positiveListener, Boolean showNegativeButton, String negativeButtonText, DialogInterface.OnClickListener negativeListener) {
        if (context == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false); // should not be able to press off the pane

        if(positiveListener != null){
            builder.setPositiveButton(positiveButtonText, positiveListener);
        }

        if(showNegativeButton) {
            if (negativeListener != null) {
                builder.setNegativeButton(negativeButtonText, negativeListener);
            }
        }

        AlertDialog dialog = builder.create();
        // Shown at once, so this must be called on the UI thread.
        dialog.show();
    }

    /**
     * Convenience form whose single button only dismisses the dialog.
     */
    protected final void showAlertDialog(String title, String message, String okButtonText) {
        final DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        showAlertDialog(title, message, null, null, true, okButtonText, negativeListener);
    }

}
