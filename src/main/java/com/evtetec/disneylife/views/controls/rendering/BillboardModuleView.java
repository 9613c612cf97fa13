/*
 * Shows one full-width banner image for a module. When the module is bound, the view asks the
 * image service for a copy of the module's background image sized to a set share of the screen
 * width. It then loads that copy through the shared Volley image loader into the image view found
 * at inflation, so onFinishInflate must run before onBind.
 */
package com.evtetec.disneylife.views.controls.rendering;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.framework.VolleySingleton;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.utils.StringUtils;

public class BillboardModuleView extends BaseRenderingModuleView {

    private static final String TAG = BillboardModuleView.class.getSimpleName();

    private ViewGroup _container;
    private NetworkImageView _img;

    public BillboardModuleView(Context context) {
        super(context);
    }

    public BillboardModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BillboardModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BillboardModuleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public String getModuleName() {
        return TAG;
    }

    @Override
    protected void onBind(){
        super.onBind();

        // With no background image no request is made, and the image view is left as it was.
        if (!StringUtils.isEmpty(_module.getBackgroundImage())) {

            // get width we want to use
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            // The integer resource holds a whole-number percentage, and dividing by 100f keeps the
            // fraction instead of truncating it to zero.
            float billboardWidthPercent = getResources().getInteger(R.integer.billboard_width_percent) / 100f;
            // For example, a 1080-pixel-wide screen and a resource value of 80 give 0.8 and a
            // width of 864 pixels; the cast drops any fractional pixel.
            int billboardWidth = (int)(screenWidth * billboardWidthPercent);

            String billboardImageUrl = ImageAPIHelper.resizeImageUrl(_module.getBackgroundImage(), billboardWidth);
            _img.setImageUrl(billboardImageUrl, VolleySingleton.getInstance().getImageLoader());
        }
    }

    @Override
    public void onFinishInflate(){
        super.onFinishInflate();

        _container = (ViewGroup) findViewById(R.id.billboard_container);
        _img = (NetworkImageView)findViewById(R.id.billboard_img);
    }

}
