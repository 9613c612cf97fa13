package com.obmelia.drmagent.v2;

import java.net.URI;

/**
 * Registered on the agent to hear of DRM errors raised while a content plays.
 */
public abstract class AbstractDRMCallbackListener {
    public abstract void errorReceived(DRMError drmError, URI uri);
}
