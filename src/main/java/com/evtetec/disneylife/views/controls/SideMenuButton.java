/*
 * Builds a side-menu entry as a FrameLayout that inflates its child layout into itself through
 * view binding, pads all four sides by one dimension resource, and shows a ripple foreground. The
 * label comes from a styled attribute passed through MessageHelper localization, while the icon is
 * fetched by URL with the image loader held by the HorizonAppBase singleton. A separate URL string
 * is only stored for callers to read back. setActiveState and setInactiveState switch the label
 * color, background and icon tint together and record the flag that isActive reports.
 */
package com.evtetec.disneylife.views.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.databinding.SideMenuButtonBinding;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;

public class SideMenuButton extends FrameLayout {
    private boolean active;
    private String _url;
    private SideMenuButtonBinding _binding;

    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();


    public SideMenuButton(Context context) {
        this(context, null);
    }

    public SideMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SideMenuItem, 0, 0);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        _binding = SideMenuButtonBinding.inflate(inflater, this, true);

        int sideMenuButtonPadding = getResources().getDimensionPixelSize(R.dimen.side_menu_button_padding);
        setPadding(sideMenuButtonPadding, sideMenuButtonPadding, sideMenuButtonPadding, sideMenuButtonPadding);

        try {
            String label = typedArray.getString(1);
            _binding.sideMenuButtonLabel.setText(MessageHelper.getLocalizedString(label));
        } finally {
            // Recycled in finally so the array is released even when localization throws.
            typedArray.recycle();
        }

        setForeground(context.getDrawable(R.drawable.side_menu_ripple));
    }

    public void setUrl(String url) {
        _url = url;
    }

    public String getUrl() {
        return _url;
    }

    public void setIconURL(String url) {
        _binding.sideMenuButtonImage.setImageUrl(url, horizonApp.getImageLoader());
    }

    public void setLabel(String label) {
        // Unlike the constructor's label, text set here is shown exactly as given, without
        // MessageHelper localization.
        _binding.sideMenuButtonLabel.setText(label);
    }

    public void setInactiveState() {
        active = false;
        _binding.sideMenuButtonLabel.setTextColor(getResources().getColor(R.color.side_menu_inactive_text));
        setBackground(null);
        // Only the drawable present at this moment is tinted; an icon that arrives later from the
        // loader keeps its own colors until a state method runs again.
        if (_binding.sideMenuButtonImage.getDrawable() != null) {
            _binding.sideMenuButtonImage.getDrawable().setColorFilter(getResources().getColor(R.color.side_menu_inactive_icon), PorterDuff.Mode.SRC_IN);
        }
    }

    public void setActiveState() {
        active = true;
        _binding.sideMenuButtonLabel.setTextColor(getResources().getColor(R.color.side_menu_active_text));
        setBackgroundColor(getResources().getColor(R.color.side_menu_active_bg));
        if (_binding.sideMenuButtonImage.getDrawable() != null) {
            _binding.sideMenuButtonImage.getDrawable().setColorFilter(getResources().getColor(R.color.side_menu_active_icon), PorterDuff.Mode.SRC_IN);
        }
    }

    public boolean isActive() {
        return active;
    }
}
