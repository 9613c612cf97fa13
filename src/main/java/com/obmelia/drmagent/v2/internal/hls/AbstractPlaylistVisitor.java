/*
 * Gives PlaylistVisitor implementations no-op defaults, so subclasses override only the callbacks
 * they need. The setters store version, target duration and index in protected fields for
 * subclasses to read. Both playlist transforms return the playlist they receive, unchanged.
 */
package com.obmelia.drmagent.v2.internal.hls;

import com.obmelia.drmagent.v2.internal.manifest.MediaSegment;

import java.net.URL;

public abstract class AbstractPlaylistVisitor implements PlaylistVisitor {

    /**
     * Cleared only by finish. isFinished cannot be overridden and reports the negation of this
     * flag.
     */
    protected boolean active = true;
    protected int index = 0;
    protected int targetDuration = 0;
    /**
     * Holds 3 until setVersion is called.
     */
    protected int version = 3;

    protected AbstractPlaylistVisitor() {
    }

    @Override
    public final boolean isFinished() {
        return !active;
    }

    @Override
    public void setVersion(final int version) {
        this.version = version;
    }

    @Override
    public void setTargetDuration(final int targetDuration) {
        this.targetDuration = targetDuration;
    }

    @Override
    public void setIndex(final int index) {
        this.index = index;
    }

    @Override
    public void finish(final String url) {
        // The URL argument is ignored. A subclass that overrides finish must still clear active,
        // or isFinished stays false.
        active = false;
    }

    @Override
    public HlsPlaylist2 adaptPlaylist(final HlsPlaylist2 playlist) {
        return playlist;
    }

    @Override
    public void reset() {
        // nothing by default
    }

    @Override
    public void onPlaylist(final HlsPlaylist2 playlist) {
        // nothing by default
    }

    @Override
    public void onSegment(final MediaSegment segment) {
        // nothing by default
    }

    @Override
    public void onTag(final String tag) {
        // nothing by default
    }

    @Override
    public void onUrl(final URL url, final int lineNumber) {
        // nothing by default
    }

    @Override
    public HlsPlaylist2 filterPlaylist(final HlsPlaylist2 playlist) {
        return playlist;
    }

}
