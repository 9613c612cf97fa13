// Stand-in for ExoPlayer 2.5's util.MimeTypes: the MIME type names the code and the stand-in's parsers use.
package com.google.android.exoplayer2.util;

public final class MimeTypes {

    public static final String VIDEO_MP4 = "video/mp4";
    public static final String VIDEO_WEBM = "video/webm";
    public static final String VIDEO_H264 = "video/avc";
    public static final String VIDEO_H265 = "video/hevc";
    public static final String AUDIO_MP4 = "audio/mp4";
    public static final String AUDIO_AAC = "audio/mp4a-latm";
    public static final String AUDIO_AC3 = "audio/ac3";
    public static final String AUDIO_E_AC3 = "audio/eac3";
    public static final String AUDIO_WEBM = "audio/webm";
    public static final String TEXT_VTT = "text/vtt";
    public static final String APPLICATION_MP4 = "application/mp4";
    public static final String APPLICATION_WEBM = "application/webm";
    public static final String APPLICATION_M3U8 = "application/x-mpegURL";
    public static final String APPLICATION_TTML = "application/ttml+xml";
    public static final String APPLICATION_SUBRIP = "application/x-subrip";
    public static final String APPLICATION_CEA608 = "application/cea-608";
    public static final String APPLICATION_RAWCC = "application/x-rawcc";
    public static final String APPLICATION_ID3 = "application/id3";

    private MimeTypes() {
    }

    public static boolean isAudio(String mimeType) {
        return "audio".equals(getTopLevelType(mimeType));
    }

    public static boolean isVideo(String mimeType) {
        return "video".equals(getTopLevelType(mimeType));
    }

    /**
     * Text means a text/* type or one of the application/* caption formats.
     */
    public static boolean isText(String mimeType) {
        // ExoPlayer's isText checks only for the text top-level type, while this stub also counts
        // the four listed application caption types as text.
        return "text".equals(getTopLevelType(mimeType)) || APPLICATION_TTML.equals(mimeType)
                || APPLICATION_SUBRIP.equals(mimeType) || APPLICATION_CEA608.equals(mimeType)
                || APPLICATION_RAWCC.equals(mimeType);
    }

    private static String getTopLevelType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        int slash = mimeType.indexOf('/');
        return slash == -1 ? null : mimeType.substring(0, slash);
    }

    /**
     * Maps an RFC 6381 codec string (from a manifest) to a sample MIME type, or null.
     */
    public static String getMediaMimeType(String codec) {
        if (codec == null) {
            return null;
        }
        codec = codec.trim();
        if (codec.startsWith("avc1") || codec.startsWith("avc3")) {
            return VIDEO_H264;
        } else if (codec.startsWith("hev1") || codec.startsWith("hvc1")) {
            return VIDEO_H265;
        } else if (codec.startsWith("mp4a")) {
            return AUDIO_AAC;
        } else if (codec.startsWith("ac-3") || codec.startsWith("dac3")) {
            return AUDIO_AC3;
        } else if (codec.startsWith("ec-3") || codec.startsWith("dec3")) {
            return AUDIO_E_AC3;
        } else if (codec.startsWith("stpp")) {
            return APPLICATION_TTML;
        } else if (codec.startsWith("wvtt")) {
            return TEXT_VTT;
        }
        // Codecs such as vp9, vp8, opus, vorbis and the DTS family give null here, unlike
        // ExoPlayer, which maps them to MIME types.
        return null;
    }
}
