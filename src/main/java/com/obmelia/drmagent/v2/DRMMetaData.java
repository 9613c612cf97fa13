package com.obmelia.drmagent.v2;

/**
 * Metadata keys of a content.
 */
public enum DRMMetaData {
    CONTENT_ID
}
