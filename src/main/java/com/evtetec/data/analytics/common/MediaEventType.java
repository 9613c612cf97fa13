/*
 * Names the kinds of media event, grouped by comments into playback, video ads, books and music.
 * Ordinals follow declaration order, so inserting a constant mid-list shifts later ordinals for
 * any code that stores them.
 */
package com.evtetec.data.analytics.common;

public enum MediaEventType {
	// Media events
	INIT_MEDIA,
	BUFFER_START,
	BUFFER_END,
	BUFFER_COMPLETE,
	BUFFER_WARNING_START,
	BUFFER_WARNING_END,
	DROPPED_FRAMES,
	UPDATE_PLAYHEAD,
	PERCENT_REACHED,
	PAUSE,
	PLAY,
	STOP,
	FORWARD,
	BACKWARD,
	PLAYER_CLOSE,
	SCRUB_FROM,
	SCRUB_TO,
	ERROR,
	ENTER_FULLSCREEN,
	EXIT_FULLSCREEN,
	BITRATE_CHANGE,
	MUTE,
	UNMUTE,
	CHANGE_VOLUME,
	AUDIO_LANG_CHANGE,
	SUBTITLE_LANG_CHANGE,
	UP_NEXT,
	REPLAY,
	@Deprecated
	PLAYER_PLAY_END,

	// Video ad events
	@Deprecated
	AD_INIT_MEDIA,
	@Deprecated
	AD_BUFFER_START,
	@Deprecated
	AD_BUFFER_END,
	@Deprecated
	AD_ERROR,
	@Deprecated
	AUDIO_BITRATE_AUTO_CHANGE,
	@Deprecated
	AUDIO_BITRATE_MANUAL_CHANGE,
	@Deprecated
	BITRATE_DOWNSHIFT,
	@Deprecated
	BITRATE_UPSHIFT,
	@Deprecated
	VIDEO_BITRATE_AUTO_CHANGE,
	@Deprecated
	VIDEO_BITRATE_MANUAL_CHANGE,

	// Books
	BOOKMARK,
	CHANGE_PAGE,
	CHANGE_FONT_SIZE,
	ROLLBACK,

	// Music
	REPEAT_ONE,
	REPEAT_ALL,
	SHUFFLE,
	ENTER_MINI_PLAYER,
	EXIT_MINI_PLAYER

}
