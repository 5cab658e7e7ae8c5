/*
 * Sends form-encoded POST requests and turns the reply body into a JSONObject; two helpers look up
 * keys in such a reply regardless of case. doPost runs three steps in order: the map becomes
 * name-value pairs, performPost sends them with UTF-8 encoding and 100-second timeouts, and
 * parseToJson reads the buffered body into one string and parses it. Every exception from these
 * steps propagates to the caller unchanged.
 */
package sg.com.evnefen.xvaluewidget.infra;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONHTTPPoster {
    /**
     * A key name offered to callers for error entries in a reply; nothing in this class reads it.
     */
    public final static String PARAM_ERROR = "error";

    public  static  JSONObject doPost(Context context, String url, Map<String, String> keysAndValues) throws ClientProtocolException, IOException, JSONException, PackageManager.NameNotFoundException {
        List<NameValuePair> nameValuePairs = generateParameters(context,keysAndValues);
        HttpResponse response = performPost(url, nameValuePairs);
        return parseToJson(response);
    }

    /**
     * Reads the body line by line as UTF-8 and rejoins the lines with newlines, which JSON treats
     * as whitespace; a body that is not one JSON object throws JSONException.
     */
    private static JSONObject parseToJson(HttpResponse response) throws UnsupportedEncodingException, IOException, JSONException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
        StringBuilder builder = new StringBuilder();
        for (String line = null; (line = reader.readLine()) != null;) {
            builder.append(line).append("\n");
        }
        return new JSONObject(new JSONTokener(builder.toString()));
    }

    private static HttpResponse performPost(String url, List<NameValuePair> nameValuePairs) throws UnsupportedEncodingException, IOException, ClientProtocolException {
        HttpPost httppost = new HttpPost(url);
        httppost.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 100000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 100000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        // Set parameters
        httppost.setParams(httpParameters);

        // Pairs are URL-encoded as UTF-8 to match the charset named in the header.
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(httppost);
            if (response.getEntity() != null) {
                // Copying the body into memory here keeps it readable after the finally block
                // shuts down the connection manager, which releases the underlying connection.
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
            return response;
        } finally {
            // A new client is built and shut down on every call, so no connection is reused
            // between posts.
            client.getConnectionManager().shutdown();
        }
    }

    private static List<NameValuePair> generateParameters(Context context, Map<String, String> keysAndValues) throws PackageManager.NameNotFoundException{
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // A null map posts no parameters rather than failing.
        if(keysAndValues == null){
            keysAndValues = new HashMap<String, String>();
        }

        // The order of the pairs follows the map's iteration order, which is unspecified for a
        // HashMap.
        for(String key: keysAndValues.keySet()) {
            nameValuePairs.add(new BasicNameValuePair(key, keysAndValues.get(key)));
        }

        return nameValuePairs;
    }


    /**
     * A linear scan over the reply's top-level keys; for example, the findKey error matches a key
     * named ERROR.
     */
    public static boolean containIgnoreCaseKeys(JSONObject jsonResponse,
                                                String findKey) {
        Iterator<String> iteratorKeys = jsonResponse.keys();

        while (iteratorKeys.hasNext()) {
            String key = iteratorKeys.next();
            if (findKey.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    public static String getValueByIgnoreCaseKeys(JSONObject jsonResponse,
                                                  String findKey) throws JSONException {
        Iterator<String> iteratorKeys = jsonResponse.keys();

        while (iteratorKeys.hasNext()) {
            String key = iteratorKeys.next();
            if (findKey.equalsIgnoreCase(key)) {
                // Returns the first case-insensitive match in key iteration order, converted with
                // toString, so numbers and nested objects come back as text; returns null when no
                // key matches.
                return jsonResponse.get(key).toString();
            }
        }
        return null;
    }
}
