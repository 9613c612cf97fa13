/*
 * Shows the outage message in a modal that cannot be cancelled by the user, with the title and
 * image taken from the first entry of the localized outage message. The message text is stored
 * both in a field and in the arguments bundle, so onCreateView can still find it after the dialog
 * is re-created. dismissAndGoToHome closes the modal and starts AuthActivity.
 */
package com.evtetec.disneylife.views.fragments;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.HorizonApp;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.OutageHelper;
import com.evtetec.disneylife.views.activities.AuthActivity;
import com.evtetec.horizonhttp.datamodel.config.LocalizedMessage;

/**
 * Generic Dialog for showing outage modal
 * <p/>
 * This is a non-cancelable dialog showing the outage message along with
 * the localized outage title and image.
 */
public class OutageModal extends DialogFragment {

    public static final String TAG = "OUTAGE_MODAL_TAG";
    /**
     * The arguments bundle key under which setMessage stores the message.
     */
    private static final String MESSAGE = "message";

    /**
     * Kept only in a field, so a dialog the system re-creates is without it; _message is also
     * stored in the arguments bundle.
     */
    private OutageHelper _controller;

    private String _message;

    /**
     * Setting the message here puts it into the arguments before the fragment is shown.
     */
    public static OutageModal newInstance(String message, OutageHelper controller) {
        OutageModal dialog = new OutageModal();
        dialog.setMessage(message);
        dialog.setPresenter(controller);
        return dialog;
    }

    private void setPresenter(OutageHelper controller) {
        this._controller = controller;
    }

    private void setMessage(String message) {
        this._message = message;
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, themed with R.style.OutageDialog. Being non-cancelable, the back key and
        // outside taps do not close the modal; only a dismiss call in code does.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.OutageDialog);
        setCancelable(false);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.outage_layout, null);

        TextView messageTextview = (TextView) dialogView
                .findViewById(R.id.dialog_msg);
        TextView titleTextView = (TextView) dialogView
                .findViewById(R.id.dialog_title);
        NetworkImageView dialogImage = (NetworkImageView) dialogView
                .findViewById(R.id.dialog_image);

        // A modal the system re-creates has only its arguments.
        if (_message == null) {
            _message = getArguments().getString(MESSAGE);
        }
        messageTextview.setText(_message);

        LocalizedMessage localizedMessage = MessageHelper.getLocalizedMessage(getActivity().getString(R.string.outage));

        // The title and image are set only when the localized message has at least one data entry,
        // and only the first entry is used. Otherwise they keep the layout defaults.
        if (localizedMessage != null && localizedMessage.getData() != null && localizedMessage.getData().size() > 0) {
            dialogImage.setImageUrl(localizedMessage.getData().get(0).getImage(),
                    HorizonApp.getInstance().getImageLoader());
            titleTextView.setText(localizedMessage.getData().get(0).getText());
        }

        return dialogView;
    }

    /**
     * Must be called while the modal is attached, because the intent is built from getActivity()
     * right after dismiss.
     */
    public void dismissAndGoToHome() {
        // Go back to the authentication flow
        dismiss();
        Intent authIntent = new Intent(getActivity(), AuthActivity.class);
        startActivity(authIntent);
    }
}
