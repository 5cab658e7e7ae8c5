/*
 * Plays one video in a YouTube player view, using the id from the "videoID" intent extra. Without
 * an id the activity finishes at once; with one, the player is initialised, and on success the
 * video is cued.
 */
package sg.eldaza.mobile.activity;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import sg.eldaza.mobile.common.StringUtil;

public class VideoPlayerActivity extends YouTubeFailureRecoveryActivity {

    public static final String API_KEY = "YOUR_YOUTUBE_API_KEY";
    public String videoID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_palyer_layout);

        // The extras bundle is checked first, because getExtras returns null when the intent has
        // no extras.
        if(getIntent().getExtras() !=null && getIntent().getExtras().containsKey("videoID")){
            videoID = getIntent().getStringExtra("videoID");
        }

        if(!StringUtil.isNullOrEmpty(videoID)){
            YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_player);
            youTubeView.initialize(API_KEY, this);
        }else{
            finish();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

        // A restored player keeps its own video and position, so the video is only cued on a fresh
        // start; cueVideo loads it without starting playback.
        if (!wasRestored) {
            System.out.println("videoID"+videoID);
            player.cueVideo(videoID);
        }
    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        // Hands the same player view to the failure-recovery base class so it can initialise the
        // player again.
        return (YouTubePlayerView) findViewById(R.id.youtube_player);
    }
}
