/*
 * Shows a warning that cannot be cancelled and has two buttons. The first opens a link taken from
 * a localized string, and the second closes the modal.
 */
package com.evtetec.disneylife.views.controls.modals;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.databinding.ModalUpdateWarningBinding;
import com.evtetec.disneylife.managers.MessageHelper;

public class UpdateWarningModal extends Modal {
    private ModalUpdateWarningBinding _binding;
    
    public static UpdateWarningModal newInstance() {
        UpdateWarningModal modal = new UpdateWarningModal();
        return modal;
    }
    
    @Override
    public void createBody(LayoutInflater inflater, ViewGroup parent) {
        _binding = ModalUpdateWarningBinding.inflate(inflater, parent, true);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCancelable(false);
        
        _binding.updateWarningBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToStore();
            }
        });

        _binding.updateWarningBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    
    private void navigateToStore() {
        // The resource string is passed through MessageHelper.getLocalizedString as a key. The
        // resulting text is parsed as the URI for an ACTION_VIEW intent, which is started from the
        // modal's context.
        getContext().startActivity(
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse(MessageHelper.getLocalizedString(getContext().getString(R.string.dlife_app_url)))));
    }
}
