/*
 * Runs one form POST off the main thread with optional progress UI, then validates the JSON reply
 * and passes it to a callback. onPreExecute checks connectivity and shows one kind of progress
 * indicator, doInBackground runs an optional subclass hook and posts, and onPostExecute restores
 * the UI and calls doResponse. Any failure on the way is stored in the shared field e and the task
 * is cancelled, so onCancelled restores the UI, reports e through ExceptionHandler and calls
 * actionOnFailure. Options come from the constructors or the chained setters and must be set
 * before execute, since every later step reads them.
 */
package sg.eldaza.mobile.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.GeneralException;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

/**
 * Task for a simple request that shows progress, then checks the response.
 * 
 */
public class SimpleRequestResponseTask extends AsyncTask<Void, Void, Void> {

    protected ProgressBar progressBar;
    protected TextView textviewLoadingTitle;
    protected LinearLayout originalTitle;
    protected RelativeLayout displayProgress;

    /**
     * Selects which JSONHTTPPoster check doResponse applies; any other value skips validation and
     * treats the reply as valid.
     */
    public static final int RESPONSE_CHECKING_DEFAULT = 0;
    public static final int RESPONSE_CHECKING_SVE = 1;

    public static interface SimpleRequestResponseTaskInterface {
        public void handleResponse(JSONObject responseJson) throws Exception;
    }

    private Context context;
    private JSONObject json;
    /**
     * First failure from onPreExecute or doInBackground, read only in onCancelled; it stays null
     * when the user cancels from the dialog, so no error is shown then.
     */
    private Exception e;
    /**
     * Defaults to true, so the dialog branch wins over the chatting bar and the view-swapping
     * modes unless a caller switches it off.
     */
    private boolean showProgressBar = true;
    private boolean showChatingProgessBar = false;
    /**
     * A mode string compared against Constants values: the five progress modes hide originalTitle
     * and show displayProgress with loadingTitle, PROGRESS_WITHOUT_SHOWING_STATUS keeps the title
     * shown, and any other value leaves those views alone.
     */
    private String showProgressDialog = "0";
    private boolean closeWhenError = true;
    private int responseCheckingSituation = RESPONSE_CHECKING_DEFAULT;
    private boolean suppressException = false;
    private boolean checkResponse = true;

    // For default progress dialog
    private boolean progressDialogCancallable = true;
    private ProgressDialog progressDialog;

    private String url;
    private Map<String, String> parameters;
    private String dataKey;
    private SimpleRequestResponseTaskInterface callback;
    private String loadingTitle;
    private String loadingMsg;

    public SimpleRequestResponseTask(Context context) {
        this.context = context;
    }

    /**
     * Uses the default progress dialog with the given title and message; an empty message falls
     * back to the pleaseWait string in onPreExecute.
     */
    public SimpleRequestResponseTask(Context context, String url, Map<String, String> parameters, String dataKey, String loadingTitle,
            String loadingMsg, SimpleRequestResponseTaskInterface callback) {

        this.context = context;
        this.url = url;
        this.parameters = parameters;
        this.dataKey = dataKey;
        this.callback = callback;
        this.loadingTitle = loadingTitle;
        this.loadingMsg = loadingMsg;

    }

    public SimpleRequestResponseTask(Context context, String url, Map<String, String> parameters, String dataKey, SimpleRequestResponseTaskInterface callback) {
        this.context = context;
        this.url = url;
        this.parameters = parameters;
        this.dataKey = dataKey;
        this.callback = callback;
    }

    /**
     * The only constructor that supplies the title views needed by the view-swapping modes; pass
     * showProgressBar false here or the dialog branch is taken instead.
     */
    public SimpleRequestResponseTask(Context context, String url, Map<String, String> parameters, String dataKey, boolean showProgressBar, String showProgressDialog,
            String loadingTitle, LinearLayout originalTitle, RelativeLayout displayProgress, TextView textviewLoadingTitle, SimpleRequestResponseTaskInterface callback) {
        this.context = context;
        this.url = url;
        this.showProgressBar = showProgressBar;
        this.showProgressDialog = showProgressDialog;
        this.loadingTitle = loadingTitle;
        this.parameters = parameters;
        this.dataKey = dataKey;
        this.callback = callback;
        this.originalTitle = originalTitle;
        this.displayProgress = displayProgress;
        this.textviewLoadingTitle = textviewLoadingTitle;
    }

