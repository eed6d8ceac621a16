// Stand-in for ExoPlayer 2's AdaptiveTrackSelection: no tracks are chosen by the stand-in player.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection implements TrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
