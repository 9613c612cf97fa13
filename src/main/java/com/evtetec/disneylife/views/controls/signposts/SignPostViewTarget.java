/*
 * Adapts an Android View to the ITarget interface, so a sign post can be placed against it. The
 * edges and anchor point are read again from getLocationInWindow on every call, so they follow the
 * view if it has moved or scrolled.
 */
package com.evtetec.disneylife.views.controls.signposts;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

public class SignPostViewTarget implements ITarget {

    private final View mView;

    public SignPostViewTarget(View view) {
        mView = view;
    }

    /**
     * findViewById returns null for an id that is not in the activity's layout, so this
     * constructor needs the content view to be set first.
     */
    public SignPostViewTarget(int viewId, Activity activity) {
        mView = activity.findViewById(viewId);
    }

    /**
     * The edge getters and getPoint use window coordinates, like the sign post view that reads
     * them; width and height are the view's size.
     */
    public int getTargetWidth() {
        return mView.getWidth();
    }

    public int getTargetHeight() {
        return mView.getHeight();
    }

    public int getTargetTop() {
        int[] location = new int[2];
        mView.getLocationInWindow(location);
        return location[1];
    }

    public int getTargetBottom() {
        return getTargetTop() + mView.getHeight();
    }

    public int getTargetLeft() {
        int[] location = new int[2];
        mView.getLocationInWindow(location);
        return location[0];
    }

    public int getTargetRight () {
        return getTargetLeft() + mView.getWidth();
    }

    /**
     * Gives the horizontal centre, five pixels above the top edge: a view at window (100, 300)
     * with width 80 gives (140, 295).
     */
    public Point getPoint() {
        int[] location = new int[2];
        mView.getLocationInWindow(location);
        return new Point(location[0] + mView.getWidth() / 2, location[1] - 5);
    }
}
