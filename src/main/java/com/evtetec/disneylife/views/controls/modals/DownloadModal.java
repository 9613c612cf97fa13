/*
 * Shows a confirmation dialog for one download item, choosing its title, description and visible
 * buttons from a DownloadModalType and turning the pressed button into a DownloadManager call.
 * newInstance stores the type, item, queued-page flag and button listener before the dialog is
 * shown, and onViewCreated then sets the texts by type and wires every button. Only the type is
 * written to the saved state, so a re-created dialog can get _type back from the Bundle, while
 * _item, _queuedPage and both callbacks start out unset. The resume, pause and delete handlers do
 * nothing while _item is null, and the cancel button only closes.
 */
package com.evtetec.disneylife.views.controls.modals;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.databinding.ModalDownloadBinding;
import com.evtetec.disneylife.managers.DownloadManager;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;

public class DownloadModal extends Modal {
    /**
     * Singleton captured when the modal is constructed; here it is used only for the analytics
     * call in the pause handler.
     */
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    private ModalDownloadBinding _binding;
    private DownloadModalType _type;
    private BaseItemModel _item;
    /**
     * Set by newInstance for this DownloadModal instance only.
     */
    private ButtonListener _buttonListener;
    /**
     * Passed unchanged to deleteDownload; stays false unless newInstance sets it.
     */
    private boolean _queuedPage = false;
    /**
     * Bundle key under which onSaveInstanceState stores _type and onViewCreated reads it back.
     */
    private static final String STATE_TYPE = "downloadModalType";
    /**
     * Runs after a successful delete, after _buttonListener.
     */
    private Runnable _onDeleted;

    public enum DownloadModalType {
        Delete,
        Pause,
        Resume,
        Queued,
        Cancel
    }

    /**
     * The listener is set before init. A null listener is allowed and simply skipped after
     * a delete.
     */
    public static DownloadModal newInstance(DownloadModalType type, BaseItemModel item, boolean queuedPage, ButtonListener buttonListener) {
        DownloadModal instance = new DownloadModal();
        instance._buttonListener = buttonListener;
        instance.init(type, item, queuedPage);
        return instance;
    }

    /**
     * Only assigns fields, because newInstance calls it before any view exists; the texts and
     * buttons are set up later in onViewCreated.
     */
    private void init(DownloadModalType type, BaseItemModel item, boolean queuedPage) {
        this._type = type;
        this._item = item;
        _queuedPage = queuedPage;
    }

    @Override
    public void createBody(LayoutInflater infalInflater, ViewGroup body) {
        // With attachToRoot true the inflated layout is added to body; the binding is kept so
        // onViewCreated can reach its views.
        _binding = ModalDownloadBinding.inflate(infalInflater, body, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Context context = getContext();

        // The Bundle is read only when _type is still null, so a type set through newInstance
        // takes precedence over the saved one.
        if (_type == null && savedInstanceState != null) {
            _type = (DownloadModalType) savedInstanceState.getSerializable(STATE_TYPE);
        }

        // Delete, Cancel and Queued hide both resume and pause; Pause hides only resume and Resume
        // hides only pause. For example, a Pause dialog keeps its pause button, whose handler
        // calls pauseDownload.
        switch (_type) {
            case Delete:
                _binding.downloadResume.setVisibility(View.GONE);
                _binding.downloadPause.setVisibility(View.GONE);
                _binding.downloadTitle.setText(MessageHelper.getLocalizedString(context.getString(R.string.downloaddeleteModalTitle)));
                _binding.downloadDesc.setText(MessageHelper.getLocalizedString(context.getString(R.string.downloaddeleteModalDesc)));
                break;
            case Cancel:
                _binding.downloadResume.setVisibility(View.GONE);
                _binding.downloadPause.setVisibility(View.GONE);
                _binding.downloadTitle.setText(MessageHelper.getLocalizedString(context.getString(R.string.downloadcancelModalTitle)));
                _binding.downloadDesc.setText(MessageHelper.getLocalizedString(context.getString(R.string.downloadcancelModalDesc)));
                // Cancel and Queued only relabel the delete button; pressing it still runs the
                // same deleteDownload handler.
                _binding.downloadDelete.setText(MessageHelper.getLocalizedString(context.getString(R.string.downloadCancelDownloadButton)));
                break;
            case Queued:
                _binding.downloadResume.setVisibility(View.GONE);
                _binding.downloadPause.setVisibility(View.GONE);
                _binding.downloadTitle.setText(MessageHelper.getLocalizedString(context.getString(R.string.downloadqueueModalTitle)));
                _binding.downloadDesc.setText(MessageHelper.getLocalizedString(context.getString(R.string.downloadqueueModalDesc)));
                _binding.downloadDelete.setText(MessageHelper.getLocalizedString(context.getString(R.string.downloadqueueModalDeletebutton)));
                break;
            case Pause:
                _binding.downloadResume.setVisibility(View.GONE);
                _binding.downloadTitle.setText(MessageHelper.getLocalizedString(context.getString(R.string.downloadpauseModalTitle)));
                // Pause clears the description rather than loading a localized one.
                _binding.downloadDesc.setText("");
                break;
            case Resume:
                _binding.downloadPause.setVisibility(View.GONE);
                _binding.downloadTitle.setText(MessageHelper.getLocalizedString(context.getString(R.string.downloadresumeModalTitle)));
                _binding.downloadDesc.setText(MessageHelper.getLocalizedString(context.getString(R.string.downloadresumeModalDesc)));
                break;
        }

        _binding.downloadResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no item the click is ignored and the dialog stays open.
                if (_item != null) {
                    DownloadManager.getInstance().resumeDownload(_item);
                    DownloadModal.this.dismiss();
                }
            }
        });

        _binding.downloadPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_item != null) {
                    DownloadManager.getInstance().pauseDownload(_item);
                    //Analytics
                    horizonApp.getAnalyticsManager().trackCancelUserFlowDownloadItem(_item);
                    DownloadModal.this.dismiss();
                }
            }
        });

        _binding.downloadDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_item != null) {
                    // Order is delete, dismiss, the button listener, then _onDeleted; both
                    // callbacks run only when an item is present.
                    DownloadManager.getInstance().deleteDownload(_item, _queuedPage);
                    DownloadModal.this.dismiss();
                    if (_buttonListener != null)
                        _buttonListener.onClick();
                    if (_onDeleted != null)
                        _onDeleted.run();
                }
            }
        });

        // Closes without calling DownloadManager or either callback, whatever the type.
        _binding.downloadCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadModal.this.dismiss();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An enum is Serializable, so it can go into the Bundle directly.
        outState.putSerializable(STATE_TYPE, _type);
    }

    /**
     * Single-method callback, invoked only after a delete.
     */
    public interface ButtonListener {
        void onClick();
    }

    /**
     * Per-instance callback, set after creation; passing null turns it off.
     */
    public void setOnDeleted(Runnable runnable) {
        _onDeleted = runnable;
    }
}
