/*
 * Holds what a sign post needs: the target view, the offset view, the text and the cut-out shape.
 * It also holds a scroll flag that lasts for one placement and an optional listener, which
 * SignPostManager runs after the post is clicked.
 */
package com.evtetec.disneylife.views.controls.signposts;

import android.view.View;

public class SignPostModel {
    private View _viewTarget;
    private View _viewTargetOffset;
    private String _text;
    private OnPostExecuteListener _listener;
    private String _shape;
    public static final String CIRCLE = "circle";
    public static final String RECTANGLE = "rectangle";
    private boolean _isScroll = false;
    public interface OnPostExecuteListener {
        public void onPostExecute();
    }

    public SignPostModel(View viewTarget, View viewOffset, String text) {
        _viewTarget = viewTarget;
        _viewTargetOffset = viewOffset;
        _text = text;
    }

    public View getViewTarget() {
        return _viewTarget;
    }

    public void setViewTarget(View viewTarget) {
        this._viewTarget = viewTarget;
    }

    public View getViewTargetOffset() {
        return _viewTargetOffset;
    }

    public void setViewTargetOffset(View viewTargetOffset) {
        this._viewTargetOffset = viewTargetOffset;
    }

    public String getDescription() {
        return _text;
    }

    public void setDescription(String description) {
        this._text = description;
    }

    public String getShape() {
        // The shape defaults lazily to CIRCLE, so passing null to setShape also gives a circle on
        // the next read. SignPostView draws any value other than RECTANGLE as a circle.
        if(_shape == null) {
            _shape = CIRCLE;
        }
        return _shape;
    }

    public void setShape(String shape) {
        this._shape = shape;
    }

    public void setShouldScroll(boolean isScroll) {
        // SignPostView clears this flag once it has positioned the post, so the flag affects only
        // one placement.
        _isScroll = isScroll;
    }

    public boolean getShouldScroll() {
        return _isScroll;
    }

    public void onPostExecute() {
        if (_listener != null) {
            _listener.onPostExecute();
        }
    }

    public void setSignPostCompleteListener(OnPostExecuteListener listener) {
        // Null is ignored, so this method cannot remove a listener once one is set.
        if (listener != null) {
            _listener = listener;
        }
    }

}
