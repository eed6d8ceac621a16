// Stand-in for ExoPlayer 2's SimpleExoPlayerView: a plain black frame; the stand-in player draws
// no video.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {

    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }
}
