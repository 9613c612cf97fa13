/*
 * Lays adapter items out in one horizontal row of equal-width slots and scrolls it by a single
 * pixel offset. Each layout pass moves every child to per-type scrap lists and finds the first
 * visible position from mScrollOffset and mItemWidth. It then builds views from that position up
 * to the right edge, passing scrap views back to the adapter as convertView. Drags change the
 * offset directly. Fast releases go to an OverScroller, which computeScroll drains frame by frame.
 * A release with no drag is a tap on the child under the finger. Adapter changes clear the item
 * width, so the next layout measures item 0 again.
 */
package com.evtetec.disneylife.views.controls.grids;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * A horizontally scrolling row of adapter items, all as wide as the first. Only the items in view
 * are laid out; views that scroll out are kept for reuse. Dragging scrolls it, a fling keeps it
 * going, and a tap on an item is an item click.
 */
public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Detached views keyed by adapter view type: recycleAll appends to these lists and obtainView
     * takes from their ends.
     */
    private final SparseArray<ArrayList<View>> mScrap = new SparseArray<>();
    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private VelocityTracker mVelocityTracker;
    /**
     * Pixels scrolled from the start of the row, kept in the range 0 to getMaxOffset() by
     * clampOffset.
     */
    private int mScrollOffset;
    /**
     * The width of every slot, taken from item 0. A value of 0 means it is not measured yet, and
     * onLayout then measures it.
     */
    private int mItemWidth;
    /**
     * Child i shows position mFirstPosition + i, which recycleAll and clickItemAt depend on.
     */
    private int mFirstPosition;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The item count may have shrunk, so the offset is pulled back into range first.
            // Clearing the width makes the next layout measure item 0 again.
            clampOffset();
            mItemWidth = 0;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mScroller = new OverScroller(context);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // The current children are detached, and the scrap is then cleared, so no view built by
        // the old adapter is reused.
        recycleAll();
        mScrap.clear();
        mScrollOffset = 0;
        mItemWidth = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // Before the first layout the item width is unknown, so the position cannot become an
        // offset. For example, position 3 with 200 px items gives offset 600, which is then
        // clamped.
        if (mItemWidth > 0) {
            mScrollOffset = position * mItemWidth;
            clampOffset();
        }
        requestLayout();
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    @Override
    public int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    private View obtainView(int position) {
        ArrayList<View> scrap = mScrap.get(mAdapter.getItemViewType(position));
        // The last scrap view of the matching type is handed to the adapter to refill. Taking it
        // from the end of the list keeps the removal cheap.
        View convertView = scrap == null || scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1);
        View child = mAdapter.getView(position, convertView, this);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }
        // Added without requesting a new layout, because this runs inside onLayout.
        addViewInLayout(child, -1, lp, true);
        int childHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // The width is exact when the layout params give a positive width, otherwise
        // unconstrained. The height is always the inner height less padding, never below 0.
        child.measure(lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(Math.max(childHeight, 0), MeasureSpec.EXACTLY));
        return child;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void recycleAll() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The type comes from the child's position, so the view lands in the list that
            // obtainView searches for that type.
            int type = mAdapter == null ? 0 : mAdapter.getItemViewType(mFirstPosition + i);
            ArrayList<View> scrap = mScrap.get(type);
            if (scrap == null) {
                scrap = new ArrayList<>();
                mScrap.put(type, scrap);
            }
            scrap.add(child);
        }
        removeAllViewsInLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getCount() > 0) {
            // Without a set height the row is as high as its first item wants to be.
            View first = mAdapter.getView(0, null, this);
            first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int wanted = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            // For example, an item 120 px high with 8 px padding on each side wants 136. An
            // AT_MOST limit of 100 gives 100, and UNSPECIFIED gives 136.
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every pass starts from an empty row and rebuilds the children for the current offset.
        recycleAll();
        int count = getCount();
        if (count == 0) {
            return;
        }
        if (mItemWidth == 0) {
            View first = obtainView(0);
            // Item 0 is built only to read its width, which is kept at 1 or more so the division
            // below is safe. The view then goes back to scrap, and the offset is clamped now that
            // the width is known.
            mItemWidth = Math.max(first.getMeasuredWidth(), 1);
            recycleAll();
            clampOffset();
        }
        // Offset 450 with 200 px items gives first position 2, placed at paddingLeft + 400 - 450,
        // so 50 px of it is cut off on the left. The min keeps the position inside the adapter.
        mFirstPosition = Math.min(mScrollOffset / mItemWidth, count - 1);
        int x = getPaddingLeft() + mFirstPosition * mItemWidth - mScrollOffset;
        int childTop = getPaddingTop();
        for (int position = mFirstPosition; position < count && x < getWidth(); position++) {
            View child = obtainView(position);
            child.layout(x, childTop, x + mItemWidth, childTop + child.getMeasuredHeight());
            x += mItemWidth;
        }
    }

    private int getMaxOffset() {
        // The row is as wide as its items plus padding, less the view width. For example, 10 items
        // of 200 px in a 1080 px view with no padding give 920. A row narrower than the view gives
        // 0 and cannot scroll.
        int content = getCount() * mItemWidth + getPaddingLeft() + getPaddingRight();
        return Math.max(content - getWidth(), 0);
    }

    private void clampOffset() {
        mScrollOffset = Math.max(0, Math.min(mScrollOffset, getMaxOffset()));
    }

    private void scrollByOffset(int dx) {
        int before = mScrollOffset;
        mScrollOffset += dx;
        clampOffset();
        // Layout runs only when the clamped offset really moved, so dragging against either end
        // does no work.
        if (mScrollOffset != before) {
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // The scroller reports an absolute offset, so only the difference is applied. The
            // animation request keeps this running until the fling ends.
            scrollByOffset(mScroller.getCurrX() - mScrollOffset);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                // A down during a fling stops it and claims the gesture at once, so that touch is
                // not read as a tap on a child.
                mDragging = !mScroller.isFinished();
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent instead of to the children.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDragging = false;
                mScroller.forceFinished(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    // Moving the finger left lowers x and gives a positive dx, which scrolls
                    // toward later items.
                    scrollByOffset((int) (mLastX - ev.getX()));
                }
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinimumVelocity) {
                        // The velocity is in px/s and capped. It is negated because the offset
                        // grows as the finger moves left, and the fling stays within 0 to
                        // getMaxOffset().
                        mScroller.fling(mScrollOffset, 0, -velocity, 0, 0, getMaxOffset(), 0, 0);
                        postInvalidateOnAnimation();
                    }
                } else {
                    clickItemAt((int) ev.getX(), (int) ev.getY());
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                return true;
            default:
                return true;
        }
    }

    /**
     * The tracker goes back to the pool after each gesture, and the next event obtains a new one.
     */
    private void endTouch() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void clickItemAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                int position = mFirstPosition + i;
                performItemClick(child, position, mAdapter.getItemId(position));
                return;
            }
        }
    }
}
