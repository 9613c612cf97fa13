/*
 * Tells a user signing in that the account already exists. When the view is created, the title,
 * body text and confirm label are filled from one localized message, and the confirm button closes
 * the modal. Instances are built through newInstance, which hands the listener to init.
 */
package com.evtetec.disneylife.views.controls.modals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.disneylife.databinding.ModalEmailExistsSigninPromptBinding;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.horizonhttp.datamodel.config.LocalizedMessage;

public class SignInEmailExistsPromptModal extends Modal {
    private SignInEmailExistsPromptListener _listener;
    private ModalEmailExistsSigninPromptBinding _binding;
    
    public static SignInEmailExistsPromptModal newInstance(SignInEmailExistsPromptListener listener) {
        SignInEmailExistsPromptModal modal = new SignInEmailExistsPromptModal();
        modal.init(listener);
        return modal;
    }
    
    private void init(SignInEmailExistsPromptListener listener) {
        _listener = listener;
    }
    
    @Override
    public void createBody(LayoutInflater inflater, ViewGroup parent) {
        // The binding saved here is read in onViewCreated, so that method relies on the body
        // having been inflated first.
        _binding = ModalEmailExistsSigninPromptBinding.inflate(inflater, parent, true);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        LocalizedMessage msg = MessageHelper.getLocalizedMessage("login_existing_account");
        // A missing message leaves the layout's default texts in place; only button label 0 is
        // used because there is a single button.
        if(msg!=null) {
            _binding.signInEmailExistsPromptTextTitleID.setText(MessageHelper.getLocalizedTitleString(msg));
            _binding.signInEmailExistsPromptTextID.setText(MessageHelper.getLocalizedString(msg));
            _binding.signInEmailExistsPromptConfirmID.setText(MessageHelper.getLocalizedButtonLabel(msg,0));
        }

        _binding.signInEmailExistsPromptConfirmID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface SignInEmailExistsPromptListener {
    
    }
}
