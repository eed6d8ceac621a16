// Stand-in for ExoPlayer 2's Player: the playback states a player reports to its listeners.
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;
}
