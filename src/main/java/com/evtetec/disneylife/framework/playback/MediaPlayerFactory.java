/*
 * Builds a media player for a stream format. HLS goes to an AscExoPlayer and every other format to
 * a DaandExoPlayer. One shared factory is reached through getPlayerFactory. getPlayer reads the
 * full display size from the context and passes it, with the event listener and cue view, into the
 * chosen player's init args. Each call constructs a new player, and the factory keeps no reference
 * to it.
 */
package com.evtetec.disneylife.framework.playback;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sollaza.sdk.lib.an.exoplayer.AscExoPlayer;
import com.sollaza.sdk.lib.an.exoplayer.AscExoPlayerInitArgs;
import com.sollaza.sdk.lib.an.exoplayer.download.DashDependencyProvider;
import com.sollaza.sdk.lib.an.exoplayer.tracks.AudioBasedForcedCaptionTrackHandler;
import com.cd.sdk.lib.daandexoplayer.DaandExoPlayer;
import com.cd.sdk.lib.daandexoplayer.DaandExoPlayerInitArgs;
import com.cd.sdk.lib.interfaces.drm.IPlayreadyResourceProvider;
import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;
import com.evtetec.disneylife.interfaces.IMediaPlayerFactory;
import com.obmelia.android.exoplayer.text.TextRenderer;

import java.util.logging.Level;

import sdk.contentdirect.common.CDLog;
import sdk.contentdirect.common.utilities.PackageHelper;

/**
 * To get the appropriate player instance based on the media format.
 */
public class MediaPlayerFactory implements IMediaPlayerFactory {
    private static final String TAG = MediaPlayerFactory.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getPlayerFactory hands other threads a fully
     * constructed instance.
     */
    private static volatile MediaPlayerFactory sInstance = null;

    private static final String CONSTANT_ASC_EXO_PLAYER_KEY = "exoplayerKey";
    private static final String CONSTANT_DAAND_EXO_PLAYER_KEY = "daandExoPlayerkey";

    private MediaPlayerFactory() {
    }

    /**
     * The outer null test skips the lock once the instance exists. The inner test, under the class
     * lock, stops two threads that both saw null from each building a factory.
     */
    public static MediaPlayerFactory getPlayerFactory() {
        if (sInstance == null) {
            synchronized (MediaPlayerFactory.class) {
                if (sInstance == null) {
                    sInstance = new MediaPlayerFactory();
                    Log.d(TAG, "MediaPlayerFactory  instance is created");
                }

            }
        }
        Log.d(TAG, "return  MediaPlayerFactory instance");
        return sInstance;
    }


    /**
     * Only HLS is matched; DASH, SmoothStreaming or any other value takes the else branch.
     * contentUrl is only logged. captionView reaches only the non-HLS player and mAscCueView only
     * the HLS path. A null mediaFormatType throws NullPointerException at equals.
     */
    @Override
    public IMediaPlayer getPlayer(Context context, String contentUrl,
                                  Enums.MediaFormatType mediaFormatType, TextView captionView, TextRenderer.Output
                                          mAscCueView, View cueView, PlaybackEventListener eventListener) {
        Log.d(TAG, "content contentUrl is " + contentUrl);
        IMediaPlayer currentPlayer;
        if (mediaFormatType.equals(Enums.MediaFormatType.HLS)) {
            currentPlayer = getAscExoPlayer(context, mAscCueView,cueView, eventListener);
            Log.d(TAG, "AscExoPlayer  instance is created.");

        } else {

            currentPlayer = getDaandExoPlayer(context, captionView,cueView, eventListener);
        }

        Log.d(TAG, "DaandExoPlayer  instance is created.");
        return currentPlayer;
    }

    /**
     * Width and height are the whole display in pixels, not a view's size; a 1080x1920 portrait
     * screen gives 1080 and 1920. The DRM resource provider gets the application context because
     * its singleton stores the first context it is given in a static field.
     */
    private IMediaPlayer getDaandExoPlayer(Context context, TextView captionView, View cueView, PlaybackEventListener
            eventListener) {
        IMediaPlayer currentPlayer;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int viewWidth = displayMetrics.widthPixels;
        int viewHeight = displayMetrics.heightPixels;

        IPlayreadyResourceProvider resourceProvider = PlayreadyResourceProvider.getInstance
                (context.getApplicationContext());
        DaandExoPlayerInitArgs playerArgs = new DaandExoPlayerInitArgs(resourceProvider, eventListener, viewWidth,
                viewHeight, true);
        currentPlayer = new DaandExoPlayer(context, captionView,playerArgs,cueView);
        Log.d(TAG, "DaandExoPlayer  instance added into cache.");
        return currentPlayer;
    }

    /**
     * Unlike the other path, this builds its args from the caller's context directly, with a new
     * DashDependencyProvider, the application name from PackageHelper and a new
     * AudioBasedForcedCaptionTrackHandler.
     */
    private IMediaPlayer getAscExoPlayer(Context context, TextRenderer.Output ascCueView, View cueView, PlaybackEventListener eventListener) {
        IMediaPlayer currentPlayer;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int viewWidth = displayMetrics.widthPixels;
        int viewHeight = displayMetrics.heightPixels;

        AscExoPlayerInitArgs exoArgs = new AscExoPlayerInitArgs(context, new DashDependencyProvider(), eventListener, cueView, viewWidth,
                viewHeight, null, PackageHelper.getApplicationName(context), new AudioBasedForcedCaptionTrackHandler(), true);

        currentPlayer = new AscExoPlayer(exoArgs);
        CDLog.getLogger().log(Level.INFO, "AscExoPlayer  instance added into cache.");

        return currentPlayer;


    }

}
