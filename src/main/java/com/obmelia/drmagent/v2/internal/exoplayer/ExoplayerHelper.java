/*
 * Builds a playback session for one DRM content item on a dedicated handler thread. createPlayer
 * starts a PlayerThread. Once that thread's looper runs, onLooperPrepared asks createPlayerHost
 * for a host that matches the content format. It wraps the host in an ExoPlayerDelegate bound to
 * that thread's looper, then wraps the delegate in an ExoPlayerMediaPlayer bound to the main
 * looper. The caller blocks on a latch until this finishes and rethrows any stored failure. It
 * then applies the requested audio and subtitle tracks to the delegate and marks the session
 * initialized.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.obmelia.android.exoplayer.VersionPlayer;
import com.obmelia.android.exoplayer.upstream.BandwidthMeter;
import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.dash.exoplayer.DashRendererBuilder;
import com.obmelia.drmagent.v2.internal.dash.exoplayer.DashUtils;
import com.obmelia.drmagent.v2.internal.exoplayer.upstream.LoggingHttpDataSource;
import com.obmelia.drmagent.v2.internal.exoplayer.hls.HlsRendererBuilder;
import com.obmelia.drmagent.v2.internal.exoplayer.playback.DrmPlayer;
import com.obmelia.drmagent.v2.internal.exoplayer.smoothstreaming.SmoothStreamingMediaSourceFactory;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerConfig;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerUtils;
import com.obmelia.drmagent.v2.utils.AudioTrackHelper;

import java.util.concurrent.CountDownLatch;

/**
 * Helper class to create XO player instances and its plumbing
 */
public final class ExoplayerHelper {

    /**
     * Log tag for the message written when createPlayer starts.
     */
    private static final String CLASS_NAME = "ExoplayerMediaPlayerHelper";

