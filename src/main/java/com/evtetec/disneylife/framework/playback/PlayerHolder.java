/*
 * Hands out one player per media format, building it through MediaPlayerFactory the first time a
 * format is requested and reusing it afterwards. switchPlayer also records the player it returns,
 * and getCurrentPlayer reads that back.
 */
package com.evtetec.disneylife.framework.playback;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;
import com.cd.sdk.lib.playback.interfaces.IMediaPlayerHolder;
import com.obmelia.android.exoplayer.text.TextRenderer;

public class PlayerHolder implements IMediaPlayerHolder {

    private static final String TAG = PlayerHolder.class.getSimpleName();

    /**
     * Reference to MediaPlayerList, appropriate player will be added into this list
     */
    private SparseArray<IMediaPlayer> mMediaPlayerList;

    //Reference of current Player
    private IMediaPlayer mCurrentPlayer;

    private final Context mContext;

    private final MediaPlayerFactory mMediaPlayerFactory;

    public PlayerHolder(Context context, MediaPlayerFactory mediaPlayerFactory) {
        // Keyed by the format's int value; 2 is only the starting capacity, and SparseArray grows
        // if more formats arrive.
        mMediaPlayerList = new SparseArray<>(2);
        mContext = context;
        mMediaPlayerFactory = mediaPlayerFactory;
    }

    @Override
    public IMediaPlayer getCurrentPlayer() {
        return mCurrentPlayer;
    }

    /**
     * captionView and cueView arrive as Object; one of the wrong type becomes null rather than
     * throwing. A cached player is returned as is, so a later call's url, views and listener are
     * ignored for it. For example, a second HLS request with a new listener gets the player built
     * with the first listener.
     */
    @Override
    public IMediaPlayer switchPlayer(Enums.MediaFormatType mediaFormat, String contentURL, Object captionView,
                                     Object cueView, View view, PlaybackEventListener eventListener) {
        Log.d(TAG, "Switching player");
        TextView captionTextView = null;
        TextRenderer.Output cueViewOut = null;
        if (captionView instanceof TextView) {
            captionTextView = (TextView) captionView;
        }

        if (cueView instanceof TextRenderer.Output) {
            cueViewOut = (TextRenderer.Output) cueView;
        }
        IMediaPlayer mediaPlayer = mMediaPlayerList.get(mediaFormat.getValue());

        if (mediaPlayer == null) {
            mCurrentPlayer = mMediaPlayerFactory.getPlayer(mContext, contentURL, mediaFormat, captionTextView,
                    cueViewOut, view, eventListener);
            mMediaPlayerList.put(mediaFormat.getValue(), mCurrentPlayer);
        } else {
            mCurrentPlayer = mediaPlayer;
        }

        return mCurrentPlayer;
    }
}
