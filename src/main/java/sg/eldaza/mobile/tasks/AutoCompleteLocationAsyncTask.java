/*
 * Fetches location suggestions for the text typed in an AutoCompleteTextView and shows them as its
 * drop-down list. doInBackground posts the text as the query parameter and fills results from the
 * suggestions array of the response. onPostExecute then builds a new adapter from that array on
 * the UI thread and attaches it to the view.
 */
package sg.eldaza.mobile.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class AutoCompleteLocationAsyncTask extends AsyncTask<Void, Void, Void> {

	private AutoCompleteTextView keywordTextView;
	private ArrayAdapter<String> adapter;
	private String[] results;
	private Context context;
	
	public AutoCompleteLocationAsyncTask(Context context, AutoCompleteTextView keywordTextView, ArrayAdapter<String> adapter) {
		this.context = context;
		this.keywordTextView = keywordTextView;
		this.adapter = adapter;
	}

	/**
	 * The adapter passed to the constructor is replaced, not updated. If the request failed,
	 * results is still null, and any exception from building the adapter is dropped without a
	 * message.
	 */
	@Override
	protected void onPostExecute(Void result)
	{
		try{
			
			adapter = new ArrayAdapter<String>(context, R.layout.autocomplete_result_row_small_font, R.id.textView_row, results);
			keywordTextView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
		}catch(Exception e){
			
		}
		
	}
	
	@Override
	protected Void doInBackground(Void... args) {
			
		try{
			String keyword = keywordTextView.getText().toString();
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("query", keyword);
			JSONObject json = JSONHTTPPoster.doPost(context, PackageUtil.getBaseUrl(context) + "/common/autolocation.suggestions", 
														parameters);
			
			// Sized to the array length, so results holds exactly the returned strings in server
			// order.
			JSONArray suggestions = json.getJSONArray("suggestions");
			results = new String[suggestions.length()];
			for(int i = 0; i< suggestions.length(); i++){
				results[i] = suggestions.getString(i);
			}
		}catch(Exception e){
		}
		return null;
	}
}
