/*
 * Factory contract that builds an IMediaPlayer for a media URL and format type, wiring in a resume
 * text view, a text renderer output, the player view and a playback event listener.
 */
package com.evtetec.disneylife.interfaces;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;
import com.obmelia.android.exoplayer.text.TextRenderer;

public interface IMediaPlayerFactory {
    IMediaPlayer getPlayer(Context context, String mediaUrl, Enums.MediaFormatType mediaType, TextView resumeTextView, TextRenderer.Output textRendererOutput, View playerView, PlaybackEventListener playbackEventListener);
}
