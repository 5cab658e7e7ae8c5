/*
 * Shown after an uncaught exception as a dialog that cannot be cancelled. It offers to send the
 * saved stack trace, to restart at MainActivity, or to close. The Send button gets its own
 * listener after show(), so pressing it leaves the dialog open. That listener reads the message
 * stored under KEY_UNCAUGHT_EXCEPTION_MESSAGE in shared preferences and posts it with the user id.
 * On success the button is disabled and relabelled.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class HandleUncaughtExceptionActivity extends Activity {

	/**
	 * Shared preference key that the Send button reads the stored stack trace from.
	 */
	public static final String KEY_UNCAUGHT_EXCEPTION_MESSAGE = "uncaughtExceptionMessage";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AlertDialog mAlertDialog = UIUtil.getAlertDialogBuilder(this).setTitle(R.string.error).setMessage(R.string.handleUncaughtException_message)
				.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// handled by the listener set on the button below
					}

				}).setNeutralButton(R.string.restart, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(HandleUncaughtExceptionActivity.this, MainActivity.class);
						// CLEAR_TOP removes activities above an existing MainActivity in the task
						// instead of stacking a new one over them.
						intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}

				}).setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						finish();
					}

				}).create();
		// Back and outside taps cannot close the dialog, so the user must pick one of the three
		// buttons.
		mAlertDialog.setCancelable(false);
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.show();

		// getButton only returns the button once the dialog is shown, so this must follow show().
		// Replacing the listener stops the default dismiss on click.
		Button buttonSend = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		buttonSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View button) {
				String message = PackageUtil.getValueByKeyFromSharedPreference(HandleUncaughtExceptionActivity.this, null, HandleUncaughtExceptionActivity.KEY_UNCAUGHT_EXCEPTION_MESSAGE, null);
				// With no stored message, pressing Send does nothing and gives no feedback.
				if (!StringUtil.isNullOrEmpty(message)) {
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("action", "emailException");
					parameters.put("userId", UserDao.getUserId(HandleUncaughtExceptionActivity.this));
					parameters.put("stackTrace", message);

					// Runs on the thread pool executor, so it does not wait behind other
					// AsyncTasks on the serial executor.
					new SimpleRequestResponseTask(HandleUncaughtExceptionActivity.this, PackageUtil.getBaseUrl(HandleUncaughtExceptionActivity.this) + "/mobile/iphone/exceptions.mobile3",
							parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

								public void handleResponse(JSONObject jsonObject) throws Exception {
									UIUtil.showToast(HandleUncaughtExceptionActivity.this, getString(R.string.handleUncaughtException_stackTraceSent));
									TextView buttonSend = (TextView) button;
									// Disabling the button keeps the same trace from being sent
									// twice.
									buttonSend.setEnabled(false);
									buttonSend.setText(R.string.sent);
								}

							}).setCloseWhenError(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
	}
}
