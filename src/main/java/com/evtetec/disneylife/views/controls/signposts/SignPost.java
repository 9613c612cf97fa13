/*
 * Builds the speech-bubble part of a sign post. init inflates the layout, sets the model's
 * description and loads the icon. setSignPostPosition places the bubble near a screen point and
 * picks which pointer arrow shows. init has to come before positioning, because the pointer views
 * are found there. A click on its button passes the model to every registered listener, in the
 * order they were added.
 */
package com.evtetec.disneylife.views.controls.signposts;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SignPost extends LinearLayout implements View.OnClickListener  {
    private static final String TAG = SignPost.class.getCanonicalName();
    private Context _context;
    private SignPostModel _signPostModel;
    private TextView _contentText;
    private Button _button;
    private NetworkImageView _icon;
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    private ImageView _topPointerView;
    private ImageView _bottomPointerView;

    final String SIGNPOST_ICON_KEY = "hrzn_icon_ui_default_character_image";

    public interface OnSignPostClickedListener {
        public void onSignPostClicked(SignPostModel signPostModel);
    }

    private List<OnSignPostClickedListener> _listeners = new ArrayList<>();

    public SignPost(Context context) {
        super(context);
        _context = context;
    }

    public void init(SignPostModel model) {
        LayoutInflater.from(getContext()).inflate(R.layout.signpost, this, true);
        horizonApp.getFontManager().applyFonts(this);
        _signPostModel = model;

        setOrientation(VERTICAL);
        _topPointerView = (ImageView) findViewById(R.id.signpost_pointer_up);
        _contentText = (TextView) findViewById(R.id.signpost_content);
        _bottomPointerView = (ImageView) findViewById(R.id.signpost_pointer_down);
        _button = (Button) findViewById(R.id.signpost_button);
        _contentText.setText(_signPostModel.getDescription());
        _icon = (NetworkImageView) findViewById(R.id.signpost_image);
        // The icon is looked up by a fixed image key and requested at size 300 through the image
        // helper.
        setIconURL(ImageAPIHelper.resizeImageUrlFromKey(SIGNPOST_ICON_KEY, 300));

        _button.setOnClickListener(this);
    }

    public void setSignPostPosition(float x, float y){
        float signPostWidth, signPostHeight;
        float _x = 0;
        float _y = 0;

        Point displaySize = Utils.getDisplaySize(_context);
        signPostWidth = displaySize.x;
        signPostHeight = displaySize.y;

        int widthCenter = displaySize.x / 2;
        int heightCenter = displaySize.y / 2;

        int side_nav_menu_height = (int) _context.getResources().getDimension(R.dimen.sign_post_side_menu_button_height);

        // Points in the left half use one of two left-side layouts, e.g. on a 1080-wide display x
        // = 300 is below 540 and lands here. A negative x fails the first test and goes to the
        // right-side layout.
        if (x >= 0 && x < widthCenter ) { // Call to Action button is in the left of screen
            // True when y is at or below the side menu height, so the bubble sits above the point
            // with its pointer at the bottom.
            if(side_nav_menu_height - y <= 0) { // Check to see if the signpost is below the side nav menu.
                setupSignPostPointer(true, false); // use the pointer that is on the bottom
                _x = x + _context.getResources().getDimension(R.dimen.sign_post_offset_x);
                _y = y - _context.getResources().getDimension(R.dimen.sign_post_offset_y_left);
            } else {
                setupSignPostPointer(true, true); // use the pointer that is on the top.
                // Inside this branch x is never negative, so x <= 0 means x is exactly 0, and that
                // case uses a different vertical offset.
                if(x <= 0) {
                    _x = _context.getResources().getDimension(R.dimen.sign_post_offset_x);
                    _y = y + _context.getResources().getDimension(R.dimen.sign_post_offset_y_left_below);
                } else {
                    _x = _context.getResources().getDimension(R.dimen.sign_post_offset_x);
                    _y = y + _context.getResources().getDimension(R.dimen.sign_post_offset_y);
                }
            }
        } else { // position the signpost to the left of the Call to action button
            setupSignPostPointer(false, true);

            // Shifts the bubble left by its background width less the right offset, so its
            // right-aligned pointer ends near x.
            _x = x - (_context.getResources().getDimension(R.dimen.sign_post_bg_width) - _context.getResources().getDimension(R.dimen.sign_post_offset_x_right));
            _y = y + _context.getResources().getDimension(R.dimen.sign_post_offset_y);
        }

        // Absolute values turn a negative coordinate into its positive mirror, e.g. -20 becomes
        // 20.
        setX(Math.abs(_x));
        setY(Math.abs(_y));
    }

    private void setupSignPostPointer(boolean isLeft, boolean isTop) {
        // One LayoutParams instance is shared by both pointers, so they always share gravity and
        // margins. Exactly one pointer is visible afterwards.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        if(isLeft) {
            layoutParams.gravity = Gravity.LEFT;
        } else {
            layoutParams.gravity = Gravity.RIGHT;
            // A 20 raw-pixel right margin is applied only in the right-aligned case.
            layoutParams.setMargins(0, 0, 20, 0);
        }

        _topPointerView.setLayoutParams(layoutParams);
        _bottomPointerView.setLayoutParams(layoutParams);
        _topPointerView.setVisibility(isTop ? View.VISIBLE : View.GONE);
        _bottomPointerView.setVisibility(isTop ? View.GONE : View.VISIBLE);

    }

    public void addSignPostClickedListener(OnSignPostClickedListener listener) {
        // Null listeners are ignored, and a listener added twice is called twice.
        if (listener != null) {
            _listeners.add(listener);
        }
    }

    private void setIconURL(String url) {
        // Falls back to another view id when the usual icon id was not found.
        if(_icon == null) {
            _icon = (NetworkImageView) findViewById(R.id.sideMenuButtonImage);
        }
        _icon.setImageUrl(url, horizonApp.getImageLoader());
    }

    @Override
    public void onClick(View v) {
        for (OnSignPostClickedListener listener : _listeners) {
            listener.onSignPostClicked(_signPostModel);
        }
    }
}
