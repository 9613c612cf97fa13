package com.obmelia.drmagent.v2;

/**
 * What playback does while an HDMI display is attached; chosen by ordinal from the settings.
 */
public enum HDMIControl {
    DEFAULT, BLOCK_PLAYBACK, ALLOW_PLAYBACK
}
