// Stand-in for ExoPlayer 2's ExoPlayer: a player and the listener it tells of its state.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface ExoPlayer extends Player {

    /**
     * Called on the main looper. The stand-in player reports state changes and errors only.
     */
    interface EventListener {
        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onRepeatModeChanged(int repeatMode);

        void onShuffleModeEnabledChanged(boolean shuffleModeEnabled);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity(int reason);

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);

        void onSeekProcessed();
    }
}
