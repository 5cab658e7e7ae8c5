/*
 * Plays a bundled raw sound through one shared MediaPlayer, replacing any sound that is still
 * playing.
 */
package sg.eldaza.mobile.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

public class NotificationSoundUtil {
	private static MediaPlayer player;

    public static void playSound(Context ctx, String sound) {
    	if (player == null) {
    		player = new MediaPlayer();    		
		}
    	
    	// The name is cut at the first dot, so "chime.mp3" resolves to raw resource chime. A name
    	// with no dot makes indexOf return -1, and substring then throws.
    	String filename = sound.substring(0, sound.indexOf("."));
        Log.i("Activity Notification filename", filename);
        Uri uri = Uri.parse("android.resource://" + ctx.getPackageName() + "/raw/"+ filename);
        Log.i("Activity Notification uri", uri.toString());
        
        try {
			// A player that is still playing is released and replaced. An idle player was already
			// reset by the completion listener or by an error branch, so it can accept a new data
			// source.
			if (player.isPlaying()) {
				player.stop();
				player.release();
				player = new MediaPlayer();
			}
			
			player.setDataSource(ctx, uri);
			player.prepare();
			player.start();
			
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

		        @Override
		        public void onCompletion(MediaPlayer mp) {

		            Log.i("Completion Listener", "Song Complete");
		            mp.stop();
		            mp.reset();
		        }
		    });
			
		} catch (IllegalArgumentException e) {
			Log.e("error", "error 1", e);
			player.reset();
		} catch (SecurityException e) {
			Log.e("error", "error 1", e);
			player.reset();
		} catch (IllegalStateException e) {
			Log.e("error", "error 1", e);
			player.reset();
		} catch (IOException e) {
			Log.e("error", "error 1", e);
			player.reset();
		}        
    }
}
