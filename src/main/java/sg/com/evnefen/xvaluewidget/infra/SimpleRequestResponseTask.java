/*
 * Runs one POST through JSONHTTPPoster on a background thread and delivers the parsed reply to a
 * callback on the UI thread. A successful request ends in onPostExecute, which hands the JSON to
 * handleResponse. A failed request stores the exception and cancels the task, so AsyncTask calls
 * onCancelled instead, which shows the error unless it is suppressed. Both failure routes end in
 * actionOnFailure, an empty hook for subclasses, and the fluent setters return the task so they
 * can be chained before execute.
 */
package sg.com.evnefen.xvaluewidget.infra;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import org.json.JSONObject;

public class SimpleRequestResponseTask extends AsyncTask<Void, Void, Void> {
    public static final int RESPONSE_CHECKING_SVE = 1;
    public static final int RESPONSE_CHECKING_DEFAULT = 0;


    private Exception e;
    private Context context;
    private String url;
    private Map<String, String> parameters;
    private SimpleRequestResponseTaskInterface callback;
    private JSONObject json;

    /**
     * This is protected and never created here, so it is dismissed only if a subclass has created
     * and shown it.
     */
    protected ProgressDialog progressDialog;
    private boolean showProgressBar = true;

    private boolean closeWhenError = true;
    private int responseCheckingSituation = RESPONSE_CHECKING_DEFAULT;

    /**
     * When true, failures skip the error dialog but still reach actionOnFailure.
     */
    private boolean suppressException = false;

    private String loadingTitle, loadingMsg;

    public SimpleRequestResponseTask(Context context, String url, Map<String, String> parameters, SimpleRequestResponseTaskInterface callback) {
        this.context = context;
        this.url = url;
        this.parameters = parameters;
        this.callback = callback;
    }

    public SimpleRequestResponseTask(Context context, String url, Map<String, String> parameters, String loadingTitle, String loadingMsg, SimpleRequestResponseTaskInterface callback) {
        this.context = context;
        this.url = url;
        this.parameters = parameters;
        this.callback = callback;
        this.loadingTitle = loadingTitle;
        this.loadingMsg = loadingMsg;
    }

    public SimpleRequestResponseTask(Context context, String url,
                                     Map<String, String> parameters, boolean showProgressBar,
                                     SimpleRequestResponseTaskInterface callback) {
        this.context = context;
        this.url = url;
        this.showProgressBar = showProgressBar;
        this.parameters = parameters;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            json = JSONHTTPPoster.doPost(context, url, parameters);
        } catch (Exception e) {
            this.e = e;
            // Cancelling routes completion to onCancelled rather than onPostExecute, which is how
            // the error reaches the UI thread.
            cancel(true);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        doResponse();
    }

    @Override
    protected void onCancelled(Void result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (e != null && !suppressException) {
            // The handler runs directly, since onCancelled already runs on the UI thread.
            new ExceptionHandler(context, e).run();
        }

        actionOnFailure();
    }

    /**
     * Called after any failure, including an exception thrown by the callback; override it to
     * react.
     */
    protected void actionOnFailure() {
    }

    private void doResponse() {
        try {
            boolean valid = true; // the response is not checked
            if (valid) {
                // Reached only after doPost returned, so json holds the parsed reply; anything the
                // callback throws is caught below and treated like a request failure.
                callback.handleResponse(json);
            } else {
                actionOnFailure();
            }
        } catch (Exception e) {
            if (!suppressException) {
                new ExceptionHandler(context, e).run();
            }
            actionOnFailure();
        }
    }

    /**
     * Null until a request has completed without error.
     */
    public JSONObject getJsonResponse() {
        return json;
    }

    public Context getContext() {
        return context;
    }

    public SimpleRequestResponseTask setCloseWhenError(boolean closeWhenError) {
        this.closeWhenError = closeWhenError;
        return this;
    }

    public SimpleRequestResponseTask setResponseCheckingSituation(int responseCheckingSituation) {
        this.responseCheckingSituation = responseCheckingSituation;
        return this;
    }

    public SimpleRequestResponseTask setShowProgressBar(boolean showProgressBar){
        this.showProgressBar = showProgressBar;
        return this;
    }

    public SimpleRequestResponseTask setLoadingTitleMessage(String title, String message) {
        this.loadingTitle = title;
        this.loadingMsg = message;
        return this;
    }

    public SimpleRequestResponseTask setSuppressException(boolean suppressException) {
        this.suppressException = suppressException;
        return this;
    }

    /**
     * Implemented by callers; if handleResponse throws, the task reports the exception and then
     * calls actionOnFailure.
     */
    public interface SimpleRequestResponseTaskInterface {
        void handleResponse(JSONObject jsonResponse) throws Exception;
    }
}
