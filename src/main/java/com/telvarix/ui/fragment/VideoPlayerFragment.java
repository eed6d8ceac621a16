/*
 * Plays one course video with ExoPlayer inside a host activity and reads the Passed, Position and
 * ContentID extras from that activity's intent. Before the activity is created, the caller sets
 * the URL or local path, the thumbnail URL, and the autoplay, intro and reset flags.
 * onActivityCreated then either builds the player at once or waits for a tap on the thumbnail.
 * After that, player events drive everything. Once the player is ready and playing, a five-second
 * timer records the content as passed. When playback ends, the next position is returned and the
 * activity finishes. On an error, the download is marked as removed and the activity finishes.
 */
package com.telvarix.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.user.UserCourseContent;
import com.telvarix.util.Telvarix;
import com.telvarix.util.Calender;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;

public class VideoPlayerFragment extends Fragment implements ExoPlayer.EventListener {

    private SimpleExoPlayerView exoPlayerView;
    private SimpleExoPlayer player;
    private Uri video;
    private FrameLayout progressDownload;
    private ImageView imgLogo;
    /**
     * When false, the view waits for a tap on the thumbnail before building the player.
     * setUpExoPlayer also passes this value to setPlayWhenReady.
     */
    private boolean AutoPlay;
    /**
     * While true, no pass timer is started. It starts from the Passed extra, is set by pausePlayer
     * and is cleared by startPlayer.
     */
    private boolean isPassed;
    private Context mContext;
    /**
     * Five-second pass timer. It is cancelled and replaced on each qualifying READY event and
     * cancelled in onStop.
     */
    private CountDownTimer timer;
    private String VideoURL;
    /**
     * When set, this local path is played instead of VideoURL.
     */
    private String VideoPath;
    /**
     * An intro video never records a pass. When it ends, the activity switches to portrait
     * orientation instead of finishing.
     */
    private boolean isIntro = false;
    private boolean isReset = false;
    /**
     * Set by onPlayerError, so a timer that finishes later cannot record a pass.
     */
    private boolean HasError = false;
    private boolean isPaused = false;
    private String ImageURL;
    private ImageView videoPlayThumbnail;
    private ImageView imgCourseImage;

    public void SetVideoURL(String url) {
        // url must not be null. Spaces are percent-encoded and every "debug." substring is
        // removed, so "debug.host/my video.mp4" becomes "host/my%20video.mp4".
        VideoURL = url.replace(" ", "%20").replace("debug.", "");
        Log.d("TAG", "Video Url is " + VideoURL);
    }

    public void SetVideoPath(String path) {
        // Only the "debug." substring is removed here; spaces are kept as they are.
        VideoPath = path.replace("debug.", "");
        Log.d("TAG", "Video Path is " + VideoPath);
    }

    public void SetImageURL(String imgUrl) {
        ImageURL = imgUrl.replace(" ", "%20").replace("debug.", "");
    }

    public void SetAutoPlay(Boolean autoPlay) {
        AutoPlay = autoPlay;
    }

    public void SetIntro(Boolean isIntro) {
        this.isIntro = isIntro;
    }

