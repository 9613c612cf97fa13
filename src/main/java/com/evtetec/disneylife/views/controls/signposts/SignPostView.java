/*
 * Hosts one sign post on screen: a dimming ShapeOverlay with a cut-out around the target, with a
 * SignPost bubble on top. The model is set first. setTarget then waits 100 ms before reading the
 * target's position, and setSignPostPosition adds the overlay and the bubble. showSignPostView
 * inserts this view into a parent at a given index. A click on the bubble removes the view from
 * that index and drops both children.
 */
package com.evtetec.disneylife.views.controls.signposts;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.HorizonAppBase;

public class SignPostView extends RelativeLayout implements SignPost.OnSignPostClickedListener {
    private Context mContext;
    private SignPostModel _signPostModel;

    /**
     * Stored relative to this view's window position; getSignPostX and getSignPostY add that
     * position back.
     */
    private int signPostX = -1;
    private int signPostY = -1;
    private SignPost _signPost;
    private final int[] positionInWindow = new int[2];
    private ShapeOverlay _shapeOverlay;
    private boolean _isRectangle = false;
    private ViewGroup _parentLayout;
    private int _parentIndex;
    private Animation _animFadeInSlideUp;
    private static final String TAG = SignPostView.class.getCanonicalName();
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    /**
     * Every constructor goes through the three-argument one, which builds the bubble, overlay and
     * animation.
     */
    protected SignPostView(Context context) {
        this(context, null, 0);
    }

    public SignPostView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    protected SignPostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        _signPost = new SignPost(context);
        // Registering itself means a click on the bubble tears this view down, alongside any other
        // listeners on the bubble.
        _signPost.addSignPostClickedListener(this);

        _shapeOverlay = new ShapeOverlay(context);

        _animFadeInSlideUp = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_slide_up);

    }

    public void setSignPostModel(SignPostModel signPostModel) {
        _signPostModel = signPostModel;
        // Computed once here, so a later setShape on the model does not change this view.
        _isRectangle = _signPostModel.getShape().equals(SignPostModel.RECTANGLE);
    }

    public SignPostModel getSignPostModel() {
        return _signPostModel;
    }

    public void setTarget(ITarget target, ITarget targetOffset) {
        setSignPost(target, targetOffset);
    }

    public void setSignPost(final ITarget target, final ITarget targetOffset) {
        // Runs 100 ms later on this view's handler, so the model has to be set by then.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Point point = target.getPoint();

                if (point != null) {
                    if(_isRectangle) {
                        int left = target.getTargetLeft();
                        int right = target.getTargetRight();
                        // The rectangle starts at the target's bottom and is five offset heights
                        // tall, e.g. bottom 400 and offset height 50 give 400 to 650. With
                        // scrolling on, a tablet moves it to 700 to 1000 and a phone to 450 to
                        // 700.
                        int top =  target.getTargetBottom();
                        int bottom = top + (targetOffset.getTargetHeight() * 5);

                        if(_signPostModel.getShouldScroll()) {
                            if (horizonApp.isTablet) {
                                top = bottom + targetOffset.getTargetHeight();
                                bottom = top + (targetOffset.getTargetHeight() * 6);
                            } else {
                                top += targetOffset.getTargetHeight();
                                bottom = top + (targetOffset.getTargetHeight() * 5);
                            }
                        }

                        // Right and bottom go into the width and height slots, which the overlay
                        // draws as the rectangle's far corner.
                        setSignPostPosition(left, top, right, bottom);
                    } else {
                        int targetWidth = target.getTargetWidth();
                        int targetHeight = target.getTargetHeight();

                        // For a circle, the overlay radius is half the smaller of these two sizes.
                        setSignPostPosition(point, targetWidth, targetHeight);
                    }

                } else {
                    invalidate();
                }
            }
        }, 100);

    }

    void setSignPostPosition(Point point, int targetWidth, int targetHeight) {
        setSignPostPosition(point.x, point.y, targetWidth, targetHeight);
    }
    /**
     * Set the positions for our sign post and overlay and animate the sign post into place.
     */
    void setSignPostPosition(int x, int y, int targetWidth, int targetHeight) {
        _signPost.init(_signPostModel);
        _signPost.startAnimation(_animFadeInSlideUp);
        // Clearing the flag makes any later placement of this view skip the scroll shift.
        _signPostModel.setShouldScroll(false);
        getLocationInWindow(positionInWindow);

        // Stored relative to the window position and read back through the getters, which add that
        // position again. So y 300 with a 60-pixel status bar comes back as 360.
        signPostX = x - positionInWindow[0];
        signPostY = y - positionInWindow[1] + horizonApp.getStatusBarHeight();

        _signPost.setSignPostPosition(getSignPostX(), getSignPostY());

        _shapeOverlay.init(getSignPostX(), getSignPostY(),targetWidth, targetHeight, _isRectangle);
        _shapeOverlay.postInvalidate();

        // Removing before adding leaves one copy of each child on repeat calls. Adding the overlay
        // first puts the bubble above it.
        removeView(_shapeOverlay);
        removeView(_signPost);
        addView(_shapeOverlay); // Add shape which will shade the background
        addView(_signPost); // Add the associated sign post into our sign post view

        postInvalidate();
    }

    public void showSignPostView(ViewGroup parentLayout, int parentIndex) {
        _parentLayout = parentLayout;
        _parentIndex = parentIndex;
        // Remove ourselves and then add ourselves at a new index.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // parentIndex is kept so that removeSignPostView can take out the child at that same
        // index.
        parentLayout.addView(this, parentIndex);
    }

    /**
     * Removes whatever child sits at the stored index. It relies on showSignPostView having run
     * first and on no other child having shifted that index.
     */
    public void removeSignPostView() {
        // remove the ContentView of the signPostView away
        _parentLayout.removeViewAt(_parentIndex);
    }

    public int getSignPostX() {
        getLocationInWindow(positionInWindow);
        return signPostX + positionInWindow[0];
    }

    public int getSignPostY() {
        getLocationInWindow(positionInWindow);
        return signPostY + positionInWindow[1];
    }

    public  SignPost  getSignPost() {
        return _signPost;
    }

    @Override
    public void onSignPostClicked(SignPostModel signPostModel) {
        // Removes this view from its parent first, then drops the bubble and the overlay, so a
        // reuse starts with no children.
        removeSignPostView();

        if (_signPost != null && _shapeOverlay != null) {
            removeView(_signPost);
            removeView(_shapeOverlay);
        }
        invalidate();
    }
}
