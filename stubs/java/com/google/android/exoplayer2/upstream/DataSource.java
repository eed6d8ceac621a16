// Stand-in for ExoPlayer 2's DataSource: opens a media address to check that it can be read.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    /**
     * Blocks; call off the main thread. Throws when uri can't be read.
     */
    void open(Uri uri) throws IOException;

    void close();

    interface Factory {
        DataSource createDataSource();
    }
}
