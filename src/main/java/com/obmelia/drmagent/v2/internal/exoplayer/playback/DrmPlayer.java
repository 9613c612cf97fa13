/*
 * Starts playback of a DRM-managed item, taking one of two paths depending on the content format.
 * MP4 content is played as a single progressive file: an extractor media source reads the original
 * URI through a default data source. All other content is treated as Smooth Streaming. The client
 * manifest is taken from the content's MP4 manifest and converted into an SsManifest. That
 * manifest is handed to an SsMediaSource whose chunk sources are SmoothChunkSource instances
 * reading through Mp4DataSource. Both paths set up renderers before passing them and the source to
 * the player delegate.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.playback;

import android.content.Context;
import android.net.Uri;

import com.obmelia.android.exoplayer.extractor.DefaultExtractorsFactory;
import com.obmelia.android.exoplayer.extractor.mp4.TrackEncryptionBox;
import com.obmelia.android.exoplayer.source.ExtractorMediaSource;
import com.obmelia.android.exoplayer.source.smoothstreaming.DefaultSsChunkSource;
import com.obmelia.android.exoplayer.source.smoothstreaming.SsChunkSource;
import com.obmelia.android.exoplayer.source.smoothstreaming.SsMediaSource;
import com.obmelia.android.exoplayer.source.smoothstreaming.manifest.SsManifest;
import com.obmelia.android.exoplayer.trackselection.TrackSelection;
import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.obmelia.android.exoplayer.upstream.DefaultDataSourceFactory;
import com.obmelia.android.exoplayer.upstream.LoaderErrorThrower;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.exoplayer.BaseDrmPlayer;
import com.obmelia.drmagent.v2.internal.exoplayer.ExoPlayerDelegate.PlayerHost;
import com.obmelia.drmagent.v2.internal.exoplayer.InsideMediaCodecFacade;
import com.obmelia.drmagent.v2.internal.exoplayer.NullDrmSession;
import com.obmelia.drmagent.v2.internal.exoplayer.smoothstreaming.SsManifestBuilder;
import com.obmelia.drmagent.v2.internal.manifest.ManifestHandler;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4Manifest;
import com.obmelia.drmagent.v2.internal.nativeplayer.smoothstreaming.NativeCodecNames;
import com.obmelia.drmagent.v2.internal.nativeplayer.smoothstreaming.SmoothStreamingManifest;

import java.util.Arrays;

public final class DrmPlayer extends BaseDrmPlayer implements PlayerHost {

    public DrmPlayer(Context context, DRMContentImpl content) {
        super(content, null, context);
    }

    @Override
    protected DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Every data source this factory creates is backed by a fresh Mp4DataSource bound to this
        // player's content.
        return new DefaultDataSourceFactory(context, bandwidthMeter,
                new DataSource.Factory() {
                    @Override
                    public DataSource createDataSource() {
                        return new Mp4DataSource(content);
                    }
                });
    }

    @Override
    protected void prepareSource() {
        // A new bandwidth meter reporting to the event handler is created on each prepare, before
        // either path runs.
        bandwidthMeter = new DefaultBandwidthMeter(eventHandler, null);
        if (content.getDRMContentFormat() == DRMContentFormat.MP4) {
            // The MP4 path calls setupRenderers with false and the Smooth Streaming path calls it
            // with true.
            setupRenderers(false);
            // This path does not use Mp4DataSource; bytes are read from the original URI by a
            // default data source using the agent's user agent.
            final ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(content.getOriginalContentURI().toString()),
                    new DefaultDataSourceFactory(context, DRMUtilities.getUserAgent()), new DefaultExtractorsFactory(), eventHandler,
                    playerCallback);
            playerDelegate.startPlayback(renderers, mediaSource, false);
            return;
        }
        // The casts require the content's manifest handler to wrap an MP4Manifest; any other type
        // throws ClassCastException here.
        MP4Manifest mp4Manifest = ((MP4Manifest) ((ManifestHandler) content.getMediaManifest())
                .getSelf());
        final SmoothStreamingManifest manifest = mp4Manifest.getClientManifest();
        // Only a one-element list is passed, holding the quality level that NativeCodecNames picks
        // as the default for this manifest.
        final SsManifest extractorManifest = SsManifestBuilder.buildManifest(false, manifest,
                Arrays.asList(new DRMContent.VideoQualityLevel[]{NativeCodecNames.getDefaultQualityLevel(manifest)}));
        // For protected content the DRM session is assigned before setupRenderers runs;
        // unprotected content leaves the field unchanged.
        if (content.isProtected()) {
            drmSession = new NullDrmSession();
        }
        setupRenderers(true);
        // The video renderer and the player each receive their own InsideMediaCodecFacade instance
        // for the same content.
        videoRenderer.setMediaCodecFacade(new InsideMediaCodecFacade(content));

        exoPlayer.setAudioSessionId(playerCallback.getAudioSessionId());
        exoPlayer.setAuxEffectId(playerCallback.getAuxEffectId());
        exoPlayer.setMediaCodecFacade(new InsideMediaCodecFacade(content));
        // Manifest loading uses buildDataSourceFactory(false). The chunk factory is built with
        // buildDataSourceFactory(true), but its createChunkSource override ignores that factory
        // and gives each SmoothChunkSource a new Mp4DataSource. playerCallback serves as the
        // loader error thrower.
        SsMediaSource mediaSource = new SsMediaSource(Uri.parse(content.getOriginalContentURI().toString()), buildDataSourceFactory(false),
                new DefaultSsChunkSource.Factory(buildDataSourceFactory(true)) {
                    @Override
                    public SsChunkSource createChunkSource(LoaderErrorThrower manifestLoaderErrorThrower, SsManifest manifest,
                            int elementIndex, TrackSelection trackSelection, TrackEncryptionBox[] sideloadedKeys) {
                        return new SmoothChunkSource(playerCallback, manifest, elementIndex, trackSelection, new Mp4DataSource(content),
                                sideloadedKeys);
                    }
                }, eventHandler, playerCallback);
        // The SsManifest built above is set on the source before playback is started.
        mediaSource.setManifest(extractorManifest);
        playerDelegate.startPlayback(renderers, mediaSource, false);
    }
}
