// Stand-in for ExoPlayer 2's DefaultDataSourceFactory: sources that open a local file, or an
// http(s) address that must answer 2xx.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private static final int TIMEOUT_MS = 10000;

    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DefaultDataSource(userAgent);
    }

    private static final class DefaultDataSource implements DataSource {

        private final String userAgent;
        private HttpURLConnection connection;
        private InputStream file;

        DefaultDataSource(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public void open(Uri uri) throws IOException {
            String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setRequestProperty("User-Agent", userAgent);
                int code = connection.getResponseCode();
                if (code < 200 || code > 299)
                    throw new IOException("HTTP " + code + " for " + uri);
            } else if (scheme == null || "file".equalsIgnoreCase(scheme)) {
                if (uri.getPath() == null)
                    throw new IOException("No path in " + uri);
                file = new FileInputStream(uri.getPath());
            } else {
                throw new IOException("Unsupported address " + uri);
            }
        }

        @Override
        public void close() {
            if (connection != null)
                connection.disconnect();
            connection = null;
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
            file = null;
        }
    }
}
