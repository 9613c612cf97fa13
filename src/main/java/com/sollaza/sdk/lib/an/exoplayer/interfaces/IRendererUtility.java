package com.sollaza.sdk.lib.an.exoplayer.interfaces;

import com.google.android.exoplayer2.RendererCapabilities;

import java.util.HashMap;

/**
 * Gives the capabilities of the renderers the device plays with, so that a download keeps only
 * the representations they handle.
 */
public interface IRendererUtility
{
    /**
     * @return one renderer per track type, keyed by C.TRACK_TYPE_*
     */
    HashMap<Integer, RendererCapabilities> getRendererCapabilities();
}
