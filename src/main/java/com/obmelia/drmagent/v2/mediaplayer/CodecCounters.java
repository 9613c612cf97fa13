/*
 * Holds decoder statistics as public ints; callers pass an instance to updateCodecCounters and
 * read its fields afterwards.
 */
package com.obmelia.drmagent.v2.mediaplayer;

/**
 * The decoder's counters, copied out by MediaPlayer.updateCodecCounters.
 */
public class CodecCounters {
    public int mCodecInitCount;
    public int mCodecReleaseCount;
    public int mInputBufferCount;
    public int mRenderedOutputBufferCount;
    public int mSkippedOutputBufferCount;
    public int mDroppedOutputBufferCount;
    public int mMaxConsecutiveDroppedOutputBufferCount;
}
