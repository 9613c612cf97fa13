/*
 * Shows a short warning dialog with localized text and an OK button, taken from the message
 * "hudl_warning_description". OK only dismisses and reports nothing to the caller; when the
 * message is missing, the layout's default texts stay.
 */
package com.evtetec.disneylife.views.controls.modals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.disneylife.databinding.ModalLowEndDeviceBinding;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.horizonhttp.datamodel.config.LocalizedMessage;

public class LowEndDeviceModal extends Modal {

    private ModalLowEndDeviceBinding _binding;

    public static LowEndDeviceModal newInstance() {

        return new LowEndDeviceModal();
    }

    @Override
    public void createBody(LayoutInflater infalInflater, ViewGroup body) {
        _binding = ModalLowEndDeviceBinding.inflate(infalInflater, body, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Low End Device Message
        //
        LocalizedMessage localizedMessage = MessageHelper.getLocalizedMessage("hudl_warning_description");
        if (null != localizedMessage) {
            // Only the body text and the button label are set; this message gives the dialog no
            // title.
            _binding.lowEndModalText.setText(MessageHelper.getLocalizedString(localizedMessage));
            _binding.lowEndModalOkButton.setText(MessageHelper.getLocalizedButtonLabel(localizedMessage, 0));
        }

        // No listener is involved; the click just dismisses.
        _binding.lowEndModalOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
