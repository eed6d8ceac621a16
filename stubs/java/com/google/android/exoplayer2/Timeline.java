// Stand-in for ExoPlayer 2's Timeline: the stand-in player reports no timeline.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
