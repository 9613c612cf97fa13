package com.obmelia.drmagent.v2.internal.exoplayer.smoothstreaming;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.obmelia.android.exoplayer.ParserException;
import com.obmelia.android.exoplayer.source.smoothstreaming.DefaultSsChunkSource;
import com.obmelia.android.exoplayer.source.smoothstreaming.SsMediaSource;
import com.obmelia.android.exoplayer.source.smoothstreaming.manifest.SsManifest;
import com.obmelia.android.exoplayer.source.smoothstreaming.manifest.SsManifestParser;
import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.obmelia.android.exoplayer.upstream.DefaultDataSourceFactory;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContent.VideoQualityLevel;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.MediaManifest;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.exoplayer.BaseDrmPlayer;
import com.obmelia.drmagent.v2.internal.exoplayer.ContentDrmSession;
import com.obmelia.drmagent.v2.internal.exoplayer.ExoPlayerDelegate;
import com.obmelia.drmagent.v2.internal.exoplayer.InsideMediaCodecFacade;
import com.obmelia.drmagent.v2.internal.manifest.ManifestHandler;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.internal.nativeplayer.smoothstreaming.NativeManifestUpdater;
import com.obmelia.drmagent.v2.internal.nativeplayer.smoothstreaming.SmoothStreamingManifest;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Prepares a SmoothStreaming media source for the content and starts its playback with ExoPlayer.
 */
public final class SmoothStreamingMediaSourceFactory extends BaseDrmPlayer implements ExoPlayerDelegate.PlayerHost {

    /* This is the "native" representation of the SmoothStreaming manifest, before being converted
     * to be used with ExoPlayer. It is also used for updating the manifest when it is modified. */
    private SmoothStreamingManifest nativeManifest;

    /**
     * Constructor. The data source factory is passed to the superclass, the bandwidth meter is kept for later use.
     *
     * @param context the context
     * @param content the content to play
     * @param dataSourceFactory the data source factory
     * @param bandwidthMeter the bandwidth meter
     */
    public SmoothStreamingMediaSourceFactory(Context context, DRMContentImpl content,
                                             DataSource.Factory dataSourceFactory,
                                             DefaultBandwidthMeter bandwidthMeter) {

        // The superclass constructor runs first; bandwidthMeter is assigned only after it, and the
        // native manifest is taken from the content's media manifest, which must be a
        // ManifestHandler wrapping a SmoothStreamingManifest or the cast fails.
        super(content, dataSourceFactory, context);

        /* We keep a reference to the native video manifest. */
        this.nativeManifest = (SmoothStreamingManifest) ((ManifestHandler) content.getMediaManifest()).getSelf();

        this.bandwidthMeter = bandwidthMeter;
    }

