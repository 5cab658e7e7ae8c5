/*
 * Runs a subclass's inTask work on a background thread and its afterTask step when that work
 * completes, optionally behind a progress dialog built from the configured title and message. An
 * exception thrown while showing the dialog or inside inTask is stored and the task cancelled, so
 * AsyncTask calls onCancelled instead of onPostExecute. onCancelled closes the dialog and passes
 * the stored exception to ExceptionHandler unless suppression is on. Configure through the chained
 * setters before execute, because onPreExecute reads the dialog settings when the task starts.
 */
package com.soundcloud.android.crop;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import sg.eldaza.mobile.common.ExceptionHandler;

public abstract class SimpleTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private boolean showProgressBar = true;
    private String loadingTitle;
    private String loadingMsg;
    /**
     * Exception captured in onPreExecute or doInBackground; a non-null value here makes
     * onCancelled report an error rather than a plain cancellation.
     */
    private Exception e;
    private boolean suppressException = false;
    protected ProgressDialog progressDialog;

    public SimpleTask(Context context) {
        this.context = context;
    }

    abstract protected void inTask() throws Exception;

    abstract protected void afterTask() throws Exception;

    @Override
    protected void onPreExecute() {
        try {
            if (showProgressBar) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle(loadingTitle);
                progressDialog.setMessage(loadingMsg);
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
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
            // Cancelling makes AsyncTask skip onPostExecute, so afterTask does not run after a
            // failed inTask.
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
            if (suppressException) {
            } else {

            }
        }
    }

    @Override
    protected void onCancelled(Void result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (e != null) {
            if (suppressException) {
            } else {
                new ExceptionHandler(context, e).run();
            }
        }
    }

    /**
     * Returns this so configuration calls can be chained before execute.
     */
    public SimpleTask setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
        return this;
    }

    public SimpleTask setLoadingTitleMessage(String loadingTitle, String loadingMsg) {
        this.loadingTitle = loadingTitle;
        this.loadingMsg = loadingMsg;
        return this;
    }

    public SimpleTask setSuppressException(boolean suppressException) {
        this.suppressException = suppressException;
        return this;
    }


}
