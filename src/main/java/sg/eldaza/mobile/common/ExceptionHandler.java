/*
 * A Runnable that turns an exception into a message for the user and logs it. It picks the text by
 * the exception's exact class and falls back to a localized general message. The important flag
 * decides whether the text appears as an alert dialog or as a toast, and the full stack trace is
 * logged under the context's class name.
 */
package sg.eldaza.mobile.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.R;

public class ExceptionHandler implements Runnable {

	private Context context;
	private Exception e;
	private boolean important;
	
	public ExceptionHandler(Context context, Exception e) {
		// The two-argument form treats the error as important, so it is shown in a dialog.
		this(context, e, true);
	}
	
	public ExceptionHandler(Context context, Exception e, boolean important) {
		this.context = context;
		this.e = e;
		this.important = important;
	}
		
	@Override
	public void run() {
		// Does nothing, not even logging, when the context or the exception is null.
		if(context != null && this.e != null) {
			if(context instanceof BaseActivity) {
				((BaseActivity)context).hideProgressDialog();
			}
			
			String errorMessage = null;
			
			// Compares the exact class, so a subclass of one of these exceptions gets the general
			// message instead.
			Class clazz = this.e.getClass();
			
			if(clazz == HttpHostConnectException.class) {
				errorMessage = "Unable to connect to the server. Please check your internet connection and try again.";
			} else if(clazz == ConnectTimeoutException.class) {
				errorMessage = "Connection time out, please try again later.";
			} else if(clazz == GeneralException.class) {
				errorMessage = this.e.getMessage();
			}
			
			// Also catches a GeneralException whose message is null or empty, and every exception
			// class not matched above.
			if(StringUtil.isNullOrEmpty(errorMessage)) {
				errorMessage = context.getString(R.string.generalErrorMessage);
				
			}
			if(important) {
				if(context instanceof Activity) {
					Activity theActivity = (Activity) context;
					// Skips the dialog for a finishing activity. An important error with a context
					// that is not an Activity shows nothing but is still logged.
					if(theActivity != null && !theActivity.isFinishing()) {
						UIUtil.getAlertDialog(context, null, errorMessage).show();
					}
				}
			} else {
				UIUtil.showToast(context, errorMessage);
			}
			
			Log.e(context.getClass().getName(), this.getStackTrace(this.e));
		}
	}

	/**
	 * Prints the throwable's stack trace into a string so it fits a single Log.e call.
	 */
	private String getStackTrace(Throwable aThrowable) {
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		aThrowable.printStackTrace(printWriter);
		return result.toString();
	}
}
