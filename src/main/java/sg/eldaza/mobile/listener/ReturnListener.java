package sg.eldaza.mobile.listener;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Closes the screen it is on, returning to the one before.
 */
public class ReturnListener implements View.OnClickListener {

	private Context context;

	public ReturnListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		((Activity) context).finish();
	}
}
