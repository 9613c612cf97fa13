/*
 * Base dialog fragment for the app's modals. It gives them a shared title-less frame from
 * modal_base and lets each subclass inflate its own content into that frame's body. show attaches
 * the modal to the current activity without going through DialogFragment's own show methods.
 */
package com.evtetec.disneylife.views.controls.modals;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.HorizonApp;
import com.evtetec.disneylife.utils.Log;

public abstract class Modal extends DialogFragment {
    public static String TAG = Modal.class.getSimpleName();

    /**
     * The class's simple name is the fragment tag. Committing with state loss allows showing after
     * the activity has saved its state, but the modal may then not be restored.
     */
    public void show(){
        FragmentTransaction transaction = HorizonApp.getCurrentActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(this, getClass().getSimpleName()); // Add this fragment to the transaction and commit it
        transaction.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is set, which happens
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View modalRoot = inflater.inflate(R.layout.modal_base, container);

        ViewGroup body = (ViewGroup)modalRoot.findViewById(R.id.modal_body);
        // Subclasses fill their bindings here, so those bindings exist by the time onViewCreated
        // runs.
        createBody(inflater, body);

        return modalRoot;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d(TAG, "onDismiss: " + getClass().getSimpleName());
    }

    public abstract void createBody(LayoutInflater inflater, ViewGroup body);
}
