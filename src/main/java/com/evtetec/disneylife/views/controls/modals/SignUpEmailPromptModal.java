/*
 * Collects an email address for sign-up and hands it to the listener given to newInstance. Confirm
 * checks the text with StringUtils.isEmail. A match is reported through onConfirmEmail and closes
 * the modal, while anything else shows a localized error and leaves the modal open for another
 * try. The close button reports an empty string instead, so a listener has to read "" as no email
 * supplied.
 */
package com.evtetec.disneylife.views.controls.modals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.databinding.ModalEmailPromptBinding;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.utils.StringUtils;

public class SignUpEmailPromptModal extends Modal {
    private SignUpEmailPromptListener _listener;
    private ModalEmailPromptBinding _binding;
    
    public static SignUpEmailPromptModal newInstance(SignUpEmailPromptListener listener) {
        SignUpEmailPromptModal modal = new SignUpEmailPromptModal();
        modal.init(listener);
        return modal;
    }
    
    private void init(SignUpEmailPromptListener listener) {
        _listener = listener;
    }
    
    @Override
    public void createBody(LayoutInflater inflater, ViewGroup parent) {
        _binding = ModalEmailPromptBinding.inflate(inflater, parent, true);
        
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With cancel turned off, leaving goes through confirm or close, and both call the
        // listener before dismiss.
        setCancelable(false);
        
        _binding.email.setDarkTheme();
        // Focus goes to the input so typing can begin at once.
        _binding.email.setInputFocus();
        
        _binding.confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = _binding.email.getText();
                if (StringUtils.isEmail(email)) {
                    if (_listener != null)
                        _listener.onConfirmEmail(email);
                    dismiss();
                } else {
                    _binding.email.setErrorText(MessageHelper.getLocalizedString(getString(R.string.signUpEmailPromptError)));
                }
            }
        });

        _binding.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null)
                    _listener.onConfirmEmail("");
                dismiss();
            }
        });
    }
    
    public interface SignUpEmailPromptListener {
        void onConfirmEmail(String email);
    }
}
