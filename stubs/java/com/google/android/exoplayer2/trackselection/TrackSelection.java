// Stand-in for ExoPlayer 2's TrackSelection: the stand-in player plays a source as a whole.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
