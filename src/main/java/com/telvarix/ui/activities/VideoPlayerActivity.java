/*
 * Hosts the VideoPlayerFragment declared in the layout and feeds it a video source from the intent
 * extras, with the screen kept awake. A local "Path" extra wins over a "URL" extra, and either one
 * switches autoplay on. onStart registers the activity with ActivityHandler and marks
 * CoursePreview as the current screen.
 */
package com.telvarix.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.telvarix.ui.fragment.VideoPlayerFragment;
import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;

public class VideoPlayerActivity extends FragmentActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		VideoPlayerFragment justVideoPlayerFragment = (VideoPlayerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.justVideoPlayerFragment);
		// Without any extras the fragment gets no source and nothing plays.
		if (getIntent().getExtras() == null) {
            return;
        }
		String url = getIntent().getExtras().getString("URL");
		String mPath = getIntent().getExtras().getString("Path");
		// When both extras are present, only the path is used. When neither is present, the
		// fragment is left without a source.
		if (mPath != null) {
			justVideoPlayerFragment.SetVideoPath(mPath);
			justVideoPlayerFragment.SetAutoPlay(true);
		}else if (url != null) {
			justVideoPlayerFragment.SetVideoURL(url);
			justVideoPlayerFragment.SetAutoPlay(true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registration happens on every start, not only at creation.
		ActivityHandler.addActivities("VideoPlayerActivity",this);
		Telvarix.CurrentActivity = Telvarix.Activities.CoursePreview;
	}

}
