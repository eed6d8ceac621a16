// Stand-in for ExoPlayer 2's DefaultBandwidthMeter: the stand-in player measures no bandwidth.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
