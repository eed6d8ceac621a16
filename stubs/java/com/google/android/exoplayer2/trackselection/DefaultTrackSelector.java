// Stand-in for ExoPlayer 2's DefaultTrackSelector: no tracks are chosen by the stand-in player.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
