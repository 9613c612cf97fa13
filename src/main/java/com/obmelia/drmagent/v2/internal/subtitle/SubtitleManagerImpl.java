/*
 * Adapts a SubtitleManager registry to the sideloaded-subtitle interface. Each subtitle call
 * checks its arguments and forwards to the registry, which holds the tracks and their subtitles.
 * Separately it keeps a current track, which starts as NO_SUBTITLE_TRACK and changes only through
 * setCurrentTrack; that value is never passed to the registry.
 */
package com.obmelia.drmagent.v2.internal.subtitle;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.manifest.SubtitleManager;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.subtitles.SideloadedSubtitleManager;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.io.InputStream;
import java.util.List;

public final class SubtitleManagerImpl implements SideloadedSubtitleManager {

    /**
     * Selection state held only by this object; the registry never sees it.
     */
    private DRMContent.SubtitleTrack currentTrack = DRMContent.NO_SUBTITLE_TRACK;
    private SubtitleManager registry;

    /**
     * The registry is null-checked once here and has no setter in this class, so later calls
     * depend on this check.
     */
    public SubtitleManagerImpl(SubtitleManager subtitleManager) {
        DRMUtilities.checkNotNull("subtitleManager", subtitleManager);
        this.registry = subtitleManager;
    }

    @Override
    public final boolean hasSideloadedSubtitleTracks() {
        return registry.hasActiveTracks();
    }

    @Override
    public final void addSubtitles(DRMContent.SubtitleTrack subtitleTrack, List<Subtitle> subtitles) {
        DRMUtilities.checkNotNull("subtitleTrack", subtitleTrack);
        DRMUtilities.checkNotNull("subtitleManager", this.registry);
        registry.addSubtitles(subtitleTrack, subtitles);
    }

    @Override
    public final void addSubtitles(DRMContent.SubtitleTrack subtitleTrack, InputStream subtitleStream, long offset) {
        DRMUtilities.checkNotNull("subtitleTrack", subtitleTrack);
        // Unlike the list overload, the stream path also requires the track's fourCC to be set
        // before parsing.
        DRMUtilities.checkNotNull("subtitleTrack.fourCC", subtitleTrack.mFourCC);
        DRMUtilities.checkNotNull("subtitleManager", this.registry);
        // Parse the subtitles in memory
        registry.parseSubtitles(subtitleTrack, DRMAgentNativeBridge.readBytes(subtitleStream), offset);
    }

    @Override
    public final void clearSubtitles(DRMContent.SubtitleTrack subtitleTrack) {
        DRMUtilities.checkNotNull("subtitleManager", this.registry);
        // removeTrack returns false for an unknown track; that case is only logged as a warning
        // and does not throw.
        if (!registry.removeTrack(subtitleTrack)) {
            DRMAgentLogger.w("SideloadedSubtitleManager", "SubtitleTrack was not found - " + subtitleTrack.toString());
        }
    }

    public final void setCurrentTrack(DRMContent.SubtitleTrack currentTrack) {
        this.currentTrack = currentTrack;
    }

    public final DRMContent.SubtitleTrack getCurrentTrack() {
        return currentTrack;
    }

}
