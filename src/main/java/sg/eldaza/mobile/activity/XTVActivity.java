/*
 * Plays one YouTube video whose id comes from the "videoID" extra. With no id the activity
 * finishes; otherwise the player view is initialized with this activity as its listener.
 * onInitializationSuccess then loads the video unless the player restored its own state.
 * getYouTubePlayerProvider hands the same view to the recovery base class.
 */
package sg.eldaza.mobile.activity;

import android.os.Bundle;
import android.view.View;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;

public class XTVActivity extends YouTubeFailureRecoveryActivity {
	public static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
	public String videoID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xtv);
		
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("videoID")){
			videoID = getIntent().getStringExtra("videoID");
		}
		
		if (!StringUtil.isNullOrEmpty(videoID)){
			YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_player);
	    	youTubePlayerView.initialize(YOUTUBE_API_KEY, this);
		} else {
			// finish does not return early, so the back button below is still looked up and wired.
			finish();
		}
		
		AutoChangeBackgroundButton backButton = (AutoChangeBackgroundButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		// A restored player resumes its previous video, so loading again would restart playback
		// from the beginning.
		if (!wasRestored) {  
            player.loadVideo(videoID);
        }
	}

	@Override
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		return (YouTubePlayerView) findViewById(R.id.youtube_player);
	}

}
