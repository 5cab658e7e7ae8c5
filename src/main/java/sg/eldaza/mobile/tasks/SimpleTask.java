/*
 * Base for background jobs that only show a spinner: subclasses put the work in inTask, which runs
 * off the main thread, and the follow-up in afterTask, which runs on the main thread after the
 * dialog is dismissed. An exception from onPreExecute or inTask is stored in e and the task
 * cancelled, so afterTask is skipped and onCancelled reports the error through ExceptionHandler
 * unless suppressed.
 */
package sg.eldaza.mobile.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;

/**
 * Abstract class for simple process spinning a wheel only.
 * 
 */
public abstract class SimpleTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private Exception e;
    protected ProgressDialog progressDialog;
    private boolean showProgressBar = true;
    private String loadingTitle;
    private String loadingMsg;
    private boolean suppressException = false;

    public SimpleTask(Context context) {
        this.context = context;
    }

    /**
     * Implementation of this method should be placed here.
     * 
     * @throws Exception
     */
    protected abstract void inTask() throws Exception;

    /**
     * Implementation of this method should be placed here. To make sure this method is called on main thread.
     * 
     * @throws Exception
     */
    protected abstract void afterTask() throws Exception;

    @Override
    protected void onPreExecute() {
        try {
            if (showProgressBar) {
                // The plain dialog is used only when both title and message are empty; either one
                // being set picks the titled variant.
                if (StringUtil.isNullOrEmpty(loadingMsg) && StringUtil.isNullOrEmpty(loadingTitle)) {
                    progressDialog = UIUtil.getProgressDialog(context);
                } else {
                    progressDialog = UIUtil.getProgressDialog(context, loadingTitle, loadingMsg);
                }
                progressDialog.show();
            }
        } catch (Exception e) {
            this.e = e;
            cancel(true);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            inTask();
        } catch (Exception e) {
            this.e = e;
            // cancel flags the task so onCancelled runs instead of onPostExecute, which means
            // afterTask is never reached after a failed inTask.
            cancel(true);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            afterTask();
        } catch (Exception e) {
            // Errors from afterTask are reported here rather than in onCancelled, since the task
            // itself finished normally.
            if (!suppressException) {
                new ExceptionHandler(context, e).run();
            }
        }
    }

    @Override
    protected void onCancelled(Void result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (e != null && !suppressException) {
            new ExceptionHandler(context, e).run();
        }
    }

    public SimpleTask setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
        return this;
    }

    /**
     * Only changes the text; the dialog appears only while showProgressBar is true, which is the
     * default.
     */
    public SimpleTask setLoadingTitleMessage(String title, String message) {
        this.loadingTitle = title;
        this.loadingMsg = message;
        return this;
    }

    public SimpleTask setSuppressException(boolean suppressException) {
        this.suppressException = suppressException;
        return this;
    }

}
