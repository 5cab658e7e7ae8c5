/*
 * Reacts to user input on CEA agreement form rows held by the base adapter, changing which rows
 * are shown, which are required and what they hold. The tenanted toggle shows and requires the
 * tenanted amount row. Choosing a property subtype picks the built-size title and which tenure,
 * land, floor, unit and storey rows appear, then fetches that subtype's models from the server in
 * the background and fills the model picker with them. A postal code that loses focus starts an
 * address lookup once per new code. Valuation and tenanted amount are shown as currency when not
 * focused and as a plain number while being edited. Each notifyDataSetChanged also tells the
 * callback about 50 ms later.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.MyExclusivesAgreementActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.CeaFormRowPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

/**
 * Adapter for the CEA agreement form.
 */
public class MyExclusivesCeaFormAgreementAdapter extends MyExclusivesCeaFormBaseAdapter {

	/**
	 * Row key values, compared without regard to case against the tags of the row views.
	 */
	private static String KEY_VALUE_TENANTED = "tenanted";
	private static String KEY_VALUE_VALUATION = "valuation";
	private static String KEY_VALUE_TENANTED_AMOUNT = "tenantedAmount";
	private static String KEY_VAL_POSTAL_CODE = "postalCode";
	private static String KEY_VAL_ADDRESS = "address";
	private static String KEY_VAL_BLOCK_NO = "blockNo";
	private static String KEY_VALUE_BUILT_MIN = "builtMin";
	private static String KEY_VALUE_LAND_MIN = "landMin";
	private static String KEY_VALUE_TENURE = "tenure";
	private static String KEY_VALUE_NUM_OF_STOREY = "numOfStorey";
	private static String KEY_VALUE_MODEL = "model";
	private static String KEY_VAL_CD_RESEARCH_SUBTYPE = "cdResearchSubtype";
	private static String KEY_VALUE_FLOOR = "floor";
	private static String KEY_VALUE_UNIT = "unit";
	private static String ACTION_AGENT_CONNECT_GET_MODELS ="getModels";
	private static final String PARAM_CD_RESEARCH_SUBTYPE = "cdResearchSubtype";
	/**
	 * Subtype groups. Group 1 gets a square-metre title with floor and unit rows. Group 2 gets
	 * square feet with tenure, floor and unit. Any other subtype, including an empty one, gets the
	 * landed layout with tenure, land size and storey count.
	 */
	ArrayList<String> propertyType1 = new ArrayList<String>(Arrays.asList("HDB 3 Rooms", "HDB 4 Rooms", "HDB 5 Rooms", "HDB Executive", "Multi-Generation"));
	ArrayList<String> propertyType2 = new ArrayList<String>(Arrays.asList("Apartment", "Condominium"));
	ArrayList<String> propertyType3 = new ArrayList<String>(Arrays.asList("Terrace House", "Semi-Detached House", "Detached House"));
	/**
	 * Starts empty, so the first non-empty postal code always triggers a lookup.
	 */
	private String lastRetrievedPostalCode = "";

	private Context context;
	public static interface OnNotifyDataChangeListener {
		public abstract void notifyChange();
	}

	private OnNotifyDataChangeListener callback;
	
	/**
	 * The callback is called on every notifyDataSetChanged, so it must not be null.
	 */
	public MyExclusivesCeaFormAgreementAdapter(Context context, OnNotifyDataChangeListener callback) {
		super(context);
		this.context = context;
		this.callback = callback;
		spinnerLastSelectedItemMapping = new HashMap<String, String>();
	}

	@Override
	protected void customiseToggleButtonOnClick(ToggleButton toggleButtonView) {
		// The tag holds the row key. Only the tenanted toggle changes rows; any other toggle just
		// causes a refresh.
		String toggleButtonId = toggleButtonView.getTag().toString();		
		if (toggleButtonView.isChecked()) {		
			if (toggleButtonId.equalsIgnoreCase(KEY_VALUE_TENANTED)) {
				setRowIsRequired(KEY_VALUE_TENANTED_AMOUNT, true);
				toggleHiddenRow(KEY_VALUE_TENANTED_AMOUNT, true);
			} 
		} else {		
			if (toggleButtonId.equalsIgnoreCase(KEY_VALUE_TENANTED)) {
				setRowIsRequired(KEY_VALUE_TENANTED_AMOUNT, false);
				toggleHiddenRow(KEY_VALUE_TENANTED_AMOUNT, false);
			} 
		}
		notifyDataSetChanged();
	}

