/*
 * Offers to continue sign-up on the web. A localized title, message and two button labels are
 * filled in. button1 reports onOpenLinkSelected, while button2 and the close control both report
 * onCancelSelected, and each then calls dismiss. There is no newInstance: callers construct the
 * modal and attach the listener with setListener, and with a null listener every button just
 * closes it.
 */
package com.evtetec.disneylife.views.controls.modals;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.disneylife.databinding.ModalSignupOnWebBinding;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.horizonhttp.datamodel.config.LocalizedMessage;

import java.io.Serializable;

public class SignupOnWebModal extends Modal {

    private OnModalInteractionListener _listener;
    private ModalSignupOnWebBinding _binding;

    public SignupOnWebModal() {
    }

    @Override
    public void createBody(LayoutInflater inflater, ViewGroup parent) {
		_binding = ModalSignupOnWebBinding.inflate(inflater, parent, true);
    }

    public void setListener(OnModalInteractionListener listener) {
        this._listener = listener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Texts and click handlers are both set in setupClickActions, after the base class has
        // handled the view.
        setupClickActions();
    }

    private void setupClickActions() {
        LocalizedMessage msg = MessageHelper.getLocalizedMessage("and_sign_up_on_web_message");
        // Button index 0 labels button1 and index 1 labels button2; a null message keeps the
        // layout's texts.
        if(msg!=null) {
            _binding.title.setText(MessageHelper.getLocalizedTitleString(msg));
            _binding.message.setText(MessageHelper.getLocalizedString(msg));
            _binding.button1.setText(MessageHelper.getLocalizedButtonLabel(msg,0));
            _binding.button2.setText(MessageHelper.getLocalizedButtonLabel(msg,1));
        }

        _binding.button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.onOpenLinkSelected();
                }

                dismiss();
            }
        });
        
        _binding.button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.onCancelSelected();
                }
                
                dismiss();
            }
        });
        // Closing counts as cancel, so listeners get the same callback as for button2.
        _binding.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.onCancelSelected();
                }
                dismiss();
            }
        });
    }

    /**
     * Extends Serializable, so an implementation can be passed wherever a Serializable value is
     * accepted.
     */
    public interface OnModalInteractionListener extends Serializable {
        
        void onOpenLinkSelected();

        void onCancelSelected();
    }
}
