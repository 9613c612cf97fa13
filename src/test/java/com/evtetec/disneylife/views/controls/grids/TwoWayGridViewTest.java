/*
 * Exercises TwoWayGridView as a row of ten items, each 100 wide, in a 300 by 100 box, fed with
 * synthetic touch events. newRow builds the row, layout measures and places it at that fixed size,
 * and tap and drag send down, move and up events at a given x with y fixed at 50. drag lays the
 * grid out again after lifting, so the next tap meets the scrolled positions. The tests check
 * which item a tap hits after scrolling, that scrolling stops at the row's end, and that the first
 * visible position survives a data change.
 */
package com.evtetec.disneylife.views.controls.grids;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TwoWayGridViewTest {

    /**
     * Positions reported by the item click listener, in click order; JUnit makes a new instance
     * for each test, so each test starts with an empty list.
     */
    private final List<Integer> clicked = new ArrayList<>();

    @Test
    public void aTapClicksTheItemUnderItAfterTheRowIsDraggedAndStopsAtItsEnd() {
        TwoWayGridView grid = newRow();
        grid.setOnItemClickListener((TwoWayAdapterView.OnItemClickListener) (parent, view, position, id) -> clicked.add(position));
        layout(grid);

        // At scroll 0, x 150 falls in item 1, which spans 100 to 200.
        tap(grid, 150);
        drag(grid, 280, 30);
        // The drag from 280 to 30 scrolls the row 250 left, so x 10 lies at content x 260, inside
        // item 2.
        tap(grid, 10);
        drag(grid, 290, -2000);
        // Ten 100-wide items in a 300-wide view allow at most 700 of scroll, so the 2290-pixel
        // drag stops there and x 290 is content x 990, item 9.
        tap(grid, 290);

        assertEquals(List.of(1, 2, 9), clicked);
    }

    @Test
    public void theRowKeepsItsScrollWhenTheAdapterNotifiesAChange() {
        TwoWayGridView grid = newRow();
        layout(grid);
        drag(grid, 280, 30);

        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        layout(grid);

        // A 250-pixel drag leaves item 2 (200 to 300) at the left edge; the assertion checks that
        // notifyDataSetChanged and a new layout keep it first instead of returning to position 0.
        assertEquals(2, grid.getFirstVisiblePosition());
    }

    /** A row of ten items, each 100 wide. */
    private static TwoWayGridView newRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TwoWayGridView grid = new TwoWayGridView(activity, null);
        new FrameLayout(activity).addView(grid);
        grid.setAdapter(new BaseAdapter() {
            public int getCount() { return 10; }
            public Object getItem(int position) { return position; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView : new View(parent.getContext());
                // Every item is 100 pixels wide and fills the grid's height; the position
                // arithmetic in the tests depends on this width.
                view.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
                return view;
            }
        });
        return grid;
    }

    private static void layout(View grid) {
        // Exact 300 by 100 specs show three items at once and keep the coordinates used by the
        // tests fixed.
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 100);
    }

    private static void tap(TwoWayGridView grid, float x) {
        grid.onTouchEvent(event(MotionEvent.ACTION_DOWN, x));
        grid.onTouchEvent(event(MotionEvent.ACTION_UP, x));
    }

    /** Drags slowly (no fling) from one x to another. */
    private static void drag(TwoWayGridView grid, float from, float to) {
        grid.onTouchEvent(event(MotionEvent.ACTION_DOWN, from));
        for (int step = 1; step <= 10; step++) {
            // Ten evenly spaced moves from one x to the other; from 280 to 30 each step is -25.
            grid.onTouchEvent(event(MotionEvent.ACTION_MOVE, from + (to - from) * step / 10));
        }
        // A second-long pause followed by a last move at the same x leaves the velocity near zero,
        // so the up event ends the drag without a fling.
        SystemClock.sleep(1000);
        grid.onTouchEvent(event(MotionEvent.ACTION_MOVE, to));
        grid.onTouchEvent(event(MotionEvent.ACTION_UP, to));
        // Lays out again so the row's children match the new scroll before the next event.
        layout(grid);
    }

    private static MotionEvent event(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, y 50 is the middle of the 100-high row, and meta
        // state is 0.
        return MotionEvent.obtain(now, now, action, x, 50, 0);
    }
}
