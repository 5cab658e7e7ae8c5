package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import sg.eldaza.mobile.dao.StatisticDao;
import sg.eldaza.mobile.dao.UserDao;

/**
 * Logs the stored user out and goes back to the dashboard. It has no screen of its own: the user
 * and the statistics saved at login are cleared, and MainActivity is brought back to the top.
 */
public class LogOutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default user in "default_userPO" is kept; only the signed-in user goes.
		UserDao.clearUser(this);
		StatisticDao.clearStats(this);

		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
