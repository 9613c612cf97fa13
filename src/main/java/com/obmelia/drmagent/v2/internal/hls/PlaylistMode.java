/*
 * Defines two distinct bit-valued int constants for playlist modes, plus a private array holding
 * both.
 */
package com.obmelia.drmagent.v2.internal.hls;

public final class PlaylistMode {
    public static final int SINGLE = 0x01;

    public static final int DOUBLE = 0x02;

    private static final int[] VALUES = {SINGLE, DOUBLE};

    protected PlaylistMode() {
    }
}
