/*
 * Shows a blocking update dialog that cannot be cancelled, and whose only button opens the app
 * URL. The message depends on whether the stored preferences hold a member id: with none,
 * "default_force_update" is used; otherwise "invalid_api_version" is used, with the id put into
 * the text. The button starts an ACTION_VIEW intent and does not dismiss, so the dialog stays on
 * screen.
 */
package com.evtetec.disneylife.views.controls.modals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.databinding.ModalKillSwitchBinding;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.horizonhttp.datamodel.config.LocalizedMessage;

public class KillSwitchModal extends Modal {

    /**
     * Set by newInstance; when it is null, onViewCreated falls back to the view's context, so
     * navigateToStore has a context once the view exists.
     */
    private Context _context;
    private ModalKillSwitchBinding _binding;

    public static KillSwitchModal newInstance(Context context) {
        KillSwitchModal instance = new KillSwitchModal();
        instance.init(context);
        return instance;
    }

    private void init(Context context) {
        _context = context;

    }

    @Override
    public void createBody(LayoutInflater infalInflater, ViewGroup body) {
        _binding = ModalKillSwitchBinding.inflate(infalInflater, body, true);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // No code here calls dismiss, so once shown the dialog stays open.
        setCancelable(false);

        if (_context == null) {
            _context = view.getContext();
        }

        String memberId = HorizonAppBase.getInstance().getPreferences().getMemberId();
        // Without a member id we use the 'default' force update message,
        // otherwise the 'invalid_api_version' one.
        //
        LocalizedMessage localizedMessage = null;
        if (StringUtils.isEmpty(memberId)) {
            localizedMessage = MessageHelper.getLocalizedMessage("default_force_update");
        }
        else {
            localizedMessage = MessageHelper.getLocalizedMessage("invalid_api_version");
        }

        if (null != localizedMessage) {
            _binding.killSwitchTitle.setText(MessageHelper.getLocalizedTitleString(localizedMessage));

            // replace [memberid] with the members id
            if (StringUtils.isEmpty(memberId)) {
                _binding.killSwitchMsg.setText(MessageHelper.getLocalizedString(localizedMessage));
            }
            else {
                // String.replace changes every occurrence; for example "Id: [memberid]" with
                // member id "123" becomes "Id: 123".
                _binding.killSwitchMsg.setText(MessageHelper.getLocalizedString(localizedMessage).replace("[memberid]", memberId));
            }

            // Only one label, index 0, is used because the dialog has one button.
            _binding.killSwitchBtn.setText(MessageHelper.getLocalizedButtonLabel(localizedMessage, 0));
        }

        _binding.killSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToStore();
            }
        });
    }

    private void navigateToStore() {
        // The URL is a resource string passed through MessageHelper.getLocalizedString, then
        // opened by whatever app handles ACTION_VIEW for it.
        _context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(MessageHelper.getLocalizedString(_context.getString(R.string.dlife_app_url)))));
    }
}
