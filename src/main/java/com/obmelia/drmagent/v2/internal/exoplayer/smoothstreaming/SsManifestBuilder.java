/*
 * Converts a parsed SmoothStreaming manifest (the native representation) into an ExoPlayer
 * SsManifest, without keeping any state between calls. buildManifest first turns the manifest's
 * protection header into a ProtectionElement. buildStreamElements then creates one element for the
 * first video stream, one for each audio stream with an audio FourCC, and one for each text
 * stream. Each element gets the formats that selectBitrates lets through buildFormats, plus chunk
 * start times from getChunkTimes. When protection exists, applyProtection swaps every format for a
 * copy that carries the DRM init data.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.smoothstreaming;

import com.obmelia.android.exoplayer.C;
import com.obmelia.android.exoplayer.Format;
import com.obmelia.android.exoplayer.drm.DrmInitData;
import com.obmelia.android.exoplayer.source.smoothstreaming.manifest.SsManifest;
import com.obmelia.android.exoplayer.source.smoothstreaming.manifest.SsManifest.ProtectionElement;
import com.obmelia.android.exoplayer.source.smoothstreaming.manifest.SsManifest.StreamElement;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent.VideoProfile;
import com.obmelia.drmagent.v2.DRMContent.VideoQualityLevel;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerUtils;
import com.obmelia.drmagent.v2.internal.nativeplayer.smoothstreaming.NativeCodecNames;
import com.obmelia.drmagent.v2.internal.nativeplayer.smoothstreaming.SmoothStreamingManifest;
import com.obmelia.drmagent.v2.internal.nativeplayer.smoothstreaming.SmoothStreamingManifest.Chunk2;
import com.obmelia.drmagent.v2.internal.nativeplayer.smoothstreaming.SmoothStreamingManifest.QualityLevel;
import com.obmelia.drmagent.v2.internal.nativeplayer.smoothstreaming.SmoothStreamingManifest.StreamIndex;
import com.obmelia.drmagent.v2.internal.util.UrlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * This class is in charge of building ExoPlayer {@link SsManifest} objects starting from "native"
 * ones.
 */
public final class SsManifestBuilder {

    /**
     * Builds the 'converted' Manifest object.
     *
     * @param isProtected whether the effective manifest URL is used as it is as base URL
     * @param nativeManifest the native manifest
     * @param qualityLevels accepted quality levels to build
     *
     * @return new SsManifest
     */
    public static SsManifest buildManifest(final boolean isProtected, final SmoothStreamingManifest nativeManifest,
                                           final List<VideoQualityLevel> qualityLevels) {
        // Stays null when the manifest has no protection; that null goes both into the SsManifest
        // and into buildStreamElements, which then skips applyProtection.
        final ProtectionElement protectionElement;
        if (nativeManifest.hasProtection()) {
            String schemeId = nativeManifest.getProtection().getProtectionHeader().getSystemId();

            // System ids wrapped in curly braces are unwrapped before parsing.
            if (schemeId.startsWith("{") && schemeId.endsWith("}")) {
                // Strips exactly one leading and one trailing brace so UUID.fromString gets the
                // bare form. Example: "{abc}" becomes "abc". An id that is still not a valid UUID
                // makes fromString throw IllegalArgumentException, which propagates out of
                // buildManifest.
                schemeId = schemeId.substring(1, schemeId.length() - 1);
            }

            UUID uuid = UUID.fromString(schemeId);

            // The manifest's raw protection data becomes the element data; applyProtection later
            // wraps it as the scheme data for every format.
            protectionElement = new ProtectionElement(uuid, nativeManifest.getProtectionData());

        } else {
            protectionElement = null;
        }

        // A null DVR window length is turned into 0 below. A null look-ahead fragment count is
        // mapped to 0 the same way through unboxOrZero.
        Long dvrWindow = nativeManifest.getDvrWindowLength();

        return new SsManifest(1, 1,
                nativeManifest.getTimeScale(),
                nativeManifest.getDuration(),
                dvrWindow == null ? 0 : dvrWindow,
                unboxOrZero(
                        nativeManifest.getLookAheadFragmentCount()),
                nativeManifest.isLive(),
                protectionElement,
                buildStreamElements(isProtected, nativeManifest, qualityLevels, protectionElement));
    }

    /**
     * Sets the DRM init data built from the protection element on every format of the streams.
     *
     * @param streams the StreamElements objects to set the DRMInitData on
     */
    private static void applyProtection(StreamElement[] streams, ProtectionElement protectionElement) {

        // A single DrmInitData instance is built once and shared by every format of every stream
        // type, always with the "video/mp4" mime type.
        final DrmInitData drmInitData = new DrmInitData(
                new DrmInitData.SchemeData(protectionElement.uuid, "video/mp4", protectionElement.data));

        for (StreamElement stream : streams) {
            for (int j = 0; j < stream.formats.length; j++) {
                // copyWithDrmInitData returns a new Format, so the slot in the stream's own
                // formats array is overwritten in place. The StreamElement keeps the same array
                // object.
                stream.formats[j] = stream.formats[j].copyWithDrmInitData(drmInitData);
            }
        }
    }

