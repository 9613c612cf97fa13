package com.obmelia.drmagent.v2.internal;

import java.util.Map;

/**
 * Common supertype to help with code readability.
 */
public interface PropertyMap extends Map {
    // no method specification, this is just a readability helper
}
