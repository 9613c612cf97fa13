/*
 * Keeps one process-wide cached DIDLightBoxInteraction, reached through getInstance, which is
 * created lazily by a holder class. initializeCache builds the interaction and also makes it the
 * reported status; resetCache cleans it up and returns to a no-op status. Until a cache exists,
 * the status and synchronization getters hand back do-nothing objects, so callers never receive
 * null. getCachedLightBoxInteraction creates the cache on demand and rebinds it to the caller's
 * context.
 */
package com.evtetec.id.android.activities;

import android.content.Context;

import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.processor.DIDInternalElement;

@DIDInternalElement
public class DIDLightBoxInteractionLifecycle {

    /**
     * Null until initializeCache runs; while set, it is the same object that
     * lightBoxInteractionStatus holds.
     */
    private DIDLightBoxInteraction cachedLightBoxInteraction;
    /**
     * Starts as a null-object status, and resetCache installs a fresh one, so this field is never
     * null.
     */
    private DIDLightBoxInteractionStatus lightBoxInteractionStatus = new DIDNullLightBoxInteractionStatus();

    /**
     * Returned while no interaction is cached, so synchronization calls quietly do nothing.
     */
    private DIDLightBoxSynchronization nullLightBoxSynchronization = new DIDLightBoxSynchronization() {
        @Override
        public void handleNativeSynchronization() {
        }

        @Override
        public void handleSocialSynchronization() {
        }

        @Override
        public void prepareToDisplayNextPage() {
        }
    };

    /**
     * The JVM initializes this nested class, and so creates LOADER, only on the first getInstance
     * call; class initialization makes that creation thread-safe.
     */
    private static class DIDLightBoxInteractionFactoryLoader {
        static final DIDLightBoxInteractionLifecycle LOADER = new DIDLightBoxInteractionLifecycle();
    }

    protected DIDLightBoxInteractionLifecycle() {
    }

    @DIDInternalElement
    public void initializeCache(final Context context) {
        DIDLogger.i("PRELOAD_INFO", "LB Interaction cache was intialized.");
        // Replaces any existing interaction without calling cleanUp on it; only resetCache cleans
        // up the old one.
        cachedLightBoxInteraction = new DIDLightBoxInteraction(context);
        lightBoxInteractionStatus = cachedLightBoxInteraction;
    }

    @DIDInternalElement
    public void refreshCache() {
        if (cachedLightBoxInteraction == null) {
            DIDLogger.w("PRELOAD_INFO", "Refresh failed, the cache needs to be initialized before normal usage!");
            return;
        }
        cachedLightBoxInteraction.triggerWebViewLoad();
    }

    @DIDInternalElement
    public void resetCache() {
        DIDLogger.i("PRELOAD_INFO", "Cached LB Interaction was reset.");
        if (cachedLightBoxInteraction != null) {
            cachedLightBoxInteraction.cleanUp();
            cachedLightBoxInteraction = null;
        }
        lightBoxInteractionStatus = new DIDNullLightBoxInteractionStatus();
    }

    protected DIDLightBoxInteraction getCachedLightBoxInteraction(final Context context) {
        if (cachedLightBoxInteraction == null) {
            DIDLogger.i("PRELOAD_INFO", "The cache needs to be initialized before normal usage.");
            initializeCache(context);
        }
        // The cached interaction can outlive the context it was created with, so it is pointed at
        // the current caller's context on every fetch.
        cachedLightBoxInteraction.updateContext(context);
        return cachedLightBoxInteraction;
    }

    @DIDInternalElement
    public DIDLightBoxSynchronization getLightBoxSynchronization() {
        if (cachedLightBoxInteraction == null) {
            return nullLightBoxSynchronization;
        } else {
            return cachedLightBoxInteraction;
        }
    }

    @DIDInternalElement
    public DIDLightBoxInteractionStatus getLightBoxInteractionStatus() {
        return lightBoxInteractionStatus;
    }

    @DIDInternalElement
    public static DIDLightBoxInteractionLifecycle getInstance() {
        return DIDLightBoxInteractionFactoryLoader.LOADER;
    }

}
