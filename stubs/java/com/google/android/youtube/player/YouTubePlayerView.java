// Stand-in for the YouTube Android Player API (needs the YouTube app, absent): a view that reports
// a ready player to its listener (on the main thread) and shows the id of the video it is given in
// place of playing it.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
	private final TextView text;

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		final YouTubePlayer player = new YouTubePlayer() {
			@Override
			public void cueVideo(String videoId) {
				text.setText("Video " + videoId + " (no player here)");
			}

			@Override
			public void loadVideo(String videoId) {
				cueVideo(videoId);
			}
		};
		post(new Runnable() {
			@Override
			public void run() {
				listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
			}
		});
	}
}