    /**
     * Returns the data source factory.
     */
    @Override
    protected final DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Wraps httpDataSourceFactory so that non-HTTP URIs can also be read, and lets
        // bandwidthMeter observe the transfers.
        return new DefaultDataSourceFactory(context, bandwidthMeter, httpDataSourceFactory);
    }

    /**
     * Builds the manifest, DRM session and renderer settings, then starts playback. For live
     * content no manifest is set up front, so the media source fetches it, and every fetch goes
     * through the parser built below.
     */
    @Override
    protected final void prepareSource() {

        /* Get the video quality to use for this playback. */
        final List<VideoQualityLevel> qualityLevels = content.getSelectedVideoQualityLevels();

        /* Is this an audio-only playback? */
        final boolean audioOnly = (this.nativeManifest.hasNoVideoStreams())
                || (qualityLevels.size() == 1 && qualityLevels.get(0).equals(DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL));

        /* ExoPlayer can't use the SmoothStreaming manifest as it is, it needs to be prepared. */
        SsManifest manifest = null;

        /* Only when it is not a live stream we pass the manifest before playback starts. */
        if (!content.isLive()) {
            // Passing true makes the builder use the effective manifest URL as it is as the base
            // URL, the same as in the parser.
            manifest = SsManifestBuilder.buildManifest(true, this.nativeManifest, qualityLevels);
        }

        /* Let's create our own manifest parser for ExoPlayer.
         *
         * It updates the native manifest from the fetched data and converts it for ExoPlayer.
         */
        final SsManifestParser manifestParser = new SsManifestParser() {
            // Runs for every manifest fetch, live refreshes included. It mutates the shared
            // nativeManifest and converts it with the quality levels read when prepareSource ran.
            @Override
            public final SsManifest parse(Uri uri, InputStream inputStream) throws IOException {

                try {

                    /* Update the native manifest.. */
                    nativeManifest.reparseLiveStream(inputStream);

                    /* Check whether the application requested to get notified about manifest updates.. */
                    final MediaManifest.MediaManifestUpdateListener manifestUpdateListener = content.getManifestUpdateListener();
                    // The content's media manifest is brought up to date only when a listener is
                    // set. Without one it keeps its earlier state.
                    if (manifestUpdateListener != null) {

                        /*
                         * Apply the updated native manifest to the content's media manifest.
                         */
                        ((NativeManifestUpdater)content.getMediaManifest()).update(nativeManifest);

                        /* We switch to the main thread to notify the listener. */
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            // The listener always runs on the main looper, and it reads the media
                            // manifest when this runs, not when it was queued.
                            @Override
                            public final void run() {
                                /* Notify the application about the manifest update.. */
                                manifestUpdateListener.onMediaManifestUpdate(content, content.getMediaManifest());
                            }
                        });
                    }

                    /* Finally, just return our manifest conversion for ExoPlayer. */
                    return SsManifestBuilder.buildManifest(true, nativeManifest, qualityLevels);
                }
                catch (final Exception exc) {

                    DRMAgentLogger.e(SsManifestParser.class.getSimpleName(), "Error while parsing: " + exc.getMessage(), exc);

                    // Any failure, including runtime exceptions from the conversion, is rethrown
                    // as ParserException, which is an IOException, so the player sees it as a load
                    // error.
                    throw new ParserException(exc.getMessage(), exc);
                }
            }
        };

        /* DRM session for protected contents. */
        if (content.isProtected()) {
            // Created only for protected content; otherwise drmSession is left as it was.
            this.drmSession = new ContentDrmSession(content);
        }

        /* Video and audio renderer settings. */
        this.configure(true);

        /* Customized MediaCodec operations for the video renderer. */
        if (content.getProtectionInfo() == null || content.getDRMScheme() != DRMScheme.PLAYREADY) {
            // The facade is installed unless the content has protection info and uses PlayReady,
            // so clear content always gets it.
            videoRenderer.setMediaCodecFacade(new InsideMediaCodecFacade(content));
        }

        /* Audio setup. */
        audioRenderer.setAudioSessionId(audioSettings.getAudioSessionId());
        audioRenderer.setAuxEffectId(audioSettings.getAuxEffectId());

        /* Customized MediaCodec operations for the audio renderer. */
        if (content.getProtectionInfo() == null || content.getDRMScheme() != DRMScheme.PLAYREADY) {
            // Same condition as for the video renderer, so both renderers get the facade or
            // neither does.
            audioRenderer.setMediaCodecFacade(new InsideMediaCodecFacade(content));
        }

        /* We're almost done. Let's instantiate the SmoothStreaming media source. */
        final SsMediaSource smoothStreamingMediaSource =
                new SsMediaSource(Uri.parse(content.getOriginalContentURI().toString()), buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(buildDataSourceFactory(true)), eventHandler, audioSettings);

        /* Set the custom parser, so ExoPlayer can always get the updated manifests. */
        smoothStreamingMediaSource.setManifestParser(manifestParser);

        /* Set the SsManifest (null for live streams). */
        smoothStreamingMediaSource.setManifest(manifest);

        /* Let ExoPlayer start playback. */
        player.startPlayback(renderers, smoothStreamingMediaSource, audioOnly);
    }
}
