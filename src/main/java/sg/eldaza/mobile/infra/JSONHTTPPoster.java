/*
 * Sends form-encoded POST requests and turns the reply into a JSONObject, then offers checks that
 * show an error dialog for a bad reply. doPost builds the parameter list, adding the user and app
 * fields the caller did not supply. performPost sends the list as UTF-8 form data with timeouts,
 * and parseToJson requires status 200 and a non-empty body before it parses. Each failure on that
 * path becomes a GeneralException with its own code. The checkResponse variants and
 * checkResponseSve take the parsed object afterwards and return false after showing a dialog.
 */
package sg.eldaza.mobile.infra;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;
import org.json.JSONTokener;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.GeneralException;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;

public class JSONHTTPPoster {
            
    /**
     * The user id key is filled under two spellings and the email under two names, each unless the
     * caller supplies that exact key; containsKey is case sensitive, so userId and userid are
     * checked separately.
     */
    private static final String PARAM_USER_ID = "userId";
    private static final String PARAM_USERID = "userid";
    private static final String PARAM_USERNAME = "username";
    private static final String PARAM_UID = "uid";
    
    /**
     * Blocks on network I/O until the whole reply has been read. A null map is allowed. A new
     * client is created for each call.
     */
    public static JSONObject doPost(Context context, String url, Map<String, String> KeysAndValues) throws Exception {
        List<NameValuePair> nameValuePairs = generateParameters(context, KeysAndValues);
        
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpResponse response = performPost(httpclient, url, nameValuePairs);
            return parseToJson(context, response);
        } finally {
            // The connection manager is shut down whether parsing succeeded or threw, which is why
            // the body is read into a String inside parseToJson before control returns here.
            httpclient.getConnectionManager().shutdown();
        }
    }
    
    private static JSONObject parseToJson(Context context, HttpResponse response) throws Exception {
        StatusLine statusLine = response.getStatusLine();
        // Any status other than 200, including other 2xx codes such as 204, fails with code 2
        // before the body is read.
        if(statusLine == null || statusLine.getStatusCode() != HttpStatus.SC_OK ) {
            throw new GeneralException(context, 2);
        }
        
        String result;
        try {
            // Reads the body as UTF-8 one line at a time and appends a newline to each line, so a
            // one-line body ends with a newline, which the JSON tokener skips as whitespace.
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            
            result = builder.toString();
            Log.d("Response from server", result);
            
        } catch (Exception e) {
            // Any read failure, including a null entity, becomes code 3 with the cause kept.
            throw new GeneralException(context, 3, e);
        }
        
        // An empty body gets its own code 5 instead of reaching the parser.
        if(StringUtil.isNullOrEmpty(result)) {
            throw new GeneralException(context, 5);
        }
        
        try {
            // Only a top-level JSON object is accepted; an array or a bare value throws and
            // becomes code 4.
            return new JSONObject(new JSONTokener(result));
        } catch (Exception e) {
            throw new GeneralException(context, 4, e);
        }
    }
    
    private static HttpResponse performPost(HttpClient httpclient, String url, List<NameValuePair> nameValuePairs) throws Exception {
        HttpPost httppost = new HttpPost(url);
        httppost.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        
        HttpParams httpParameters = new BasicHttpParams();
        // The connect and read timeouts are each 100000 ms, that is 100 seconds.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 100000);
        HttpConnectionParams.setSoTimeout(httpParameters, 100000);
        httppost.setParams(httpParameters);
        
        // Each pair is encoded as UTF-8 to match the charset declared in the Content-Type header.
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
        
        Log.d("URL to server", url);
        Log.d("Parameters to server", nameValuePairs.toString());
        
        return httpclient.execute(httppost);
    }
    
    /**
     * Defaults are added first, then every caller entry in the map's iteration order. A default is
     * skipped only when the caller's map has that exact key, so the caller's value wins and this
     * method never sends a key twice. For example, {"version":"2"} gives uid, username, userId,
     * userid and appName from the defaults, then version=2.
     */
    private static List<NameValuePair> generateParameters(Context context, Map<String, String> keysAndValues) throws Exception {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        
        // A null map is replaced with an empty one so that the containsKey checks and the final
        // loop work unchanged.
        if(keysAndValues == null) {
            keysAndValues = new HashMap<String, String>();
        }

        String email = UserDao.getUserEmail(context);
        String userId = UserDao.getUserId(context);
        
        if(!keysAndValues.containsKey(PARAM_UID)) {
            nameValuePairs.add(new BasicNameValuePair(PARAM_UID, email));
        }
        if(!keysAndValues.containsKey(PARAM_USERNAME)) {
            nameValuePairs.add(new BasicNameValuePair(PARAM_USERNAME, email));
        }
        if(!keysAndValues.containsKey(PARAM_USER_ID)) {
            nameValuePairs.add(new BasicNameValuePair(PARAM_USER_ID, userId));
        }
        if(!keysAndValues.containsKey(PARAM_USERID)) {
            nameValuePairs.add(new BasicNameValuePair(PARAM_USERID, userId));
        }
        if(!keysAndValues.containsKey("enterprise")) {
        }
        
        if(!keysAndValues.containsKey("appName")) {
            nameValuePairs.add(new BasicNameValuePair("appName", "Cobroke"));
        }
        
        if(!keysAndValues.containsKey("version")) {
            nameValuePairs.add(new BasicNameValuePair("version", PackageUtil.getAppVersionName(context)));
        }
        
        for(String key : keysAndValues.keySet()) {
            nameValuePairs.add(new BasicNameValuePair(key, keysAndValues.get(key)));
        }
        
        return nameValuePairs;
    }
    
    /**
     * Same as the four-argument form with closeWhenError set to true.
     */
    public static boolean checkResponse(Context context, JSONObject jsonResponse, String resultKey) throws Exception {
       return checkResponse(context, jsonResponse, resultKey, true);
    }
    
    /**
     * The dialog is built before any check, so it is created even when the reply passes and is
     * then never shown. The checks run in order: a null reply, then an error key in any letter
     * case, then the required result key. Only the first problem found is shown. A null or empty
     * resultKey skips the last check.
     */
    public static boolean checkResponse(Context context, JSONObject jsonResponse, String resultKey, boolean closeWhenError) throws Exception {
        boolean result = true;

        AlertDialog dialog;
        if(closeWhenError) {
            dialog = UIUtil.getAlertDialogAndClose(context, context.getString(R.string.error), null);
        } else {
            dialog = UIUtil.getAlertDialog(context, context.getString(R.string.error), null);
        }
        
        if (jsonResponse == null) {
            dialog.setMessage(context.getString(R.string.serverError));
            dialog.show();
            result = false;
        } else if (jsonResponse.has("error") || containIgnoreCaseKeys(jsonResponse, "error")) {
            // The case-insensitive search also finds keys such as ERROR, and the message is the
            // first matching value as text; for example, {"Error":"Bad login"} shows Bad login.
            String errorMsg = getValueByIgnoreCaseKeys(jsonResponse, "error");
            dialog.setMessage(errorMsg);
            dialog.show();
            result = false;
        } else if (StringUtil.isNullOrEmpty(resultKey)==false&&jsonResponse.has(resultKey) == false) {
            dialog.setMessage(context.getString(R.string.serverError));
            dialog.show();
            result = false;
        }
        return result;
    }
    

    /**
     * Unlike checkResponse, success here depends on the result field. ok passes; error shows the
     * error text, or a generic message when that text is empty; fatal shows the generic message.
     * Any other status value leaves the result true and shows no dialog. The dialog has no title.
     */
    public static boolean checkResponseSve(Context context, JSONObject jsonResponse, String resultKey, boolean closeWhenError) throws Exception {
        boolean result = true;

        AlertDialog dialog;
        if(closeWhenError) {
            dialog = UIUtil.getAlertDialogAndClose(context, null, null);
        } else {
            dialog = UIUtil.getAlertDialog(context, null, null);
        }
        
        if (jsonResponse == null) {
            dialog.setMessage(context.getString(R.string.serverError));
            dialog.show();
            result = false;
        } else if (StringUtil.isNullOrEmpty(resultKey)==false&&jsonResponse.has(resultKey) == false) {
            dialog.setMessage(context.getString(R.string.errorEncountered));
            dialog.show();
            result = false;
        } else {
            // This runs only after the resultKey check, but the reply must still contain result,
            // and error when the status is error, or getString throws a JSONException.
            String status = jsonResponse.getString("result");
            if(status.equalsIgnoreCase("ok")) {
                result = true;
            } else if(status.equalsIgnoreCase("error")) {
                String error = jsonResponse.getString("error");
                if(StringUtil.isNullOrEmpty(error)) {
                    error = context.getString(R.string.errorEncountered);
                }
                dialog.setMessage(error);
                dialog.show();
                result = false;
            } else if(status.equalsIgnoreCase("fatal")) {
                dialog.setMessage(context.getString(R.string.errorEncountered));
                dialog.show();
                result = false;
            }
        }
        return result;
    }
    
    /**
     * Scans every key in turn and compares it to findKey ignoring case, returning true at the
     * first match.
     */
    public static boolean containIgnoreCaseKeys(JSONObject jsonResponse, String findKey) {
        for (Iterator<String> iter = jsonResponse.keys(); iter.hasNext();) {
            String key = iter.next();
            if (findKey.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the value of the first key that equals findKey ignoring case, converted with
     * toString, so numbers and nested objects come back as their text; returns null when no key
     * matches.
     */
    public static String getValueByIgnoreCaseKeys(JSONObject jsonResponse, String findKey) throws Exception {
        for (Iterator<String> iter = jsonResponse.keys(); iter.hasNext();) {
            String key = iter.next();
            if (findKey.equalsIgnoreCase(key)) {
                return jsonResponse.get(key).toString();
            }
        }
        return null;
    }
}
