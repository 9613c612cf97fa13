package com.obmelia.drmagent.v2;

/**
 * How much of a content the download cache holds.
 */
public enum DRMCacheState {
    NONE, PARTIAL, COMPLETE
}
