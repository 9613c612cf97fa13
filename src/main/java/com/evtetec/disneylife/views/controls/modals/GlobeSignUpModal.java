/*
 * Shows a sign-up prompt with a title, a message, two buttons and a close control, with texts
 * taken from the localized message "and_sign_up_on_globe". The caller registers an
 * OnModalInteractionListener through setListener; each of the three controls calls its own
 * listener method, if a listener is set, and then dismisses. When the message is missing, the
 * layout's own texts remain, but the click handlers are still wired.
 */
package com.evtetec.disneylife.views.controls.modals;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.disneylife.databinding.ModalGlobeSignupBinding;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.horizonhttp.datamodel.config.LocalizedMessage;

import java.io.Serializable;

public class GlobeSignUpModal extends Modal {
    /**
     * Extending Serializable allows an implementation to be put into a Bundle; this class itself
     * only keeps it in a field that setListener assigns.
     */
    public interface OnModalInteractionListener extends Serializable {
        void onContinueSelected();
        void onLogInSelected();
        void onCloseSelected();
    }

    private ModalGlobeSignupBinding _binding;
    private OnModalInteractionListener _listener;

    public GlobeSignUpModal() {
        super();
    }

    @Override
    public void createBody(LayoutInflater infalInflater, ViewGroup body) {
        _binding = ModalGlobeSignupBinding.inflate(infalInflater, body, true);
    }

    public void setListener(OnModalInteractionListener listener) {
        _listener = listener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the texts as well as the click handlers.
        setupClickActions();
    }

    private void setupClickActions() {
        LocalizedMessage localizedMessage = MessageHelper.getLocalizedMessage("and_sign_up_on_globe");
        if (null != localizedMessage) {
            _binding.title.setText(MessageHelper.getLocalizedTitleString(localizedMessage));
            _binding.message.setText(MessageHelper.getLocalizedString(localizedMessage));

            // button1 takes label 0 and triggers log in; button2 takes label 1 and triggers
            // continue, so the message's label order must match these actions.
            _binding.button1.setText(MessageHelper.getLocalizedButtonLabel(localizedMessage, 0));
            _binding.button2.setText(MessageHelper.getLocalizedButtonLabel(localizedMessage, 1));
        }

        // Log in
        _binding.button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_listener != null)
                    _listener.onLogInSelected();

                dismiss();
            }
        });

        // Continue
        _binding.button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_listener != null)
                    _listener.onContinueSelected();

                dismiss();
            }
        });

        // Close this modal
        _binding.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_listener != null)
                    _listener.onCloseSelected();

                dismiss();
            }
        });
    }
}
