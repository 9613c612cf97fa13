/*
 * Shows a timeout notice that cannot be cancelled. Its retry button asks the current activity from
 * HorizonApp to tryRefresh and then closes the modal.
 */
package com.evtetec.disneylife.views.controls.modals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.disneylife.databinding.ModalTimeoutBinding;
import com.evtetec.disneylife.managers.HorizonApp;
import com.evtetec.disneylife.utils.Log;

public class TimeoutModal extends Modal {
    private ModalTimeoutBinding _binding;
    
    public TimeoutModal(){}

    public static TimeoutModal newInstance(){
        return new TimeoutModal();
    }

    @Override
    public void createBody(LayoutInflater inflater, ViewGroup parent) {
        _binding = ModalTimeoutBinding.inflate(inflater, parent, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cancel is turned off, so retry is the way out.
        setCancelable(false);

        _binding.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss sits inside the try, so if getting the activity or refreshing throws,
                // the error is logged and the modal stays open for another retry.
                try {
                    HorizonApp.getCurrentActivity().tryRefresh();
                    dismiss();
                }catch(Exception e){
                    Log.e("TimeoutModal","init error",e);
                }
            }
        });
    }
}