    public SimpleRequestResponseTask(Context context, String url, Map<String, String> parameters, String dataKey, boolean showProgressBar,
            SimpleRequestResponseTaskInterface callback) {
        this.context = context;
        this.url = url;
        this.showProgressBar = showProgressBar;
        this.parameters = parameters;
        this.dataKey = dataKey;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        try {
            // Without a network nothing is posted: recording the exception and cancelling sends
            // completion to onCancelled, which reports it.
            if (!PackageUtil.isNetworkAvailable(context)) {
                e = new GeneralException("No Network Connection.");
                cancel(true);
            } else if (showProgressBar) {
                if (StringUtil.isNullOrEmpty(loadingMsg)) {
                    loadingMsg = context.getString(R.string.pleaseWait);
                }
                progressDialog = UIUtil.getProgressDialog(context, loadingTitle, loadingMsg, progressDialogCancallable);

                // Add cancel listener if cancallable is true
                if (progressDialogCancallable) {
                    // Cancelling from the dialog cancels the task, so onPostExecute and the
                    // callback are skipped and onCancelled runs with e still null.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancel(true);
                            UIUtil.showToast(context, context.getString(R.string.cancelled));
                        }
                    });
                }
                progressDialog.show();

            } else if (showChatingProgessBar) {
                // The chatting bar is looked up by id, so the context must be a BaseActivity whose
                // layout holds R.id.loading.
                progressBar = (ProgressBar) ((BaseActivity) context).findViewById(R.id.loading);
                progressBar.setVisibility(View.VISIBLE);
            } else if (showProgressDialog.equals(Constants.SSM_MESSAGE_PROGRESS) || showProgressDialog.equals(Constants.CUSTOMER_ENQUIRY_PROGRESS)
                    || showProgressDialog.equals(Constants.MY_DASHBOARD_PROGRESS) || showProgressDialog.equals(Constants.SSM_CONVERSATION_PROGRESS)
                    || showProgressDialog.equals(Constants.SSM_SEARCH_AGENT_PROGRESS)) {
                originalTitle.setVisibility(View.GONE);
                displayProgress.setVisibility(View.VISIBLE);
                textviewLoadingTitle.setText(loadingTitle);
            }

            else if (showProgressDialog.equals(Constants.PROGRESS_WITHOUT_SHOWING_STATUS)) {
                originalTitle.setVisibility(View.VISIBLE);
                displayProgress.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Errors while building the progress UI, such as a missing view, are handled like a
            // failed request.
            this.e = e;
            cancel(true);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Hook runs on the background thread just before posting, so subclasses may add or
            // change entries in parameters but must not touch views.
            doInBackgroundBeforePost(context, parameters);
            json = JSONHTTPPoster.doPost(context, url, parameters);
        } catch (Exception e) {
            this.e = e;
            // cancel only flags the task; onCancelled then runs on the main thread in place of
            // onPostExecute.
            cancel(true);
        }
        return null;
    }

    protected void doInBackgroundBeforePost(Context context, Map<String, String> parameters) {
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            // Dismiss can throw if the window is already gone; the reference is dropped then so
            // the remaining cleanup and the callback still run.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            progressDialog = null;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // Reverses the view swap made in onPreExecute for the same modes, so in these modes
        // originalTitle and displayProgress must have been supplied.
        if (showProgressDialog.equals(Constants.SSM_MESSAGE_PROGRESS) || showProgressDialog.equals(Constants.SSM_CONVERSATION_PROGRESS)
                || showProgressDialog.equals(Constants.CUSTOMER_ENQUIRY_PROGRESS) || showProgressDialog.equals(Constants.MY_DASHBOARD_PROGRESS)
                || showProgressDialog.equals(Constants.SSM_SEARCH_AGENT_PROGRESS)) {
            originalTitle.setVisibility(View.VISIBLE);
            displayProgress.setVisibility(View.GONE);
        }

        if (showProgressDialog.equals(Constants.PROGRESS_WITHOUT_SHOWING_STATUS)) {
            originalTitle.setVisibility(View.VISIBLE);
            displayProgress.setVisibility(View.GONE);
        }
        doResponse();
    }

    /*
     * Called when the task is cancelled, by the user or after a failure.
     */
    @Override
    protected void onCancelled(Void result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                progressDialog = null;
            }
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // Same restoring as in onPostExecute, but only when both views exist, since cancellation
        // can come before they were ever used.
        if ((showProgressDialog.equals(Constants.SSM_MESSAGE_PROGRESS) || showProgressDialog.equals(Constants.SSM_CONVERSATION_PROGRESS)
                || showProgressDialog.equals(Constants.CUSTOMER_ENQUIRY_PROGRESS) || showProgressDialog.equals(Constants.MY_DASHBOARD_PROGRESS)
                || showProgressDialog.equals(Constants.SSM_SEARCH_AGENT_PROGRESS)) && originalTitle != null
                && displayProgress != null) {
            originalTitle.setVisibility(View.VISIBLE);
            displayProgress.setVisibility(View.GONE);
        }
        if (showProgressDialog.equals(Constants.PROGRESS_WITHOUT_SHOWING_STATUS) && originalTitle != null && displayProgress != null) {
            originalTitle.setVisibility(View.VISIBLE);
            displayProgress.setVisibility(View.GONE);
        }
        if (e != null && !suppressException) {
            new ExceptionHandler(context, e).run();
        }
        // Runs on every cancellation, by the user or after an error, so subclasses get one failure
        // hook for both.
        actionOnFailure();
    }

    /**
     * Subclass hook for any failed outcome: cancellation, a reply rejected by the checker, or an
     * exception from the checker or callback.
     */
    protected void actionOnFailure() {
    }

    private void doResponse() {
        try {
            boolean valid = true;
            // With checkResponse off, valid stays true and the raw json goes straight to the
            // callback.
            if (checkResponse) {
                if (responseCheckingSituation == RESPONSE_CHECKING_DEFAULT) {
                    // The checker decides validity from dataKey and closeWhenError; a false result
                    // leads to actionOnFailure and the callback is not called.
                    valid = JSONHTTPPoster.checkResponse(context, json, dataKey, closeWhenError);
                } else if (responseCheckingSituation == RESPONSE_CHECKING_SVE) {
                    valid = JSONHTTPPoster.checkResponseSve(context, json, dataKey, closeWhenError);
                }
            }
            if (valid) {
                if (callback != null) {
                    callback.handleResponse(json);
                }
            } else {
                actionOnFailure();
            }
        } catch (Exception e) {
            // Display exception
            if (!suppressException) {
                // Exceptions from the checker or the callback are reported unless suppressed, and
                // always end in actionOnFailure.
                new ExceptionHandler(context, e).run();
            }
            actionOnFailure();

        }
    }

    /**
     * @param closeWhenError the closeWhenError to set
     */
    public SimpleRequestResponseTask setCloseWhenError(boolean closeWhenError) {
        // Passed unchanged to whichever response checker doResponse uses.
        this.closeWhenError = closeWhenError;
        return this;
    }

    public SimpleRequestResponseTask setResponseCheckingSituation(int responseChecking) {
        responseCheckingSituation = responseChecking;
        return this;
    }

    public SimpleRequestResponseTask setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
        return this;
    }

    public SimpleRequestResponseTask setShowChatingProgressBar(boolean showChatingProgressBar) {
        this.showChatingProgessBar = showChatingProgressBar;
        return this;
    }

    public SimpleRequestResponseTask setLoadingTitleMessage(String title, String message) {
        this.loadingTitle = title;
        this.loadingMsg = message;
        // Setting a title or message also forces the default dialog on, overriding the chatting
        // bar and the view-swapping modes.
        this.showProgressBar = true;
        return this;
    }

    public SimpleRequestResponseTask setSuppressException(boolean suppressException) {
        this.suppressException = suppressException;
        return this;
    }

    public SimpleRequestResponseTask setCheckResponse(boolean checkResponse) {
        this.checkResponse = checkResponse;
        return this;
    }

    /**
     * Fills the request fields left unset by the Context-only constructor; call it before execute.
     */
    public SimpleRequestResponseTask setRequiredFields(String uri, Map<String, String> params, String dataKey, SimpleRequestResponseTaskInterface callback) {
        this.url = uri;
        this.parameters = params;
        this.dataKey = dataKey;
        this.callback = callback;
        return this;
    }

    /**
     * Read when onPreExecute builds the dialog; when false no cancel listener is attached and the
     * user cannot abort the request from the dialog.
     */
    public SimpleRequestResponseTask setProgressDialogCancallable(boolean cancallable) {
        // Indicate if the progress dialog should be cancelable by user or not
        this.progressDialogCancallable = cancallable;
        return this;
    }

    // ---------------------------------------------------------------------------
    // --- Priority Executor Functions ---------------------------------------
    // ---------------------------------------------------------------------------
    private static Executor priorityExecutor;

    /**
     * Lazily builds one fixed pool of five threads shared by every caller; synchronized so two
     * first calls cannot create two pools.
     */
    public static synchronized Executor getPriorityExecutor() {
        if (priorityExecutor == null) {
            priorityExecutor = Executors.newFixedThreadPool(5);
        }

        return priorityExecutor;
    }
}