	@Override
	protected void handleEditTextOnFocus(EditText editText, boolean hasFocus) {
		String textVal = editText.getText().toString().trim();
		String editTextId = editText.getTag().toString();
		if (!hasFocus) { 
			if (editTextId.equalsIgnoreCase(KEY_VAL_POSTAL_CODE)) {
				if (textVal.length() > 0) {
					// Leaving the field twice with 123456 starts only one lookup. The code is
					// recorded before the task runs, so a failed lookup is not repeated until a
					// different code is entered in between.
					if (!lastRetrievedPostalCode.equalsIgnoreCase(textVal)) {
						lastRetrievedPostalCode = textVal;
						//retrieve address with postalCode
						new retrievePostalCodeAsyncTask().execute(
								textVal, KEY_VAL_POSTAL_CODE, KEY_VAL_ADDRESS, KEY_VAL_BLOCK_NO);
					}
				}
			} else {
				// Postal code is not stored here; every other field stores its trimmed text in its
				// row.
				setRowValueWithDelayedAdapterNotify(editTextId, textVal);		
				updateEdittextDisplayOnLoseFocus(editText);
			}
			if(editTextId.equalsIgnoreCase(KEY_VALUE_VALUATION) || 
					editTextId.equalsIgnoreCase(KEY_VALUE_TENANTED_AMOUNT)
					) {
				// For example, "1500000" parses to 1500000.0 and is shown as
				// CommonUtil.formatToCurrency formats it. Text that does not parse is stored and
				// shown as typed.
				if (!StringUtil.isNullOrEmpty(textVal)) {
					//need to format data to currency
					try {
						Double price = Double.parseDouble(textVal);
						String currency = CommonUtil.formatToCurrency(price);
						textVal = currency;
					} catch (NumberFormatException e) {
						//do nothing
					}
					setRowValueWithDelayedAdapterNotify(editTextId, textVal);
					editText.setText(textVal);
				} 
			}
		} else {
			// Records which field holds focus in the inherited editTextWithFocus.
			editTextWithFocus = editTextId;
			if(editTextId.equalsIgnoreCase(KEY_VALUE_VALUATION) || 
					editTextId.equalsIgnoreCase(KEY_VALUE_TENANTED_AMOUNT)
					) {
				if (!StringUtil.isNullOrEmpty(textVal)) {
					//need to convert this back to number
					textVal = CommonUtil.convertPriceStringToIntegerString(textVal);
				}               

				setRowValueWithDelayedAdapterNotify(editTextId, textVal);
				editText.setText(textVal);
				editText.setSelection(textVal.length());
				updateEdittextDisplayOnLoseFocus(editText);
			}
		}
	}

	protected void updateSpinner(String spinnerToPopulate, List<String> spinnerItems) {
		HashMap<String,String> spinnerItemsMapToPopulate = new HashMap<String, String>();

		spinnerItemsMapToPopulate = convertModelListToModelMap(spinnerItems);

		//update Picker Selection
		for (int k=0; k< rows.size(); k++) {  
			// Only the first matching spinner row (ROW_TYPE_GENERIC_PICKER) is updated. Its choices
			// are replaced and its value cleared, so a model from the previous subtype does not
			// remain selected.
			if (rows.get(k).getKeyValue().equalsIgnoreCase(spinnerToPopulate)) {
				// Only the first row that matches and is a generic picker is changed. Its choices
				// are replaced and its value cleared, so a model from the previous subtype does
				// not stay selected.
				if (rows.get(k).getRowType() == CeaFormRowPO.ROW_TYPE_GENERIC_PICKER) {
					rows.get(k).setPickerSelection(spinnerItems);
					rows.get(k).setRowValue("");
					break;
				}				
			}    		
		} 

	}

	/**
	 * Maps each model to its index as a string. For example, ["A","B"] gives {"A":"0","B":"1"}. A
	 * duplicate name keeps its later index.
	 */
	protected HashMap<String, String> convertModelListToModelMap(List<String> modelList){
		HashMap<String,String> resultsMap = new HashMap<String, String>();
		int modelKey = 0;
		for (String model : modelList) {
			resultsMap.put(model, Integer.toString(modelKey));
			modelKey++;
		}

		return resultsMap;
	}

