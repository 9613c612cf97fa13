/*
 * Shows a dialog that cannot be cancelled and offers a go-to-downloads button and an OK button,
 * with texts taken from a localized message whose key the caller supplies. The constructor that
 * takes a key stores it in the fragment arguments, and onViewCreated reads it from there each time
 * the view is built. Each button notifies the DownloadsAccessListener, if one is set, and then
 * dismisses.
 */
package com.evtetec.disneylife.views.controls.modals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.disneylife.databinding.DownloadsRegionModalBinding;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.horizonhttp.datamodel.config.LocalizedMessage;

public class DownloadsRegionModal extends Modal {
    /**
     * Argument name that holds the message key passed to the constructor.
     */
    private static final String KEY = "key";
    private DownloadsRegionModalBinding _binding;

    /**
     * A separate nested interface from the one in DownloadsAccessModal; it has clickedOk where
     * that one has clickedLogin.
     */
    public interface DownloadsAccessListener {
        void clickedDownloads();
        void clickedOk();
    }

    private DownloadsAccessListener listener;

    /**
     * Android re-creates fragments through a public no-argument constructor and restores their
     * saved arguments afterwards; this constructor sets no arguments itself.
     */
    public DownloadsRegionModal() {
        super();
    }

    /**
     * The key is kept in the arguments, so a dialog the system re-creates reads it too, when the
     * view is created.
     */
    public DownloadsRegionModal(String key) {
        super();
        Bundle args = new Bundle();
        args.putString(KEY, key);
        setArguments(args);
    }

    public void setListener(DownloadsAccessListener listener) {
        this.listener = listener;
    }

    public static DownloadsRegionModal newInstance(String key) {
        return new DownloadsRegionModal(key);
    }

    @Override
    public void createBody(LayoutInflater infalInflater, ViewGroup body) {
        _binding = DownloadsRegionModalBinding.inflate(infalInflater, body, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the two buttons can close the dialog.
        setCancelable(false);

        // The key is read from the arguments here rather than kept in a field, so it comes from
        // what the framework restored.
        LocalizedMessage localizedMessage = MessageHelper.getLocalizedMessage(getArguments().getString(KEY));
        if (null != localizedMessage) {
            _binding.downloadsRegionTitle.setText(MessageHelper.getLocalizedTitleString(localizedMessage));
            _binding.downloadsRegionMessage.setText(MessageHelper.getLocalizedString(localizedMessage));

            // Label index 0 goes to the downloads button and index 1 to OK.
            _binding.goToDownloads.setText(MessageHelper.getLocalizedButtonLabel(localizedMessage, 0));
            _binding.ok.setText(MessageHelper.getLocalizedButtonLabel(localizedMessage, 1));
        }

        _binding.goToDownloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDownloads();
            }
        });

        _binding.ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedOk();
            }
        });
    }

    private void clickDownloads() {
        if (listener != null) {
            listener.clickedDownloads();
        }
        dismiss();
    }

    /**
     * The listener is notified before dismiss; a null listener is skipped.
     */
    private void clickedOk() {
        if (listener != null) {
            listener.clickedOk();
        }
        dismiss();
    }
}