    private static StreamElement[] buildStreamElements(final boolean isProtected,
                                                       final SmoothStreamingManifest nativeManifest,
                                                       final List<VideoQualityLevel> qualityLevels,
                                                       final ProtectionElement protectionElement) {
        final List<StreamElement> streamElements = new ArrayList<>();
        final String baseUrl;

        // When isProtected is true, the full effective URL is used as the base URL. Otherwise the
        // base URI of that URL plus a trailing slash is used, so relative stream URLs resolve
        // against its directory.
        String url = nativeManifest.getEffectiveUrl().toString();
        if (isProtected) {
            baseUrl = url;
        } else {
            try {
                baseUrl = UrlUtils.getBaseUri(nativeManifest.getEffectiveUrl().toURI()) + "/";
            } catch (Exception e) {
                // Any failure, whether in toURI or in getBaseUri, is reported as a
                // DRMAgentException with INVALID_STATE. The caught exception is not attached as
                // the cause.
                throw new DRMAgentException("Could not convert URL to URI", DRMError.INVALID_STATE);
            }
        }

        // Only the first video stream is converted, and it is the only stream filtered by the
        // application's quality selection. Audio and text streams pass an empty selection, which
        // keeps every bitrate.
        if (!nativeManifest.hasNoVideoStreams()) {
            final StreamIndex videoStreamNative = nativeManifest.getFirstVideoStream();
            final List<Chunk2> chunksNative = videoStreamNative.getChunks();
            // The last argument is the duration of the stream's last chunk, so the video stream
            // must have at least one chunk; an empty chunk list makes get(-1) throw
            // IndexOutOfBoundsException.
            StreamElement stE = new StreamElement(
                    baseUrl,
                    videoStreamNative.getUrl(),
                    C.TRACK_TYPE_VIDEO,
                    null,
                    videoStreamNative.getTimeScale(),
                    videoStreamNative.getName(),
                    unboxOrZero(videoStreamNative.getMaxWidth()),
                    unboxOrZero(videoStreamNative.getMaxHeight()),
                    unboxOrZero(videoStreamNative.getDisplayWidth()),
                    unboxOrZero(videoStreamNative.getDisplayHeight()),
                    videoStreamNative.getLanguage(),
                    buildFormats(C.TRACK_TYPE_VIDEO, videoStreamNative, selectBitrates(videoStreamNative, qualityLevels)),
                    getChunkTimes(videoStreamNative),
                    chunksNative.get(chunksNative.size()-1).getDuration());

            streamElements.add(stE);
        }

        for (StreamIndex streamIndex : nativeManifest.getAudioStreams()) {
            // Streams whose FourCC is not recognised as audio are skipped without notice. Those
            // that are kept also need at least one chunk, for the same last-chunk duration.
            if (NativePlayerUtils.isAudioFourCC(streamIndex.getFourCC())) {

                final List<Chunk2> chunksNative = streamIndex.getChunks();
                StreamElement stE = new StreamElement(baseUrl,
                        streamIndex.getUrl(), C.TRACK_TYPE_AUDIO,
                        null,
                        streamIndex.getTimeScale(),
                        streamIndex.getName(),
                        streamIndex.getQualityLevelCount(),
                        0, 0, 0,
                        streamIndex.getLanguage(),
                        buildFormats(C.TRACK_TYPE_AUDIO, streamIndex, selectBitrates(streamIndex, Collections.<VideoQualityLevel>emptyList())),
                        getChunkTimes(streamIndex),
                        chunksNative.get(chunksNative.size()-1).getDuration());

                streamElements.add(stE);
            }
        }

        // Text streams are added without a FourCC check, and their last argument is fixed at 0
        // instead of a chunk duration, so they may have no chunks.
        for (StreamIndex streamIndex : nativeManifest.getTextStreams()) {
            StreamElement stE = new StreamElement(baseUrl,
                    streamIndex.getUrl(),
                    C.TRACK_TYPE_TEXT,
                    null,
                    streamIndex.getTimeScale(),
                    streamIndex.getName(),
                    streamIndex.getQualityLevelCount(),
                    0,0,0,
                    streamIndex.getLanguage(),
                    buildFormats(C.TRACK_TYPE_TEXT, streamIndex, selectBitrates(streamIndex, Collections.<VideoQualityLevel>emptyList())),
                    getChunkTimes(streamIndex), 0);
            streamElements.add(stE);
        }

        // Protection is applied only after the array is complete, so video, audio and text formats
        // all receive the init data.
        final StreamElement[] streamElementsArray = streamElements.toArray(new StreamElement[streamElements.size()]);
        if (protectionElement != null) {
            applyProtection(streamElementsArray, protectionElement);
        }
        return streamElementsArray;
    }