	@Override
	protected void customiseSpinnerOnClick(View v, String cdResearchSubType) {
		String rowKeyVal = v.getTag().toString();
		// Only clicks on the subtype picker change the form layout.
		if (rowKeyVal.equalsIgnoreCase(KEY_VAL_CD_RESEARCH_SUBTYPE)) {  					 
			if (propertyType1.contains(cdResearchSubType)) {
				setRowTitle(KEY_VALUE_BUILT_MIN,context.getString(R.string.myExclusive_builtinsqm));
				setRowIsRequired(KEY_VALUE_TENURE, false);
				toggleHiddenRow(KEY_VALUE_TENURE, false);
				setRowIsRequired(KEY_VALUE_LAND_MIN, false);
				toggleHiddenRow(KEY_VALUE_LAND_MIN, false);
				setRowIsRequired(KEY_VALUE_FLOOR, true);
				toggleHiddenRow(KEY_VALUE_FLOOR, true);
				setRowIsRequired(KEY_VALUE_UNIT, true);
				toggleHiddenRow(KEY_VALUE_UNIT, true);
				setRowIsRequired(KEY_VALUE_NUM_OF_STOREY, false);
				toggleHiddenRow(KEY_VALUE_NUM_OF_STOREY, false);
			} else if (propertyType2.contains(cdResearchSubType)) {
				setRowTitle(KEY_VALUE_BUILT_MIN,context.getString(R.string.myExclusive_builtinsqft));
				setRowIsRequired(KEY_VALUE_TENURE, true);
				toggleHiddenRow(KEY_VALUE_TENURE, true);
				setRowIsRequired(KEY_VALUE_LAND_MIN, false);
				toggleHiddenRow(KEY_VALUE_LAND_MIN, false);
				setRowIsRequired(KEY_VALUE_FLOOR, true);
				toggleHiddenRow(KEY_VALUE_FLOOR, true);
				setRowIsRequired(KEY_VALUE_UNIT, true);
				toggleHiddenRow(KEY_VALUE_UNIT, true);
				setRowIsRequired(KEY_VALUE_NUM_OF_STOREY, false);
				toggleHiddenRow(KEY_VALUE_NUM_OF_STOREY, false);
			} else {
				setRowTitle(KEY_VALUE_BUILT_MIN,context.getString(R.string.myExclusive_builtinsqft));
				setRowIsRequired(KEY_VALUE_TENURE, true);
				toggleHiddenRow(KEY_VALUE_TENURE, true);
				setRowIsRequired(KEY_VALUE_LAND_MIN, true);
				toggleHiddenRow(KEY_VALUE_LAND_MIN, true);
				setRowIsRequired(KEY_VALUE_FLOOR, false);
				toggleHiddenRow(KEY_VALUE_FLOOR, false);
				setRowIsRequired(KEY_VALUE_UNIT, false);
				toggleHiddenRow(KEY_VALUE_UNIT, false);
				setRowIsRequired(KEY_VALUE_NUM_OF_STOREY, true);
				toggleHiddenRow(KEY_VALUE_NUM_OF_STOREY, true);				
			}

			// 	Populate the models associated with the subtype
			if (!StringUtil.isNullOrEmpty(cdResearchSubType))	{	
				// The value sent to the server is what the row's mapper holds for the chosen
				// label, not the label itself.
				Map<String,String> modelMapper = getMapperFrRow(rowKeyVal);
				String cdResearchSubTypeMappedValue = modelMapper.get(cdResearchSubType);
				new retrieveModelAsyncTask().execute(cdResearchSubTypeMappedValue);
			}
		}
	}

	@Override
	protected String formatToPriceString(String editTextId, String textVal) {
		// Only the two price fields are formatted. Other ids, and text that does not parse, are
		// returned unchanged.
		if (editTextId.equalsIgnoreCase(KEY_VALUE_TENANTED_AMOUNT) ||
				editTextId.equalsIgnoreCase(KEY_VALUE_VALUATION)) {				
			if (!StringUtil.isNullOrEmpty(textVal)) {	
				//need to format data to currency
				try {
					Double price = Double.parseDouble(textVal);
					String currency = CommonUtil.formatToCurrency(price);
					textVal = currency;
				} catch (NumberFormatException e) {
					//do nothing
				}
			} 
		}
		return textVal;
	}
	
