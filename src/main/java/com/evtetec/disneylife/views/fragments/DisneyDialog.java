package com.evtetec.disneylife.views.fragments;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonButtonView;
import com.evtetec.disneylife.extensions.HorizonTextView;
import com.evtetec.disneylife.managers.HorizonAppBase;

/**
 * Generic Dialog for our app. Do not implement for every need. Make small changes to this
 * as per the need.
 * <p/>
 * This is created as a regular fragment, however when calling from the activity call
 * the show on the fragment manager for dialog fragment.
 * Make sure you implement DialogClickListener and implement the interface methods
 * to be called back when clicked.
 */
public class DisneyDialog extends DialogFragment {

    /**
     * Tag to pass when showing this dialog through the fragment manager.
     */
    public static final String TAG = "DISNEY_DIALOG_TAG";

    /**
     * Keys into the arguments bundle; newInstance writes them and onCreateView reads them back, so
     * both must use the same constants.
     */
    private static final String TITLE = "title"; //bundle arguments
    private static final String MESSAGE = "message";
    private static final String POSITIVE_BUTTON = "positiveButtonText";
    private static final String NEGATIVE_BUTTON = "negativeButtonText";
    private static final String IS_CANCELABLE = "isCancelable";
    private static final String IMAGE_URL = "imageUrl";

    private DialogClickListener positiveButtonListener;
    private DialogClickListener negativeButtonListener;
    private DialogInterface.OnCancelListener onCancelListener;


    /**
     * Creates a new instance with the params
     *
     * @param title                   - Sets the title
     * @param message                 - Sets the message
     * @param positiveButtonText      - Sets the positive button text value
     * @param negativeButtonText      - Sets the negative button text value
     * @param imageUrl                - Sets the image url value
     * @param positiveButtonListener  - Sends you a callback on positive button click
     * @param negativeButtonListener  - Sends you a callback on negative button click
     * @param isCancelable            - If false this dialog will not be cancelable
     * @param onCancelListener        - If the dialog is cancellable, gives you the callback on cancel
     * @return A newly created DisneyDialog
     */

    public static DisneyDialog newInstance(String title,
            String message,
            String positiveButtonText,
            String negativeButtonText,
            String imageUrl,
            DialogClickListener positiveButtonListener,
            DialogClickListener negativeButtonListener,
            boolean isCancelable,
            DialogInterface.OnCancelListener onCancelListener) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putString(POSITIVE_BUTTON, positiveButtonText);
        args.putString(NEGATIVE_BUTTON, negativeButtonText);
        args.putBoolean(IS_CANCELABLE, isCancelable);
        args.putString(IMAGE_URL, imageUrl);

        DisneyDialog dialog = new DisneyDialog();
        dialog.positiveButtonListener = positiveButtonListener;
        dialog.negativeButtonListener = negativeButtonListener;
        dialog.onCancelListener = onCancelListener;
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 lets DialogFragment pick its default dialog theme for STYLE_NORMAL.
        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        Bundle args = getArguments();
        String message = null;
        String title = null;
        String positiveText = null;
        String negativeText = null;
        String imageUrl = null;
        // With no arguments the dialog is not cancelable and every text view, button and image is
        // hidden.
        boolean isCancelable = false;
        if (args != null) {
            title = args.getString(TITLE);
            message = args.getString(MESSAGE);
            positiveText = args.getString(POSITIVE_BUTTON);
            negativeText = args.getString(NEGATIVE_BUTTON);
            isCancelable = args.getBoolean(IS_CANCELABLE);
            imageUrl = args.getString(IMAGE_URL);
        }

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.disney_alert, null);

        HorizonTextView messageTextview = (HorizonTextView) dialogView
                .findViewById(R.id.dialog_msg);
        HorizonTextView titleTextView = (HorizonTextView) dialogView
                .findViewById(R.id.dialog_title);
        HorizonButtonView btnPositive = (HorizonButtonView) dialogView
                .findViewById(R.id.dialog_positive_button);
        HorizonButtonView btnNegative = (HorizonButtonView) dialogView
                .findViewById(R.id.dialog_negative_button);
        NetworkImageView dialogImage = (NetworkImageView) dialogView
                .findViewById(R.id.dialog_image);

        // Applied on every view creation from the stored flag. When false, back presses and
        // outside touches do not cancel, and onCancel is not called.
        setCancelable(isCancelable);

        // Any null or empty text hides its view, so callers switch a part off by passing null.
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(message)) {
            messageTextview.setText(message);
        } else {
            messageTextview.setVisibility(View.GONE);
        }

        // A button with no text is hidden and gets no click handler, so its listener is never
        // called.
        if (!TextUtils.isEmpty(positiveText)) {
            btnPositive.setText(positiveText);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listeners are not kept when the system re-creates the dialog; with none
                    // the click only closes it.
                    if (positiveButtonListener != null) {
                        positiveButtonListener.onClick(DisneyDialog.this, true);
                    } else {
                        dismiss();
                    }
                }
            });
        } else {
            btnPositive.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            btnNegative.setText(negativeText);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The negative click dismisses first and then calls the listener with false.
                    dismiss();
                    if (negativeButtonListener != null) {
                        negativeButtonListener.onClick(DisneyDialog.this, false);
                    }
                }
            });
        } else {
            btnNegative.setVisibility(View.GONE);
        }

        // The image is loaded through the shared app image loader; with no URL the image view is
        // removed from the layout.
        if (!TextUtils.isEmpty(imageUrl)) {
            dialogImage.setImageUrl(imageUrl, HorizonAppBase.getInstance().getImageLoader());
        } else {
            dialogImage.setVisibility(View.GONE);
        }

        return dialogView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs only on a cancel (back or outside touch when cancelable), not when a button calls
        // dismiss().
        super.onCancel(dialog);
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }

    /**
     * Callback with the dialog that was clicked and whether the positive
     * button was the one clicked.
     */
    public interface DialogClickListener {
        /**
         * isPositiveButtonClicked is true from the positive button and false from the negative
         * one.
         */
        void onClick(DisneyDialog caller, boolean isPositiveButtonClicked);
    }
}