    /**
     * Create and initialize an ExoPlayerMediaPlayer.
     *
     * @param ctx
     *            the android context
     * @param content
     *            the DRM content comprising the data to play
     * @return the new ExoPlayerMediaPlayer handling the DRM content
     */
    public static ExoPlayerMediaPlayer createPlayer (final Context ctx, final DRMContentImpl content) {
        // The player is created on its own handler thread; wait until it is ready

        try {
            DRMAgentLogger.d(CLASS_NAME, "Creating XO player instance: " + VersionPlayer.XO_PLAYER_VERSION);

            // Buffering limits from the configuration
            final int minBufferMs = (Integer) NativePlayerConfig.getValue(NativePlayerConfig.LimitsConfig.Keys.MIN_BUFFER);
            // Both values go to PlayerThread, which passes them on to ExoPlayerDelegate as its
            // buffer duration and buffer size arguments, in that order.
            final int maxBufferMs = (Integer) NativePlayerConfig.getValue(NativePlayerConfig.LimitsConfig.Keys.MAX_BUFFER);
            // The latch is counted down once onLooperPrepared has built the player and session on
            // the new thread, or has failed; a failure is kept, the thread quits, and the failure
            // is thrown after the await below.
            final CountDownLatch latch = new CountDownLatch(1);
            // A one-element array lets the anonymous subclass hand an exception back to this
            // method. It is written on the player thread before countDown and read here after
            // await, and the latch makes that write visible to this thread.
            final DRMAgentException[] failure = new DRMAgentException[1];
            // The anonymous subclass wraps the base onLooperPrepared so that success and failure
            // both release the waiting caller. Passing the main looper means the session built on
            // the player thread is bound to the main looper, not to the player thread's own
            // looper.
            final PlayerThread playerThread = new PlayerThread("ExoPlayer/Inside", content, ctx, Looper.getMainLooper(), minBufferMs, maxBufferMs) {
                @Override
                protected final void onLooperPrepared() {
                    try {
                        super.onLooperPrepared();
                    } catch (final DRMAgentException e) {
                        failure[0] = e;
                        // Stops the looper, so a thread that failed to build its player does not
                        // keep running.
                        quit();
                    } finally {
                        // Counting down in finally opens the latch even if something other than
                        // DRMAgentException escapes super.onLooperPrepared; otherwise the await
                        // below would block forever.
                        latch.countDown();
                    }
                }
            };

            playerThread.start();
            // Blocks the caller until onLooperPrepared has finished. An interrupt here throws
            // InterruptedException, which the generic catch below wraps as
            // UNEXPECTED_CONTENT_ERROR.
            latch.await();
            if (failure[0] != null) {
                throw failure[0];
            }

            final ExoPlayerDelegate player = playerThread.getPlayer();
            // Renderer 1 is changed only when a specific audio track was requested and it differs
            // from the first entry of the content's audio track list, so requesting the first
            // listed track leaves the renderer as built. For HLS download-and-play content the
            // index is looked up in the downloaded metadata's track list, and otherwise in the
            // content's own list.
            if (content.getAudioTrack() != DRMContent.DEFAULT_AUDIO_TRACK) {
                if (!AudioTrackHelper.isSame(content.getAudioTrack(), content.getAudioTracks().get(0))) {
                    // Renderer 1 handles audio
                    player.setRendererSelection(
                            1,
                            NativePlayerUtils.findTrackIndex(
                                    content.getDRMContentFormat() == DRMContentFormat.HTTP_LIVE_STREAMING && content.isDownloadAndPlay() ? content.getDownloadMetadata().mAudioTracks : content.getAudioTracks(),
                                    content.getAudioTrack()));
                }
            }

            // Subtitle selection is skipped when no subtitle track is requested or when sideloaded
            // subtitle tracks exist. Otherwise the index lookup follows the same list choice as
            // audio.
            if (content.getSubtitleTrack() != DRMContent.NO_SUBTITLE_TRACK && !content.getSideloadedSubtitleManager().hasSideloadedSubtitleTracks()) {
                // Renderer 2 handles subtitles
                player.setRendererSelection(
                        2,
                        NativePlayerUtils.findTrackIndex(
                                content.getDRMContentFormat() == DRMContentFormat.HTTP_LIVE_STREAMING && content.isDownloadAndPlay() ? content.getDownloadMetadata().mSubtitleTracks : content.getSubtitleTracks(),
                                content.getSubtitleTrack()));
            }

            // The session was built on the player thread and is read here after the latch.
            // markInitialized runs only after the track selections above have been applied.
            final ExoPlayerMediaPlayer session = playerThread.getSession();
            session.markInitialized();
            return session;

        } catch (final DRMAgentException e) {
            // Any DRMAgentException, including one stored by onLooperPrepared, passes through
            // unchanged. Other exceptions, such as a failed cast of a configuration value or an
            // interrupted await, are wrapped.
            throw e;
        } catch (final Exception e) {
            throw new DRMAgentException("Error while preparing player: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
        }

    }

    /**
     * Creates the player host matching the content format
     *
     * @param ctx Application context
     * @param content DRM Content to be played
     * @param loop Thread's looper
     * @param bandwidthListener bandwidth monitoring listener
     * @return a player host based on content format
     */
    private static ExoPlayerDelegate.PlayerHost createPlayerHost (
            final Context ctx,
            final DRMContentImpl content,
            final Looper loop,
            final BandwidthMeter.EventListener bandwidthListener) throws Exception {

        // Define which bandwidth monitor is necessary
        final DefaultBandwidthMeter bandwidthMeter;
        // Stays 0 unless the HLS branch below computes a value.
        long initialBitrate = 0L;

        // This branch is taken only for HLS content while the HLS configuration is enabled. In
        // both branches the meter is given a Handler on the supplied looper, which is the player
        // thread's looper when called from PlayerThread.
        if (content.getDRMContentFormat() == DRMContentFormat.HTTP_LIVE_STREAMING
                && (Boolean) NativePlayerConfig.getValue(((NativePlayerConfig.HlsConfig.Keys) null).enabled)) {

            // The HLS settings below are read, but the meter is created the same way as for other formats

            // Check initial bitrate to play
            if (NativePlayerConfig.hasValue(((NativePlayerConfig.HlsConfig.Keys) null).initialBitrate)) {
                // A configured initial bitrate takes precedence over any value derived from the
                // content's quality levels.
                initialBitrate = (Long) NativePlayerConfig.getValue(((NativePlayerConfig.HlsConfig.Keys) null).initialBitrate);
            } else {

                // An empty quality list keeps 0.
                if (content.getVideoQualityLevels().size() == 1) {
                    // Single quality level, select this one
                    initialBitrate = content.getVideoQualityLevels().get(0).mBitRate;
                } else if (!content.getVideoQualityLevels().isEmpty()) {

                    // Average bitrate of all quality levels
                    int sum = 0;

                    for (DRMContent.VideoQualityLevel level : content.getVideoQualityLevels()) {
                        sum += level.mBitRate;
                    }

                    // sum / size is integer division, so the average is truncated before
                    // Math.round sees it. For example, levels of 800000 and 1200001 give 2000001 /
                    // 2 = 1000000.
                    initialBitrate = Math.round( sum / content.getVideoQualityLevels().size() );
                }
            }

            long bufferLength = (Long) NativePlayerConfig.getValue(((NativePlayerConfig.HlsConfig.Keys) null).bufferDuration);

            int bufferSize = (Integer) NativePlayerConfig.getValue(((NativePlayerConfig.HlsConfig.Keys) null).bufferSize);
            final Handler handler = new Handler(loop);
            bandwidthMeter = new DefaultBandwidthMeter(handler, bandwidthListener);
        } else {
            final Handler handler = new Handler(loop);
            bandwidthMeter = new DefaultBandwidthMeter(handler, bandwidthListener);
        }

        // PIFF and MP4 get a DrmPlayer, which is not given the meter. The HLS, DASH and Smooth
        // Streaming hosts receive the same meter both directly and through their data sources.
        switch (content.getDRMContentFormat()) {
            case PIFF:
            case MP4:
                return new DrmPlayer(ctx, content);

            case HTTP_LIVE_STREAMING:
                // Each createDataSource call rechecks isDownloadAndPlay. It picks
                // DownloadAndPlayAwareHttpDataSource for download-and-play content and
                // LoggingHttpDataSource otherwise. Both timeouts are the DRMUtilities values
                // multiplied by 1000, so 10 becomes 10000.
                return new HlsRendererBuilder(ctx, content,
                        new DataSource.Factory() {
                            @Override
                            public DataSource createDataSource() {
                                if (content.isDownloadAndPlay()) {
                                    return new DownloadAndPlayAwareHttpDataSource(
                                            content,
                                            DRMUtilities.getUserAgent(),
                                            bandwidthMeter,
                                            DRMUtilities.connectTimeout * 1000,
                                            DRMUtilities.readTimeout * 1000);
                                } else {
                                    return new LoggingHttpDataSource(
                                            DRMUtilities.getUserAgent(),
                                            bandwidthMeter,
                                            DRMUtilities.connectTimeout * 1000,
                                            DRMUtilities.readTimeout * 1000);
                                }
                            }
                        },
                        bandwidthMeter);

            // DASH takes its data source factory from DashUtils, built from the content and the
            // meter, rather than from an inline factory.
            case MPEG_DASH:
                return new DashRendererBuilder(
                        ctx,
                        content,
                        DashUtils.createDataSourceFactory(content, bandwidthMeter),
                        bandwidthMeter);

            case SMOOTH_STREAMING:
                // Uses the same per-call data source choice and timeout scaling as the HLS
                // factory.
                return new SmoothStreamingMediaSourceFactory(ctx, content,
                        new DataSource.Factory() {
                            @Override
                            public DataSource createDataSource() {
                                if (content.isDownloadAndPlay()) {
                                    return new DownloadAndPlayAwareHttpDataSource(
                                            content,
                                            DRMUtilities.getUserAgent(),
                                            bandwidthMeter,
                                            DRMUtilities.connectTimeout * 1000,
                                            DRMUtilities.readTimeout * 1000);
                                } else {
                                    return new LoggingHttpDataSource(
                                            DRMUtilities.getUserAgent(),
                                            bandwidthMeter,
                                            DRMUtilities.connectTimeout * 1000,
                                            DRMUtilities.readTimeout * 1000);
                                }
                            }
                        },
                        bandwidthMeter);

            // This exception is caught in PlayerThread.onLooperPrepared and wrapped again. The
            // caller of createPlayer therefore sees UNEXPECTED_CONTENT_ERROR, with this
            // NOT_SUPPORTED exception as the cause.
            default:
                throw new DRMAgentException("Unhandled DRM content format: "
                        + content.getDRMContentFormat(), DRMError.NOT_SUPPORTED);
        }

    }

    /**
     * Main player handler thread
     */
    public static class PlayerThread extends HandlerThread {
        private Context mContext;
        private DRMContentImpl mContent;
        /**
         * The looper for the session, not this thread's own looper; createPlayer passes the main
         * looper.
         */
        private Looper mLooper;
        private int mBufferDurationMs;
        private int mBufferSizeBytes;
        /**
         * Set only by onLooperPrepared. It is null until that method finishes and stays null if
         * the method fails, so it should be read only after that point.
         */
        private ExoPlayerMediaPlayer mSession;
        private ExoPlayerDelegate mPlayer;

        /**
         * Only stores the arguments; no player work happens until start() runs the looper and
         * onLooperPrepared is called.
         */
        public PlayerThread (
                final String threadName,
                final DRMContentImpl content,
                final Context ctx,
                final Looper loop,
                final int bufferDurationMs,
                final int bufferSizeBytes) {
            super(threadName);
            mContent = content;
            mContext = ctx;
            mLooper = loop;
            mBufferDurationMs = bufferDurationMs;
            mBufferSizeBytes = bufferSizeBytes;
        }

        /**
         * Runs on this thread once its looper exists. The delegate receives this thread's looper
         * and the thread itself as its last argument. Any exception, including a DRMAgentException
         * from createPlayerHost, is wrapped again as UNEXPECTED_CONTENT_ERROR.
         */
        @Override
        protected void onLooperPrepared () {
            try {

                mPlayer = new ExoPlayerDelegate(
                        mContent,
                        getLooper(),
                        createPlayerHost(
                                mContext,
                                mContent,
                                getLooper(),
                                new BandwidthMeter.EventListener() {

                                    @Override
                                    public void onBandwidthSample (int elapsedMs, long bytes, long bitrateEstimate) {
                                        // mPlayer is read when a sample arrives, not when the
                                        // listener is created, because it is assigned only after
                                        // the delegate constructor returns. A sample delivered
                                        // through a handler on this thread's looper can run only
                                        // after onLooperPrepared returns, by which time mPlayer is
                                        // set.
                                        mPlayer.onBandwidthSample(elapsedMs, bytes, bitrateEstimate);
                                    }
                                }),
                        mBufferDurationMs,
                        mBufferSizeBytes,
                        this);

                // The session is bound to mLooper rather than getLooper(), so it lives on the
                // looper chosen by the creator.
                mSession = new ExoPlayerMediaPlayer(mContent, mLooper, mPlayer);

            } catch (final Exception e) {
                throw new DRMAgentException("Error while preparing player: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
            }

        }

        /**
         * @return the mSession
         */
        public ExoPlayerMediaPlayer getSession() {
            return mSession;
        }

        /**
         * @return the mPlayer
         */
        public ExoPlayerDelegate getPlayer() {
            return mPlayer;
        }
    }
}
