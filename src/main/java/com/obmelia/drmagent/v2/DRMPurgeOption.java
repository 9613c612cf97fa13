package com.obmelia.drmagent.v2;

/**
 * What a cleanup of the agent removes.
 */
public enum DRMPurgeOption {
    ALL
}
