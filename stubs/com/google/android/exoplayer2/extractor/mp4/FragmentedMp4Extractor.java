// Stand-in for ExoPlayer 2.5's extractor.mp4.FragmentedMp4Extractor: recognises an MP4 stream by its first box,
// and reads the duration and the tracks from a movie box (moov).
package com.google.android.exoplayer2.extractor.mp4;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.util.MimeTypes;

import java.nio.ByteBuffer;
import java.util.List;

public final class FragmentedMp4Extractor implements Extractor {

    /** The flags change how fragments are read; the stand-in reads only the movie box. */
    public FragmentedMp4Extractor(int flags) {
    }

    @Override
    public boolean sniff(byte[] head) {
        if (head.length < 8) {
            return false;
        }
        // Only the first box type decides here, so an unfragmented file starting with ftyp passes;
        // ExoPlayer's sniffer also checks the ftyp brands and accepts only fragmented streams.
        String type = new String(head, 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
        return type.equals("ftyp") || type.equals("moov") || type.equals("styp") || type.equals("moof")
                || type.equals("sidx");
    }

    /**
     * Reads a moov payload: adds a Format per track to formats and returns the movie duration in
     * microseconds (C.TIME_UNSET if absent).
     */
    public static long readMovie(ByteBuffer moov, List<Format> formats) {
        // Parsing a moov payload handed in whole is this stub's own path; ExoPlayer's extractor
        // reads the movie box as it extracts the stream.
        long durationUs = C.TIME_UNSET;
        while (moov.remaining() >= 8) {
            int start = moov.position();
            int size = moov.getInt();
            String type = fourCc(moov);
            if (size < 8 || start + size > moov.limit()) {
                break;
            }
            if (type.equals("mvhd")) {
                int version = moov.get() & 0xFF;
                moov.position(moov.position() + 3 + (version == 1 ? 16 : 8));
                long timescale = moov.getInt() & 0xFFFFFFFFL;
                long duration = version == 1 ? moov.getLong() : moov.getInt() & 0xFFFFFFFFL;
                if (timescale > 0) {
                    durationUs = duration * 1000000L / timescale;
                }
            } else if (type.equals("trak")) {
                Format format = readTrack(slice(moov, start + 8, start + size));
                if (format != null) {
                    formats.add(format);
                }
            }
            moov.position(start + size);
        }
        return durationUs;
    }

    private static Format readTrack(ByteBuffer trak) {
        int id = Format.NO_VALUE;
        int width = Format.NO_VALUE;
        int height = Format.NO_VALUE;
        String handler = null;
        String sampleEntry = null;
        // Depth-first walk of trak > tkhd, mdia > hdlr, minf > stbl > stsd.
        while (trak.remaining() >= 8) {
            int start = trak.position();
            int size = trak.getInt();
            String type = fourCc(trak);
            if (size < 8 || start + size > trak.limit()) {
                break;
            }
            if (type.equals("mdia") || type.equals("minf") || type.equals("stbl")) {
                continue;
            }
            if (type.equals("tkhd")) {
                int version = trak.get() & 0xFF;
                int base = trak.position() + 3 + (version == 1 ? 16 : 8);
                id = trak.getInt(base);
                int sizeOffset = base + 4 + 4 + (version == 1 ? 8 : 4) + 8 + 8 + 36;
                width = trak.getInt(sizeOffset) >> 16;
                height = trak.getInt(sizeOffset + 4) >> 16;
            } else if (type.equals("hdlr")) {
                trak.position(trak.position() + 8);
                handler = fourCc(trak);
            } else if (type.equals("stsd")) {
                trak.position(trak.position() + 8 + 4);
                sampleEntry = fourCc(trak);
            }
            trak.position(start + size);
        }
        String sampleMimeType = sampleMimeType(sampleEntry);
        if ("vide".equals(handler)) {
            // Unknown video and audio sample entries fall back to H.264 and AAC here; ExoPlayer
            // leaves a track with an unrecognised sample entry without a format and drops it.
            return new Format(String.valueOf(id), MimeTypes.VIDEO_MP4, sampleMimeType != null ? sampleMimeType : MimeTypes.VIDEO_H264,
                    null, Format.NO_VALUE, width, height, Format.NO_VALUE, Format.NO_VALUE, 0, null, null);
        } else if ("soun".equals(handler)) {
            return new Format(String.valueOf(id), MimeTypes.AUDIO_MP4, sampleMimeType != null ? sampleMimeType : MimeTypes.AUDIO_AAC,
                    null, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, 0, null, null);
        } else if ("text".equals(handler) || "sbtl".equals(handler) || "subt".equals(handler)) {
            return new Format(String.valueOf(id), MimeTypes.APPLICATION_MP4, sampleMimeType, null, Format.NO_VALUE,
                    Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, 0, null, null);
        }
        return null;
    }

    private static String sampleMimeType(String sampleEntry) {
        if (sampleEntry == null) {
            return null;
        }
        switch (sampleEntry) {
            case "avc1":
            case "avc3":
                return MimeTypes.VIDEO_H264;
            case "hvc1":
            case "hev1":
                return MimeTypes.VIDEO_H265;
            case "mp4a":
                return MimeTypes.AUDIO_AAC;
            case "ac-3":
                return MimeTypes.AUDIO_AC3;
            case "ec-3":
                return MimeTypes.AUDIO_E_AC3;
            case "wvtt":
                return MimeTypes.TEXT_VTT;
            case "stpp":
                return MimeTypes.APPLICATION_TTML;
            default:
                return null;
        }
    }

    private static ByteBuffer slice(ByteBuffer buffer, int from, int to) {
        ByteBuffer copy = buffer.duplicate();
        copy.limit(to);
        copy.position(from);
        return copy.slice();
    }

    private static String fourCc(ByteBuffer buffer) {
        byte[] bytes = new byte[4];
        buffer.get(bytes);
        return new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
