package com.obmelia.drmagent.v2.subtitles;

/**
 * The time span, in milliseconds, in which a subtitle shows: start inclusive, end exclusive.
 */
public class Interval {

    /** A subtitle with no interval shows at once. */
    public static final Interval NO_INTERVAL = new Interval(-1, -1);

    private final long start;
    private final long end;

    public Interval(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    /** True when the interval ends before the given time. */
    public boolean before(long time) {
        return end < time;
    }

    /** True when the interval starts after the given time. */
    public boolean after(long time) {
        return start > time;
    }

    public boolean contains(long time) {
        return time >= start && time < end;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Interval && ((Interval) o).start == start && ((Interval) o).end == end;
    }

    @Override
    public int hashCode() {
        return (int) (start * 31 + end);
    }

    @Override
    public String toString() {
        return "[" + start + "," + end + ")";
    }
}
