package sg.eldaza.mobile.tasks;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * A plain HTTP GET of a JSON object from an outside service (link shortening, video details). The
 * callback gets the object on the main thread; a failed request is logged and the callback is not
 * called.
 */
public class SimpleHTTPRequest extends AsyncTask<Void, Void, JSONObject> {

	private static final String TAG = SimpleHTTPRequest.class.getSimpleName();

	private String url;
	private SimpleHTTPRequestTaskInterface callback;

	public SimpleHTTPRequest(String url, SimpleHTTPRequestTaskInterface callback) {
		this.url = url;
		this.callback = callback;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					body.append(line).append('\n');
				}
			} finally {
				reader.close();
			}
			return new JSONObject(body.toString());
		} catch (Exception e) {
			Log.w(TAG, "request failed: " + url, e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		if (json == null) {
			return;
		}
		try {
			callback.handleResponse(json);
		} catch (Exception e) {
			Log.w(TAG, "response not handled: " + url, e);
		}
	}

	public interface SimpleHTTPRequestTaskInterface {
		void handleResponse(JSONObject json) throws Exception;
	}
}