	@Override
    public void notifyDataSetChanged(){
                super.notifyDataSetChanged(); // this will call the adapters implementation
                // The Handler binds to the Looper of the calling thread, so the callback runs
                // there about 50 ms after the base refresh. Calling from a thread without a Looper
                // throws.
                new Handler().postDelayed(new Runnable() {
                        public void run() {
                                callback.notifyChange();
                        }
                }, 50);
    }
	/**
	 * Fetches the model names for one subtype off the UI thread and puts them into the model
	 * picker when it finishes.
	 */
	private class retrieveModelAsyncTask extends AsyncTask<String, Void, HashMap<String,Object>>{		

		@Override
		protected HashMap<String, Object> doInBackground(String...cdResearchSubTypes) {
			String cdResearchSubType = cdResearchSubTypes[0];
			HashMap<String, Object> results = new HashMap<String, Object>();
			HashMap<String, String> parametersMap = new HashMap<String, String>();
			parametersMap.put("action", ACTION_AGENT_CONNECT_GET_MODELS);
			parametersMap.put(PARAM_CD_RESEARCH_SUBTYPE, cdResearchSubType);
			// Posts action=getModels with the subtype code to the cobroke endpoint under the
			// package's base URL.
			String url = PackageUtil.getBaseUrl(context)+"/mobile/cobroke/postCobrokeListing2.cobroke";
			ObjectMapper mapper = new ObjectMapper();
			JSONObject finalResult;
			String errorMsg = "";
			ArrayList<String> retrieveModelList = new ArrayList<String>(); 


			try { 
				finalResult = JSONHTTPPoster.doPost(context, url, parametersMap);
				

				boolean hasError = false;
				// The server signals failure with an "Error" key. getString throws JSONException
				// when that key is absent, so absence means success.
				try {
					errorMsg = finalResult.getString("Error");
					hasError = true;
				} catch (JSONException e) {
					//do nothing			        	 			        	 
				}			   


				if (!hasError) {

					JSONArray listOfModelsArray =(JSONArray) finalResult.get("models");
					mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					// Jackson turns the "models" JSON array into a plain ArrayList of model names.
					retrieveModelList = mapper.readValue(listOfModelsArray.toString(), ArrayList.class);
					results.put("models", retrieveModelList);
				
				} else { 
					results.put("serverErrorMsg", errorMsg);
				}
			} catch (Exception e) {
				// Any exception, such as a network, parse or cast failure, gives the generic error
				// message instead of the server's.
				results.put("streetsineErrorMsg", context.getString(R.string.errorEncountered));
				Log.e("BACKGROUND_PROC", String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return results;
		}

		@Override 
		protected void onPostExecute(HashMap<String, Object> results) {
			// Runs on the UI thread. The picker is updated only when neither error is present. A
			// client-side error takes priority over a server message, and either alert needs the
			// context to be a MyExclusivesAgreementActivity.
			String serverErrorMsg = results.get("serverErrorMsg") == null ? null : results.get("serverErrorMsg").toString();
			String streetsineErrorMsg = results.get("streetsineErrorMsg") == null ? null : results.get("streetsineErrorMsg").toString();
			ArrayList<String> retrieveModelList = (ArrayList<String>)results.get("models");
			if (StringUtil.isNullOrEmpty(serverErrorMsg) && StringUtil.isNullOrEmpty(streetsineErrorMsg)) {
				updateSpinner(KEY_VALUE_MODEL, retrieveModelList);
				notifyDataSetChanged();		
			} else {
				if (!StringUtil.isNullOrEmpty(streetsineErrorMsg)) {
					((MyExclusivesAgreementActivity) context).showAlertDialog(
							context.getString(R.string.app_name), context.getString(R.string.errorEncountered));
				} else if (!StringUtil.isNullOrEmpty(serverErrorMsg)) {
					((MyExclusivesAgreementActivity) context).showAlertDialog(
							context.getString(R.string.app_name), serverErrorMsg);
				}
			}	
		}

	}


}
