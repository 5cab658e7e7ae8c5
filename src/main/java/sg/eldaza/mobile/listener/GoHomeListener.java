/*
 * Click handler that brings the user back to MainActivity from whatever context it was built with.
 */
package sg.eldaza.mobile.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import sg.eldaza.mobile.activity.MainActivity;

/**
 * Back to the home dashboard, closing the screens opened above it.
 */
public class GoHomeListener implements View.OnClickListener {

	private Context context;

	public GoHomeListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP finishes every activity above an existing MainActivity, and SINGLE_TOP hands
		// that instance the intent through onNewIntent instead of creating a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
}
