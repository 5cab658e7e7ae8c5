/*
 * Shows an error dialog for a caught exception and logs its stack trace. It is packaged as a
 * Runnable so it can be run directly or posted to the UI thread, where showing a dialog must
 * happen.
 */
package sg.com.evnefen.xvaluewidget.infra;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import sg.com.evnefen.xvaluewidget.R;

public class ExceptionHandler implements Runnable {

    private Exception e;
    private Context context;

    public ExceptionHandler(Context context, Exception e) {
        this.context = context;
        this.e = e;
    }

    @Override
    public void run() {
        // The dialog starts with the exception message, but every branch below replaces it, so
        // that message is never what the user sees.
        AlertDialog alertDialog = UIUtil.getAlertDialog(context, context.getString(R.string.error), e.getMessage());
        Class classOfE = e.getClass();

        // This is an exact class comparison, so a subclass of either exception falls through to
        // the general message.
        if(classOfE == HttpHostConnectException.class){
            alertDialog.setMessage("Unable to connect to the server. Please check your internet connection and try again");
        } else if (classOfE == ConnectTimeoutException.class) {
            alertDialog.setMessage("Connection time out");
        } else {
            alertDialog.setMessage(context.getString(R.string.generalErrorMessage));
        }

        alertDialog.show();
        // Logged under the context's class name as the tag.
        Log.e(context.getClass().getName(), getStackTrace(e));
    }

    /**
     * Renders printStackTrace output into a string for logging.
     */
    public static String getStackTrace(final Throwable throwable) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        return sw.toString();
    }


}
