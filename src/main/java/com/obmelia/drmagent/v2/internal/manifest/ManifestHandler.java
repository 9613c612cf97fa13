package com.obmelia.drmagent.v2.internal.manifest;

import com.obmelia.drmagent.v2.MediaManifest;

/**
 * Set of methods a manifest handler needs to implement.
 */
public interface ManifestHandler<T> extends MediaManifest {

    /**
     * Loads the manifest.
     */
    void load();

    /**
     * Returns actual handler implementation.
     *
     * @return Underlying object
     */
    T getSelf();

    /**
     * Releases resources held by the handler.
     */
    void release();
}
