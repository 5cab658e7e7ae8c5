package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * Base of the video screens: a subclass starts its player with itself as the listener and plays
 * in onInitializationSuccess. When the player cannot start, an error the user can fix (such as an
 * old YouTube app) gets the player's own dialog, and the screen is built again on return from it;
 * any other error is shown as a toast.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

	private static final int RECOVERY_DIALOG_REQUEST = 1;

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		} else {
			Toast.makeText(this, getString(R.string.youTube_playerError, errorReason.toString()), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RECOVERY_DIALOG_REQUEST) {
			// onCreate runs again, so the subclass starts its player again with its own key
			recreate();
		}
	}

	/**
	 * The player view or fragment that the subclass started.
	 */
	protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
