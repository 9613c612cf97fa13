/*
 * Shows a fixed not-eligible message in the shared modal frame. Its single button only closes it,
 * and it carries no data or arguments.
 */
package com.evtetec.disneylife.views.controls.modals;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.disneylife.databinding.ModalNotEligibleBinding;

public class NotEligibleModal extends Modal {
    private ModalNotEligibleBinding _binding;

    @Override
    public void createBody(LayoutInflater inflater, ViewGroup body) {
        _binding = ModalNotEligibleBinding.inflate(inflater, body, true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is attached here, not in createBody, because the base class inflates the
        // body inside onCreateView, before this runs.
        setUpListener();
    }

    private void setUpListener() {
        _binding.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
