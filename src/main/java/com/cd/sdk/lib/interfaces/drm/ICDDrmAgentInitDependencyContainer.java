package com.cd.sdk.lib.interfaces.drm;

import android.content.Context;

/**
 * A dependency container for providing external dependencies into a CDDrmAgent
 */

public interface ICDDrmAgentInitDependencyContainer {
    /**
     * Returns the playready resource provider
     * @return The playready resource provider
     */
    IPlayreadyResourceProvider getPlayReadyResourceProvider();

    /**
     * Returns the context for the initialized CDDrmAgent
     * @return The context
     */
    Context getContext();
}
