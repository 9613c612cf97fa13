/*
 * Shows a dialog that cannot be cancelled and offers two choices, going to downloads or logging
 * in, with its texts taken from the localized message "sign_in_have_downloads". The caller
 * registers a DownloadsAccessListener through setListener; each button first notifies it, if one
 * is set, and then dismisses the dialog. When the message is not found, the title, body and labels
 * keep whatever the layout defines, but both buttons still work.
 */
package com.evtetec.disneylife.views.controls.modals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.disneylife.databinding.DownloadsAccessModalBinding;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.horizonhttp.datamodel.config.LocalizedMessage;

public class DownloadsAccessModal extends Modal {
    private DownloadsAccessModalBinding _binding;

    public interface DownloadsAccessListener {
        public void clickedDownloads();
        public void clickedLogin();
    }

    private DownloadsAccessListener listener;

    public void setListener(DownloadsAccessListener listener){
        this.listener = listener;
    }

    public static DownloadsAccessModal newInstance() {
        return new DownloadsAccessModal();
    }

    @Override
    public void createBody(LayoutInflater infalInflater, ViewGroup body) {
        _binding = DownloadsAccessModalBinding.inflate(infalInflater, body, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Back presses and outside touches cannot close it, so the two buttons are the only way
        // out.
        setCancelable(false);

        // Now retrieving all of the text from the message content
        //
        LocalizedMessage localizedMessage = MessageHelper.getLocalizedMessage("sign_in_have_downloads");
        if (null != localizedMessage) {
            _binding.downloadsAccessTitle.setText(MessageHelper.getLocalizedTitleString(localizedMessage));
            _binding.downloadsAccessMessage.setText(MessageHelper.getLocalizedString(localizedMessage));

            // Label index 0 belongs to the downloads button and index 1 to the login button.
            _binding.goToDownloads.setText(MessageHelper.getLocalizedButtonLabel(localizedMessage, 0));
            _binding.login.setText(MessageHelper.getLocalizedButtonLabel(localizedMessage, 1));
        }

        _binding.goToDownloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDownloads();
            }
        });

        _binding.login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLogin();
            }
        });
    }

    /**
     * The listener is told before dismiss; with no listener the dialog just closes.
     */
    private void clickDownloads() {
        if (listener != null){
            listener.clickedDownloads();
        }
        dismiss();
    }

    private void clickLogin() {
        if (listener != null){
            listener.clickedLogin();
        }
        dismiss();
    }
}
