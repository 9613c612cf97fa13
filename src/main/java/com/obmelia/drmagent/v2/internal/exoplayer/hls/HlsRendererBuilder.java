/*
 * Sets up HLS playback for DRM content. createDataSourceFactory routes each data source through an
 * encryption conversion wrapper when the content is protected. prepare binds both renderers to
 * codec facades tied to the same content and starts playback from an HLS media source. That
 * source's playlist parser ignores the downloaded bytes and builds the playlist from the manifest
 * the content already holds. prepare rejects the main thread and turns any failure into a
 * preparation error.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.hls;

import android.content.Context;
import android.net.Uri;

import com.obmelia.android.exoplayer.ParserException;
import com.obmelia.android.exoplayer.source.hls.HlsMediaSource;
import com.obmelia.android.exoplayer.source.hls.playlist.HlsPlaylist;
import com.obmelia.android.exoplayer.source.hls.playlist.HlsPlaylistParser;
import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.obmelia.android.exoplayer.upstream.DefaultDataSourceFactory;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.exoplayer.BaseDrmPlayer;
import com.obmelia.drmagent.v2.internal.exoplayer.ExoPlayerDelegate;
import com.obmelia.drmagent.v2.internal.exoplayer.InsideMediaCodecFacade;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.internal.streaming.hls.HlsManifest;
import com.obmelia.drmagent.v2.internal.hls.HlsPlaylist2;
import com.obmelia.drmagent.v2.internal.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;

/**
 * Renderer builder for HLS streaming media
 */
public final class HlsRendererBuilder extends BaseDrmPlayer implements ExoPlayerDelegate.PlayerHost {

    public HlsRendererBuilder(final Context context, final DRMContentImpl drmContent, final DataSource.Factory upstream, final DefaultBandwidthMeter bandwidthMeter) {
        // The base constructor receives the content, upstream factory and context; the bandwidth
        // meter is assigned only after it returns.
        super(drmContent, upstream, context);

        this.bandwidthMeter = bandwidthMeter;
    }

    @Override
    protected DataSource.Factory createDataSourceFactory(final DefaultBandwidthMeter bandwidthMeter) {
        // Protected content is routed through the encryption conversion data source
        final DefaultDataSourceFactory drmDataSourceFactory = new DefaultDataSourceFactory(context, bandwidthMeter, new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                // The protection check runs on every createDataSource call, so each new data
                // source reflects the content's state at that moment.
                if (drmContent.isProtected()) {
                    return new HlsEncryptionConversionDataSource(upstreamFactory.createDataSource(), drmContent);
                } else {
                    return upstreamFactory.createDataSource();
                }
            }
        });

        return drmDataSourceFactory;
    }

    @Override
    protected void prepare() {
        // The precondition check rejects the main thread, so callers must run prepare on a
        // background thread.
        Preconditions.checkNotMainThread();

        try {
            // Setting play-when-ready before startPlayback makes playback begin as soon as the
            // player is ready.
            setPlayWhenReady(true);

            // Route the renderers through the DRM codec facade for decryption
            this.audioRenderer.setMediaCodecFacade(new InsideMediaCodecFacade(this.drmContent));
            this.videoRenderer.setMediaCodecFacade(new InsideMediaCodecFacade(this.drmContent));
            this.audioRenderer.setAudioSessionId(this.audioConfig.getAudioSessionId());
            this.audioRenderer.setAuxEffectId(this.audioConfig.getAuxEffectId());

            // The cast assumes an HLS manifest; any other manifest type throws ClassCastException,
            // which the catch below reports as a preparation error.
            final HlsPlaylist2 playlist = ((HlsManifest) this.drmContent.getMediaManifest()).getPlaylist();

            final HlsPlaylistParser parser = new HlsPlaylistParser() {
                @Override
                public HlsPlaylist parse(final Uri url, final InputStream inputStream) throws IOException {
                    try {
                        // The url and inputStream arguments are ignored, and every parse call
                        // rebuilds the playlist from the captured manifest playlist.
                        return HlsPlaylistBuilder.buildPlaylist(drmContent, playlist);
                    } catch (final Exception e) {
                        e.printStackTrace();
                        // Wrapping in ParserException, an IOException, lets the media source treat
                        // a playlist build failure as a load error.
                        throw new ParserException(e.getMessage(), e);
                    }
                }
            };

            final HlsMediaSource source = new HlsMediaSource(Uri.parse(this.drmContent.getOriginalContentURI().toString()), buildDataSourceFactory(true), handler, audioConfig);
            source.setManifestParser(parser);
            player.startPlayback(renderers, source, false);
        } catch (final Exception e) {
            DRMAgentLogger.e("HlsRendererBuilder", "Error while preparing for playback: " + e.getMessage());
            // Every exception, runtime ones included, leaves prepare as a DRMAgentException with
            // MEDIA_PLAYER_PREPARATION_ERROR and keeps the cause.
            throw new DRMAgentException("Error while preparing for playback: " + e.getMessage(), DRMError.MEDIA_PLAYER_PREPARATION_ERROR, e);
        }
    }
}
