/*
 * Tells a user signing up that the email already belongs to an account. The title, body and single
 * confirm label come from a localized message once the view exists, and pressing confirm closes
 * the modal. newInstance creates the modal and stores the given listener through init.
 */
package com.evtetec.disneylife.views.controls.modals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.disneylife.databinding.ModalEmailExistsPromptBinding;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.horizonhttp.datamodel.config.LocalizedMessage;

public class SignUpEmailExistsPromptModal extends Modal {
    private SignUpEmailExistsPromptListener _listener;
    private ModalEmailExistsPromptBinding _binding;
    
    public static SignUpEmailExistsPromptModal newInstance(SignUpEmailExistsPromptListener listener) {
        SignUpEmailExistsPromptModal modal = new SignUpEmailExistsPromptModal();
        modal.init(listener);
        return modal;
    }
    
    private void init(SignUpEmailExistsPromptListener listener) {
        _listener = listener;
    }
    
    @Override
    public void createBody(LayoutInflater inflater, ViewGroup parent) {
        // onViewCreated reads the binding kept here, so the body must be inflated before it runs.
        _binding = ModalEmailExistsPromptBinding.inflate(inflater, parent, true);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        LocalizedMessage msg = MessageHelper.getLocalizedMessage("signup_existing_account");
        // If the message lookup returns null, the texts defined in the layout are shown unchanged;
        // label index 0 feeds the only button.
        if(msg!=null) {
            _binding.signUpEmailExistsPromptTextTitleID.setText(MessageHelper.getLocalizedTitleString(msg));
            _binding.signUpEmailExistsPromptTextID.setText(MessageHelper.getLocalizedString(msg));
            _binding.signUpEmailExistsPromptConfirmID.setText(MessageHelper.getLocalizedButtonLabel(msg,0));
        }

        _binding.signUpEmailExistsPromptConfirmID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface SignUpEmailExistsPromptListener {
    
    }
}
