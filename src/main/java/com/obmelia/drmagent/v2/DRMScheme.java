package com.obmelia.drmagent.v2;

/**
 * How a content is protected.
 */
public enum DRMScheme {
    PLAYREADY, CLEARTEXT
}
