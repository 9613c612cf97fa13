/*
 * Describes an on-screen target by a point plus its edges and size, which SignPostView reads to
 * place the bubble and the overlay cut-out.
 */
package com.evtetec.disneylife.views.controls.signposts;

import android.graphics.Point;

public interface ITarget {
    Point getPoint();
    int getTargetLeft();
    int getTargetRight();
    int getTargetTop();
    int getTargetBottom();
    int getTargetWidth();
    int getTargetHeight();

    /**
     * Constant target whose point is (1000000, 1000000) and whose edges and sizes all return 100.
     * Its getPoint never returns null, so SignPostView still takes its positioning branch.
     */
    ITarget NONE = new ITarget() {
        @Override
        public Point getPoint() {
            return new Point(1000000, 1000000);
        }

        @Override
        public int getTargetLeft() {
            return 100;
        }

        @Override
        public int getTargetRight() {
            return 100;
        }

        @Override
        public int getTargetTop() {
            return 100;
        }

        @Override
        public int getTargetBottom() {
            return 100;
        }

        @Override
        public int getTargetWidth() {
            return 100;
        }

        @Override
        public int getTargetHeight() {
            return 100;
        }
    };
}
