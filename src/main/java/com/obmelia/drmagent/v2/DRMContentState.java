package com.obmelia.drmagent.v2;

/**
 * Where a content is in its life: opened, downloading, released.
 */
public enum DRMContentState {
    OPENED, DOWNLOADING, RELEASED
}
