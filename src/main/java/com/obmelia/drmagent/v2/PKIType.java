package com.obmelia.drmagent.v2;

/**
 * The kinds of device credentials installed at the agent's creation.
 */
public enum PKIType {
    PLAYREADY_MODEL_PRIVATE_KEY, PLAYREADY_MODEL_CERTIFICATE
}