    /**
     * Returns the 'native' manifest bitrates that match the video quality levels selected by the application.
     * Without a selection (or with an audio-only selection) all native bitrates are returned.
     *
     * @param nativeVideoStream the native stream
     * @return the bitrates to create the manifest with
     */
    private static List<Integer> selectBitrates(final StreamIndex nativeVideoStream,
                                                final List<VideoQualityLevel> qualityLevels) {
        // Example: a selection with bitrates 500000 and 1000000 against native levels 300000,
        // 500000 and 1000000 yields [500000, 1000000], in selection order. A selection that
        // matches no native bitrate yields an empty list, and buildFormats then produces no
        // formats for that stream.
        final List<Integer> selectedBitrates = new ArrayList<>();

        if (qualityLevels.isEmpty() || (qualityLevels.size() == 1
                && qualityLevels.get(0).mVideoProfile == VideoProfile.AUDIO_ONLY)) {
            for (final QualityLevel nativeQualityLevel : nativeVideoStream.getQualityLevels()) {
                selectedBitrates.add(nativeQualityLevel.getBitrate());
            }

        } else {
            // We get those native bitrates which have been selected to play by the application
            for (final VideoQualityLevel qualityLevel : qualityLevels) {
                // If two native levels share a bitrate, a matching selection adds that bitrate
                // twice. This is harmless because buildFormats only tests with contains.
                for (final QualityLevel nativeQualityLevel : nativeVideoStream.getQualityLevels()) {
                    if (qualityLevel.mBitRate == nativeQualityLevel.getBitrate()) {
                        selectedBitrates.add(qualityLevel.mBitRate);
                    }
                }
            }
        }
        return selectedBitrates;
    }

    private static int unboxOrZero(Integer number) {
        // Maps missing optional manifest attributes to 0. Example: a quality level with no
        // MaxWidth gives a format width of 0.
        return (number == null) ? 0 : number;
    }

    private static List<byte[]> toByteList(byte[][] data) {
        if (data == null) {
            // A null input gives an empty immutable list. Otherwise Arrays.asList gives a
            // fixed-size view backed by the array, not a copy.
            return Collections.emptyList();
        }
        else {
            return Arrays.asList(data);
        }
    }

    private static Format[] buildFormats(int trackType, final StreamIndex streamindex, List<Integer> selectedBitrates) {
        final List<Format> formats = new ArrayList<>();

        // Iterates native quality levels, so formats keep manifest order whatever the order of the
        // selection.
        for (QualityLevel qualityLevel : streamindex.getQualityLevels()) {

            // Let's check whether this supported bitrate was selected by the application.
            if (!selectedBitrates.contains(qualityLevel.getBitrate())) {
                continue;
            }

            // Codec private data, when present, becomes the single entry of the format's
            // initialization data. Without it, the initialization list is empty.
            byte [][] codecPrivateData = null;
            if (qualityLevel.getCodecPrivateData() != null) {
                codecPrivateData = new byte[1][];
                codecPrivateData[0] = qualityLevel.getCodecPrivateData();
            }

            Format sEl = null;
            String fourCC = qualityLevel.getFourCC();
            // In every case the format id is the quality level index as text (a null index gives
            // "0"), and the mime type comes from the level's FourCC through NativeCodecNames.
            switch (trackType) {
                case C.TRACK_TYPE_AUDIO:
                    sEl = Format.createAudioSampleFormat(String.valueOf(unboxOrZero(qualityLevel.getIndex())),
                            NativeCodecNames.toMimeType(fourCC),
                            null,
                            unboxOrZero(qualityLevel.getBitrate()),
                            Format.NO_VALUE,
                            unboxOrZero(qualityLevel.getChannels()),
                            unboxOrZero(qualityLevel.getSamplingRate()),
                            toByteList(codecPrivateData),
                            null,
                            Format.NO_VALUE,
                            null);
                    break;
                case C.TRACK_TYPE_VIDEO:
                    sEl = Format.createVideoSampleFormat(String.valueOf(unboxOrZero(qualityLevel.getIndex())),
                            NativeCodecNames.toMimeType(fourCC),
                            null,
                            unboxOrZero(qualityLevel.getBitrate()),
                            Format.NO_VALUE,
                            unboxOrZero(qualityLevel.getMaxWidth()),
                            unboxOrZero(qualityLevel.getMaxHeight()),
                            Format.NO_VALUE,
                            toByteList(codecPrivateData),
                            null);
                    break;
                case C.TRACK_TYPE_TEXT:
                    sEl = Format.createTextSampleFormat(
                            String.valueOf(unboxOrZero(qualityLevel.getIndex())),
                            NativeCodecNames.toMimeType(fourCC),
                            null,
                            unboxOrZero(qualityLevel.getBitrate()),
                            Format.NO_VALUE, null, null);
                    break;
                default:
                    break;
            }
            formats.add(sEl);
        }

        return formats.toArray(new Format[formats.size()]);
    }

    private static List<Long> getChunkTimes(StreamIndex streamIndex) {

        // Start times stay in the stream's own timescale units and follow chunk order. The list is
        // presized to the chunk count.
        final List<Long> chunkTimes = new ArrayList<>(streamIndex.getChunkCount());
        for (Chunk2 chunk : streamIndex.getChunks()) {
            chunkTimes.add(chunk.getTime());
        }
        return chunkTimes;
    }
}
