package sg.eldaza.mobile.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.UIUtil;

/**
 * A request for sending files and parameters as a multipart request.
 * 
 */
public class MultipartRequest extends Request<JSONObject> {

    /** The file part name. */
    private static final String FILE_PART_NAME = "filename";

    /** The string part name. */
    private static final String STRING_PART_NAME = "text";

    /** The MultipartEntity object for sending a file and parameters. */
    private MultipartEntity entity = new MultipartEntity();

    private final Response.Listener<JSONObject> mListener;
    private final File mFilePart;
    private Map<String, String> form_data_parameters;
    private Context mycontext;
    private ProgressDialog progressDialog;

    /**
     * The constructor for the multipart file and parameters request.
     * 
     * @param ctx The context used to show the progress dialog.
     * @param url URL the file is uploaded to
     * @param errorListener The error listener for the request. Specifies what to do when request has an error.
     * @param listener The listener for the request. Specifies what to do when the request is successfully executed.
     * @param filePart The file to be uploaded.
     * @param params The form data parameters for the file to be uploaded.
     */
    public MultipartRequest(Context ctx, String url, Response.ErrorListener errorListener, Response.Listener<JSONObject> listener, File filePart,
            Map<String, String> params) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mFilePart = filePart;
        form_data_parameters = params;
        // The file and parameter fields must be assigned before this call, because the entity is
        // built from them here.
        buildMultipartEntity();
        mycontext = ctx;
        if (progressDialog == null) {
            progressDialog = UIUtil.getProgressDialog(mycontext, "Agent Connect", null, true);
        }
        // Cancelling the dialog only shows a toast; the request keeps running and its listeners
        // still fire.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UIUtil.showToast(mycontext, mycontext.getString(R.string.cancelled));
            }
        });
        // The dialog opens as soon as the request is constructed, not when it is queued;
        // deliverResponse, deliverError or dismiss closes it.
        progressDialog.show();
    }

    /**
     * Add file and form data stream to the Entity body
     */
    private void buildMultipartEntity() {
        // The file goes first under "filename", then one text part per parameter. A parameter
        // whose value cannot be encoded is logged and left out of the body.
        entity.addPart(FILE_PART_NAME, new FileBody(mFilePart));
        for (String key : form_data_parameters.keySet()) {
            try {
                entity.addPart(key, new StringBody(form_data_parameters.get(key)));
            } catch (UnsupportedEncodingException e) {
                VolleyLog.e("UnsupportedEncodingException");
            }
        }
    }

    /**
     * The content type carries the boundary chosen by this entity, so the header and the body must
     * both come from the same entity instance.
     */
    @Override
    public String getBodyContentType() {
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole multipart body, file included, is buffered in memory. On an IOException the
        // request fails with an error instead of sending a partial body.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entity.writeTo(bos);
        } catch (IOException e) {
            System.out.println(e.toString());
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            throw new AuthFailureError("IOException writing multipart body", e);
        }
        return bos.toByteArray();
    }

    /**
     * Uses the HttpHeaderParser class from com.android.volley
     * to parse the network response
     * 
     * @param response : The raw network response.
     * @return The parsed response in the form of a Response containing cache entry header
     */

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> parsed;
        try {
            // The charset comes from the Content-Type header, with Volley's default when the
            // header names none.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // A body that is not a JSON object becomes a ParseError and goes to the error
            // listener.
            parsed = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            parsed = Response.error(new ParseError(e));
        } catch (JSONException je) {
            parsed = Response.error(new ParseError(je));
        }

        return parsed;
    }

    /**
     * The defined listener is called with the parsed response data.
     * 
     * @param response: The parsed network response.
     */
    @Override
    protected void deliverResponse(JSONObject response) {
        // The dialog is closed before the listener runs. An exception thrown by the listener is
        // printed and does not reach Volley's delivery code.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            mListener.onResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void deliverError(VolleyError error) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.deliverError(error);
    }

    /**
     * Volley delivers neither a response nor an error for a cancelled request, so callers that
     * cancel must close the dialog here.
     */
    public void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
