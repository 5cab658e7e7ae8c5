// Stand-in for the YouTube Android Player API (needs the YouTube app, absent): the base activity
// of screens that hold a YouTubePlayerView.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
