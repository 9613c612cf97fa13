/*
 * Shows a fingerprint prompt as a dialog with a title, a status line, an icon and a cancel button.
 * Callers build it with getDialogWithCallback, which stores the title and an optional cancel
 * callback before the dialog is shown; onCreateView then applies the title and binds the views.
 * Scan results arrive through updateWithResult from any thread and are applied on the UI thread. A
 * success stays on screen, while a failure is shown for ERROR_TIMEOUT_MILLIS and then reverted by
 * resetResultTextRunnable. The fragment instance is retained, so the stored title and callback
 * survive configuration changes.
 */
package com.evtetec.id.android.dialogs;

import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetec.id.android.R;

public class DIDFingerprintDialog extends DialogFragment {

    private static final long ERROR_TIMEOUT_MILLIS = 1600L;

    private DIDFingerprintDialogCallback callback;
    private String title;
    private TextView textView;
    private ImageView icon;

    /**
     * Notifies the callback only when one was supplied, but dismisses in every case, so cancelling
     * still closes the dialog when the callback is null.
     */
    @VisibleForTesting
    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(callback != null){
                callback.onCancel();
            }
            dismiss();
        }
    };

    /**
     * Restores the idle hint text, colour and icon. It is posted after a failed match, so the
     * error stays visible for ERROR_TIMEOUT_MILLIS (1.6 s). It reads only the views, as it may
     * run after the dialog has been dismissed.
     */
    private Runnable resetResultTextRunnable = new Runnable() {
        @Override
        public void run() {
            textView.setText(R.string.did_fingerprint_hint);
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.did_hint_color));
            icon.setImageResource(R.drawable.did_ic_fingerprint);
        }
    };

    /**
     * Throws IllegalArgumentException through setTitle when the title is null or empty, before any
     * callback is stored.
     */
    public static DIDFingerprintDialog getDialogWithCallback(@NonNull String title, @Nullable DIDFingerprintDialogCallback callback){
        DIDFingerprintDialog dialog = new DIDFingerprintDialog();
        dialog.setTitle(title);
        dialog.setCallback(callback);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        // The Material light dialog theme is applied only from API 21 on; older devices keep the
        // default dialog style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The icon and textView fields are assigned here, so updateWithResult may be called only
        // after this method has run and while an activity is attached.
        getDialog().setTitle(title);
        View contentView = inflater.inflate(R.layout.did_fingerprint_dialog_container, container, false);
        icon = (ImageView)contentView.findViewById(R.id.fingerprint_icon);
        textView = (TextView)contentView.findViewById(R.id.fingerprint_status);
        Button cancelButton = (Button)contentView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(cancelListener);

        return contentView;
    }

    public void setTitle(@NonNull String title) {
        if (title == null || title.isEmpty()) {
            throw new IllegalArgumentException("Dialog title must not be null");
        }
        this.title = title;
    }

    public void setCallback(@Nullable DIDFingerprintDialogCallback callback) {
        this.callback = callback;
    }

    public void updateWithResult(final boolean success){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancels any pending reset first, so a success that follows a failure is not
                // overwritten, and repeated failures restart the window: failures at 0 s and 1 s
                // revert the text at 2.6 s, not at 1.6 s.
                textView.removeCallbacks(resetResultTextRunnable);
                if(success){
                    icon.setImageResource(R.drawable.did_ic_fingerprint_success);
                    textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.did_success_color));
                    textView.setText(getResources().getString(R.string.did_fingerprint_success));
                }
                else{
                    textView.setText(R.string.did_fingerprint_not_recognized);
                    icon.setImageResource(R.drawable.did_ic_fingerprint_error);
                    textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.did_warning_color));
                    textView.postDelayed(resetResultTextRunnable, ERROR_TIMEOUT_MILLIS);
                }
            }
        });
    }

    public interface DIDFingerprintDialogCallback {
        void onCancel();
    }
}
