package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Pop-out for a push message: shows its "title" and "message", and "View" opens the screen named
 * by the "class" extra (a full class name). Either button closes the pop-out.
 */
public class ShowNotificationMessageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_notification_message);

		final Intent intent = getIntent();
		((TextView) findViewById(R.id.textView_notificationTitle)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.textView_notificationMessage)).setText(intent.getStringExtra("message"));

		findViewById(R.id.button_notificationView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentOpen = new Intent();
				intentOpen.setClassName(ShowNotificationMessageActivity.this, intent.getStringExtra("class"));
				startActivity(intentOpen);
				finish();
			}
		});
		findViewById(R.id.button_notificationClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
