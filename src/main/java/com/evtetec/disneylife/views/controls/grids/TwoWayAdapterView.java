/*
 * Routes item clicks of an adapter-backed view to a listener typed on this class instead of on
 * AdapterView. Subclasses call performItemClick, which plays the click sound and hands over the
 * view, the position and the id.
 */
package com.evtetec.disneylife.views.controls.grids;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * An AdapterView whose item clicks go to a TwoWayAdapterView.OnItemClickListener.
 */
public abstract class TwoWayAdapterView<T extends Adapter> extends AdapterView<T> {

    public interface OnItemClickListener {
        void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener mOnItemClickListener;

    public TwoWayAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // With no listener set, no sound plays and the click is reported as unhandled by returning
        // false.
        if (mOnItemClickListener == null) {
            return false;
        }
        playSoundEffect(android.view.SoundEffectConstants.CLICK);
        mOnItemClickListener.onItemClick(this, view, position, id);
        return true;
    }
}
