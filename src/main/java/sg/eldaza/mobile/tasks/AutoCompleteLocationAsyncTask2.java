/*
 * Fetches address suggestions for the text typed in an AutoCompleteTextView and shows them in its
 * drop-down. doInBackground posts the text to the search endpoint. It reads the response field
 * data as a JSON string mapping postal code to address and turns each pair into an AddressResult
 * in searchResult. onPostExecute wraps that list in a new adapter on the UI thread. searchResult
 * is written only in the background step and read only after it finishes.
 */
package sg.eldaza.mobile.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class AutoCompleteLocationAsyncTask2 extends AsyncTask<Void, Void, Void> {

	private AutoCompleteTextView keywordTextView;
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<AddressResult> adrAdapter;
	private String[] results;
	private Context context;
	
	/**
	 * Starts empty, so a failed request or an empty map leaves the drop-down with no entries.
	 */
	private List<AddressResult> searchResult = new ArrayList<AddressResult>();
	
	public AutoCompleteLocationAsyncTask2(Context context, AutoCompleteTextView keywordTextView, ArrayAdapter<AddressResult> adrAdapter) {
		this.context = context;
		this.keywordTextView = keywordTextView;
		this.adrAdapter = adrAdapter;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		try{
			
			// The adapter given to the constructor is replaced; exceptions raised while attaching
			// the new one are dropped without a message.
			adrAdapter = new ArrayAdapter<AddressResult>(context, R.layout.autocomplete_result_row_small_font, R.id.textView_row, searchResult);
	        keywordTextView.setAdapter(adrAdapter);
	        adrAdapter.notifyDataSetChanged();
			
		}catch(Exception e){
			
		}
		
	}
	
	@Override
	protected Void doInBackground(Void... args) {
			
		try{
			String keyword = keywordTextView.getText().toString();
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("query", keyword);
			JSONObject json = JSONHTTPPoster.doPost(context, PackageUtil.getBaseUrl(context) + "/common/sveMobile.agent?action=search", parameters);
			
            Type collectionType = new TypeToken<Map<String, String>>(){}.getType();
            // data holds a JSON string, not an object, so it is parsed a second time with Gson;
            // for example {"K1":"A1"} gives one AddressResult with postalCode K1 and address A1.
            Map<String,String> addressResult = new Gson().fromJson(json.getString("data"), collectionType);
            // The old list is cleared only when the new map has entries.
            if(!addressResult.isEmpty()) {
            	searchResult.clear();
            	List<String> addressList = new ArrayList<String>();
                for(String key: addressResult.keySet()) {
                    AddressResult result = new AddressResult();
                    result.postalCode = key;
                    result.address = addressResult.get(key);
                    searchResult.add(result);
                    addressList.add(addressResult.get(key));
                }
            }
		}catch(Exception e){
		}
		return null;
	}
	
	/** Address suggestion keyed by its postal code. */
    public class AddressResult {
        public String postalCode;
        public String address;
        @Override
        public String toString() {
            // ArrayAdapter shows each item's toString, so the drop-down lists addresses while the
            // postal code stays on the selected item for the code that reads it.
            return address;
        }
    }
}
