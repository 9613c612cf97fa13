package com.obmelia.drmagent.v2;

/**
 * How much the agent logs.
 */
public enum DRMLogLevel {
    INFO, DETAIL
}
