// Stand-in for ExoPlayer 2.5's source.ExtractorMediaSource: a progressive stream (e.g. MP4) read through a
// DataSource. The stand-in finds the container with the given extractors and, for MP4, reads the duration and
// the tracks from the movie box, skipping other boxes by reopening the source after them.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class ExtractorMediaSource implements MediaSource {

    public interface EventListener {

        void onLoadError(IOException error);
    }

    private static final int MAX_MOOV_BYTES = 16 * 1024 * 1024;

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final ExtractorsFactory extractorsFactory;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private final MediaLoads loads = new MediaLoads(null, null);

    private Timeline timeline;
    private TrackGroupArray trackGroups;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
            Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public void prepareSource() throws IOException {
        try {
            byte[] head = read(0, 16);
            Extractor found = null;
            StringBuilder names = new StringBuilder();
            for (Extractor extractor : extractorsFactory.createExtractors()) {
                names.append(names.length() == 0 ? "" : ", ").append(extractor.getClass().getSimpleName());
                // Each extractor sees only these first 16 bytes, whereas ExoPlayer's extractors
                // sniff through an ExtractorInput and can peek as far as they need. Here, the
                // first extractor in the factory's order that accepts wins.
                if (found == null && extractor.sniff(head)) {
                    found = extractor;
                }
            }
            if (found == null) {
                throw new IOException("None of the available extractors (" + names + ") could read the stream.");
            }
            List<Format> formats = new ArrayList<>();
            // Only a FragmentedMp4Extractor match gives a duration and tracks. Any other
            // recognised container gives no track groups and an unknown duration, unlike
            // ExoPlayer, which reads the tracks of whatever container its extractors recognise.
            long durationUs = found instanceof FragmentedMp4Extractor ? readMp4(formats) : C.TIME_UNSET;
            TrackGroup[] groups = new TrackGroup[formats.size()];
            for (int i = 0; i < groups.length; i++) {
                groups[i] = new TrackGroup(formats.get(i));
            }
            trackGroups = new TrackGroupArray(groups);
            timeline = new Timeline(durationUs);
        } catch (final IOException e) {
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onLoadError(e);
                    }
                });
            }
            throw e;
        }
    }

    /** Walks the top-level boxes to the movie box and reads it. */
    private long readMp4(List<Format> formats) throws IOException {
        long position = 0;
        while (true) {
            ByteBuffer header = ByteBuffer.wrap(read(position, 16));
            if (header.remaining() < 8) {
                throw new IOException("No movie box in " + uri);
            }
            long size = header.getInt() & 0xFFFFFFFFL;
            byte[] type = new byte[4];
            header.get(type);
            int headerSize = 8;
            if (size == 1 && header.remaining() >= 8) {
                size = header.getLong();
                headerSize = 16;
            }
            if ("moov".equals(new String(type, java.nio.charset.StandardCharsets.ISO_8859_1))) {
                if (size - headerSize > MAX_MOOV_BYTES) {
                    throw new IOException("Movie box too large: " + size);
                }
                byte[] moov = read(position + headerSize, (int) (size - headerSize));
                return FragmentedMp4Extractor.readMovie(ByteBuffer.wrap(moov), formats);
            }
            if (size < headerSize) {
                throw new IOException("No movie box in " + uri);
            }
            position += size;
        }
    }

    private byte[] read(long position, int length) throws IOException {
        return loads.loadMedia(dataSourceFactory.createDataSource(), new DataSpec(uri, null, position, -1),
                length);
    }

    @Override
    public Timeline getTimeline() {
        return timeline;
    }

    @Override
    public Object getManifest() {
        return null;
    }

    @Override
    public TrackGroupArray getTrackGroups() {
        return trackGroups;
    }

    @Override
    public void loadSelectedMedia(List<Format> selectedFormats) {
        // The progressive stream was read up to its movie box by prepareSource.
    }

    @Override
    public byte[] getSampleData(Format format) {
        return null;
    }

    @Override
    public void releaseSource() {
    }
}
