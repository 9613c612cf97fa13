package com.obmelia.drmagent.v2;

import java.net.URI;

/**
 * Told of what happens to an opened content.
 */
public interface DRMContentListener {
    void stateChanged(DRMContent content, DRMContentState state);

    void errorReceived(DRMError drmError, URI uri);
}
