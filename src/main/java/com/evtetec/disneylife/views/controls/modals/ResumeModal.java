/*
 * Asks whether to resume or start over, with a localized title and two button labels loaded once
 * the view exists. Each button reports to an optional ResumeListener and then dismisses the modal.
 * The listener is attached with setListener after newInstance; without one, both buttons just
 * close the modal.
 */
package com.evtetec.disneylife.views.controls.modals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.disneylife.databinding.ModalResumeBinding;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.horizonhttp.datamodel.config.LocalizedMessage;

public class ResumeModal extends Modal {
    private ResumeListener listener;
    private ModalResumeBinding _binding;

    public static ResumeModal newInstance() {
        return new ResumeModal();
    }

    @Override
    public void createBody(LayoutInflater inflater, ViewGroup parent) {
        _binding = ModalResumeBinding.inflate(inflater, parent, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both labels come from one message, button index 0 for resume and 1 for restart; if the
        // message is missing, the layout's own text stays.
        LocalizedMessage msg = MessageHelper.getLocalizedMessage("resume_start_over");
        if(msg!=null) {
            _binding.resumeTitle.setText(MessageHelper.getLocalizedTitleString(msg));
            _binding.resumeResume.setText(MessageHelper.getLocalizedButtonLabel(msg,0));
            _binding.resumeRestart.setText(MessageHelper.getLocalizedButtonLabel(msg, 1));
        }

        _binding.resumeResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickResume();
            }
        });

        _binding.resumeRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStart();
            }
        });

        // Resume starts with focus, so it is the default choice.
        _binding.resumeResume.requestFocus();
    }

    public interface ResumeListener{
        void clickedStartOver();
        void clickedResume();
    }

    public void setListener(ResumeListener listener){
        this.listener = listener;
    }


    /**
     * The listener is called before dismiss, so it runs while the modal is still shown.
     */
    private void clickStart() {
        if(listener!=null){
            listener.clickedStartOver();
        }
        dismiss();
    }

    private void clickResume() {
        if(listener!=null){
            listener.clickedResume();
        }
        dismiss();
    }

}