    /**
     * When set, each onResume rebuilds a paused player and shows the thumbnail and course image
     * again.
     */
    public void Reset(boolean isReset) {
        this.isReset = isReset;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_player, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing activity, view or set of intent extras leaves the fragment blank, with no
        // player built. Having neither a URL nor a path finishes the activity instead.
        if (getActivity() == null)
            return;
        if (getView() == null)
            return;
        if (getActivity().getIntent().getExtras() == null)
            return;

        mContext = getActivity().getApplicationContext();
        if (VideoURL == null && VideoPath == null) {
            getActivity().finish();
            return;
        }

        // The thumbnail, course image and logo are looked up in the activity's layout, not in this
        // fragment's view, so the host layout must provide them.
        videoPlayThumbnail = getActivity().findViewById(R.id.videoPlayThumbnail);
        imgCourseImage = getActivity().findViewById(R.id.imgCourseImage);

        isPassed = getActivity().getIntent().getExtras().getBoolean("Passed");
        progressDownload = getView().findViewById(R.id.layoutProgressBar);
        exoPlayerView = getView().findViewById(R.id.exo_video_player);
        imgLogo = getActivity().findViewById(R.id.imgLogo);

        if (!AutoPlay) {

            // On the thumbnail path, the course image loads now and setUpExoPlayer waits for the
            // tap. The tap builds a player with playWhenReady false and then starts it.
            Picasso.with(mContext).load(ImageURL).into(imgCourseImage);
            videoPlayThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // first show loading and call method to load video
                    LoadVideo();
                    setUpExoPlayer();

                    // hide video play thumbnail
                    videoPlayThumbnail.setVisibility(View.GONE);

                    imgCourseImage.setVisibility(View.GONE);

                    // video player will play video
                    player.setPlayWhenReady(true);
                }
            });

        } else {
            // With autoplay, the player is built at once and setUpExoPlayer's
            // setPlayWhenReady(AutoPlay) starts playback.
            videoPlayThumbnail.setVisibility(View.GONE);
            imgCourseImage.setVisibility(View.GONE);
            LoadVideo();
            setUpExoPlayer();
        }
    }

    private void setUpURI() {
        // A non-null VideoPath is used even when VideoURL is also set.
        if (VideoPath == null)
            video = Uri.parse(VideoURL);
        else
            video = Uri.parse(VideoPath);
    }

    private void setUpExoPlayer() {

        // Without a context, no new player is built and any previous player is kept.
        if (getContext() == null)
            return;

        setUpURI();

        // a player built before (reset mode, thumbnail tap) is let go with its decoders and events
        if (player != null)
            player.release();

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Adaptive track selection reads bandwidth estimates from this meter to choose among the
        // available tracks.
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);
        exoPlayerView.setPlayer(player);

        bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), getString(R.string.app_name_en)), bandwidthMeter);
        // ExtractorMediaSource plays a single progressive file, from either an http URI or a local
        // file URI, through the data source factory built above.
        ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(video);
        player.prepare(mediaSource);
        // Registering this fragment sends state changes to onPlayerStateChanged and errors to
        // onPlayerError.
        player.addListener(this);
        player.setPlayWhenReady(AutoPlay);
    }

    @Override
    public void onPause() {
        // player is null until setUpExoPlayer runs, for example while the thumbnail has not yet
        // been tapped.
        if (player != null) {
            pausePlayer();
        }
        super.onPause();
    }

    private void pausePlayer() {
        player.setPlayWhenReady(false);
        player.getPlaybackState();
        // Setting isPassed stops a later READY event from starting the pass timer until
        // startPlayer clears it.
        isPassed = true;
    }

    private void startPlayer() {
        player.setPlayWhenReady(true);
        player.getPlaybackState();
        // Clearing isPassed lets the next READY event start the pass timer again.
        isPassed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset mode rebuilds the player on every resume and leaves it paused behind the
        // thumbnail. If AutoPlay is false, the thumbnail's click listener from onActivityCreated
        // builds another player when tapped.
        if (isReset) {
            Picasso.with(mContext).load(ImageURL).into(imgCourseImage);
            videoPlayThumbnail.setVisibility(View.VISIBLE);
            imgCourseImage.setVisibility(View.VISIBLE);
            setUpExoPlayer();
            player.setPlayWhenReady(false);
        } else {
            if (player != null) {
                startPlayer();
            }
        }
    }

    @Override
    public void onDestroy() {
        mContext = null;

        if (player != null) {
            // Releasing the player frees the decoders and network resources it holds.
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Cancelling the timer stops a pass from being recorded once the fragment is stopped. A
        // READY event after a restart starts a new timer.
        if (timer != null)
            timer.cancel();
        super.onStop();
    }

    protected void LoadVideo() {

        if (getActivity() == null)
            return;
        // Shows the progress overlay and the logo; onPlayerStateChanged hides both on STATE_READY.
        progressDownload.setVisibility(View.VISIBLE);
        imgLogo.setVisibility(View.VISIBLE);
    }

    /**
     * Returns RESULT_OK with the next content index, e.g. Position 3 returns 4. A missing
     * Position reads as 0 and returns 1.
     */
    private void setVideoSeen() {
        if (getActivity() == null)
            return;
        if (getActivity().getIntent().getExtras() == null)
            return;
        int contentPosition = getActivity().getIntent().getExtras().getInt("Position");
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("Position", contentPosition + 1));
    }

    private void setPassed() {
        // A pass is recorded only when there has been no player error, isPassed is false and
        // ContentID is above 0. A missing ContentID extra reads as 0, so it is skipped.
        if (HasError)
            return;
        if (!isPassed) {

            if (getActivity() == null)
                return;
            if (getActivity().getIntent().getExtras() == null)
                return;
            long ContentID = getActivity().getIntent().getExtras().getLong("ContentID");
            long CourseContentID = getActivity().getIntent().getExtras().getLong("CourseContentID");
            if (ContentID > 0) {
                // The record takes the user, enrolment, course and session from the shared
                // Telvarix state and marks the video passed with a score of 100. PassedContent is
                // then called and the shared Telvarix.Changed flag is set.
                UserCourseContent ucc = new UserCourseContent(mContext);
                ucc.EnrolID = Telvarix.EnrolID;
                ucc.UserID = Telvarix.UserID;
                ucc.CourseID = Telvarix.SelectedCourse;
                ucc.Session = Telvarix.SelectedSession;
                ucc.ContentID = ContentID;
                ucc.Type = Telvarix.ContentType.Video.index();
                ucc.Passed = true;
                ucc.Score = 100f;
                ucc.LastVisit = Calender.GetCurrentDate();
                ucc.CourseConentID = CourseContentID;

                ucc.PassedContent();
                Telvarix.Changed = true;
            }
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // Events that arrive after the fragment is detached are ignored.
        if (getActivity() == null)
            return;

        if (playbackState == Player.STATE_ENDED) {
            if (!isIntro) {
                // The result carrying the next position is set before finish, so the calling
                // activity receives it.
                setVideoSeen();
                getActivity().finish();
            } else {
                // An intro stays open at the end and only returns to portrait orientation.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (playbackState == Player.STATE_READY) {
            // STATE_READY can fire again after buffering or seeking; each time the timer starts
            // anew, and only while playing.
            if (!isPaused) {
                progressDownload.setVisibility(View.GONE);
                imgLogo.setVisibility(View.GONE);
                // Playback that is paused or already passed starts no timer. For example, pausing
                // after three seconds and then resuming starts a fresh five-second timer in place
                // of the old one.
                if (!isPassed && playWhenReady) {
                    if (timer != null)
                        timer.cancel();
                    // mark the content as passed after five seconds of playback
                    timer = new CountDownTimer(5000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            // When the timer ends, setPassed checks isPassed and HasError again,
                            // so a pause or an error during the countdown prevents the pass.
                            if (!isIntro)
                                setPassed();
                        }
                    }.start();
                }
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        error.printStackTrace();
        // HasError is set before the detachment checks, so a running pass timer can no longer
        // record a pass.
        HasError = true;

        if (getActivity() == null)
            return;
        // Without intent extras, the activity is left open and no record is changed.
        if (getActivity().getIntent().getExtras() == null)
            return;

        Toast.makeText(mContext, getActivity().getResources().getString(R.string.this_video_can_not_play), Toast.LENGTH_LONG).show();
        long ContentID = getActivity().getIntent().getExtras().getLong("ContentID");
        UserCourseContent ucc = new UserCourseContent(mContext);
        ucc.EnrolID = Telvarix.EnrolID;
        ucc.UserID = Telvarix.UserID;
        ucc.CourseID = Telvarix.SelectedCourse;
        ucc.Session = Telvarix.SelectedSession;
        ucc.ContentID = ContentID;
        ucc.Type = Telvarix.ContentType.Video.index();
        // The record identifies the video by the shared user, course and session state and the
        // ContentID extra. DeleteFile is called on it, and its Downloaded flag is cleared and
        // saved through UpdateDownloaded.
        ucc.DeleteFile(ucc);
        ucc.Downloaded = false;
        ucc.UpdateDownloaded();
        getActivity().finish();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }
}
