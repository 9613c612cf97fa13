/*
 * Base for modals that stretch the dialog window over the whole screen with a transparent
 * background, then inset the modal body by the modal margin dimensions. The work happens in
 * onStart after the superclass has started, so it is applied each time the dialog starts.
 */
package com.evtetec.disneylife.views.controls.modals;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evtetec.disneylife.R;

/**
 * Our version of a FullScreen Modal: the dialog fills the screen and the
 * modal body is laid out with the modal margins.
 */
public abstract class FullScreenModal extends Modal {
    @Override
    public void onStart() {
        super.onStart();

        // The body fills its parent minus the margins; with a horizontal margin of 16 px on a 1080
        // px wide window, it ends up 1048 px wide.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int horzMargin = getResources().getDimensionPixelSize(R.dimen.modal_horz_margin);
        int vertMargin = getResources().getDimensionPixelSize(R.dimen.modal_vert_margin);
        lp.setMargins(horzMargin, vertMargin, horzMargin, vertMargin);

        Dialog dlg = getDialog();
        // Nothing is resized when the fragment has no dialog.
        if (dlg != null) {
            dlg.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // modal_body is cast to LinearLayout and given FrameLayout params, so the layout is
            // expected to place it inside a FrameLayout.
            LinearLayout body = (LinearLayout) dlg.findViewById(R.id.modal_body);
            body.setLayoutParams(lp);
        }
    }
}
