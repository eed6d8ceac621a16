// Stand-in for ExoPlayer 2's ExtractorMediaSource: a media address that the stand-in player opens
// and, when the platform can tell, reads the duration of.
package com.google.android.exoplayer2.source;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.HashMap;

public final class ExtractorMediaSource {

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /**
     * Blocks; call off the main thread. Returns the duration in ms, or -1 when it is not known.
     * Throws when the source can't be opened.
     */
    public long load() throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        try {
            dataSource.open(uri);
        } finally {
            dataSource.close();
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.getScheme() == null || "file".equalsIgnoreCase(uri.getScheme()))
                retriever.setDataSource(uri.getPath());
            else
                retriever.setDataSource(uri.toString(), new HashMap<String, String>());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? -1 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }
}
