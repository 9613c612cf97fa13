package com.obmelia.drmagent.v2.internal;

/**
 * The agent's version, as its user agent names it.
 */
public final class Version {
    public static final String AGENT_VERSION = "2";

    private Version() {
    }
}
