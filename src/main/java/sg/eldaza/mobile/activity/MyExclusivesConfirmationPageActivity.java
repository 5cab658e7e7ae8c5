/*
 * Confirmation screen that lists a CEA form's sections from JSON text passed in by the previous
 * screen, then submits the collected signatures. getParametersFromIntent stores the form id, type,
 * signature list and section JSON. setViews wires up the list, the back button and the Submit
 * action, then has getFormDetails parse that JSON into rows for the adapter. Submit opens a
 * confirmation dialog. Its positive button serializes the signatures and starts
 * submitSignaturesAsyncTask. That task posts them to the server and then opens either
 * SendAlertActivity or MainActivity, depending on the fields the response contains.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MyExclusivesCeaFormBaseAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.domain.CeaFormRowPO;
import sg.eldaza.mobile.domain.CeaFormSectionPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class MyExclusivesConfirmationPageActivity extends MyExclusivesCeaFormBaseActivity {

	/**
	 * Also used as the request parameter name that carries the signature JSON.
	 */
	public static final String PARAM_DATA_DICTIONARY = "dataDictionary";
	protected static final String PARAM_FORM_ID = "formId";
	protected static final String PARAM_FORM_TYPE = "formType";
	/**
	 * Sent as the action parameter by submitSignaturesAsyncTask.
	 */
	protected static String ACTION_AGENT_CONNECT_SUBMIT_SIGNATURES_FOR_CEA_FORM = "submitSignaturesForCeaForm";
	protected static String ACTION_AGENT_CONNECT_GET_CONFIRMATION_PAGE = "getCeaFormConfirmationPage";
	private	ArrayList<String> signaturesArrayList = new ArrayList<String>();
	private ActionsLinearLayout actionBar;
	private String dataArrayJsonString = "";
	
	@Override
	int getRootLayout() {
		return R.layout.my_exclusives_cea_form_confirmation_layout;
	}
	
	@Override
	void getParametersFromIntent() {
		formId = getIntent().getStringExtra(PARAM_FORM_ID);
		formType = getIntent().getStringExtra(PARAM_FORM_TYPE);
		// Each of these is null when the caller did not supply the extra, replacing the defaults.
		signaturesArrayList = getIntent().getStringArrayListExtra("signaturesList");		
		dataArrayJsonString = getIntent().getStringExtra("dataArray");
	}
	
	
	@Override
	void setViews(){
		
		// The parent creates ceaFormAllSectionsRowPOList, which getFormDetails appends to; the
		// list view and adapter it builds are then replaced by the layout's list and a new
		// adapter.
		super.setViews();
		
		ceaFormBaseListView = (ListView) findViewById(R.id.ListViewCEAFormDetails);
		ceaFormBaseListView.setSmoothScrollbarEnabled(false);
		ceaFormBaseAdapter = new MyExclusivesCeaFormBaseAdapter(this);
		ceaFormBaseListView.setAdapter(ceaFormBaseAdapter);
		
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				MyExclusivesConfirmationPageActivity.this.onBackPressed();
			}
		});

		actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
		actionBar.setVisibility(View.VISIBLE);
		// Submit does not send anything directly; it only opens the confirmation dialog.
		actionBar.addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.submit),
		true, new View.OnClickListener() {
			public void onClick(View v) {
				showConfirmationAlertBox(MyExclusivesConfirmationPageActivity.this);
			}
		}));
		actionBar.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor));
		actionBar.drawActionBar();
		
		// Runs after the adapter is attached, so added rows show at once; it relies on
		// dataArrayJsonString already holding the intent extra.
		startThreadToRetrieveFormDetails();//from parent activity
	}
	
	@Override
	public void getFormDetails() {
		
		
		try {
			
			// Empty or malformed text throws JSONException, caught at the end. Any later row error
			// is caught there too, which stops all remaining sections while keeping the ones
			// already added.
			JSONArray dataArrayFromServerJsonArray = new JSONArray(dataArrayJsonString);
			
			if (dataArrayFromServerJsonArray != null) {
				for (int i = 0; i < dataArrayFromServerJsonArray.length(); i++) {
					
					JSONObject ceaFormSectionJsonPO = dataArrayFromServerJsonArray.getJSONObject(i);

					try {
						// A section that Jackson cannot map is skipped, and the loop moves on to
						// the next one.
						ceaFormSectionPO = getJacksonObjMapper().readValue(ceaFormSectionJsonPO.toString(), CeaFormSectionPO.class);					
					} catch (IOException e) {
						e.printStackTrace();
						continue;
					}
					
					ceaFormPerSectionRowPOList = ceaFormSectionPO.getRowArray();
					ArrayList<CeaFormRowPO> rowsAndTitlesPOList = adaptSectionPoAsRowPo(ceaFormSectionPO);
					
					/*
					 * the picker selection list of each row is copied from the raw JSON
					 */
					
					JSONArray rowArray = ceaFormSectionJsonPO.getJSONArray("rowArray");
					
					// Rows are matched to rowArray by index, so the mapped rows and the raw JSON
					// must share order and rowArray must be at least as long; a row without
					// pickerSelection throws.
					for (int a = 0; a < ceaFormPerSectionRowPOList.size(); a++) {
						
						JSONObject eachRow = rowArray.getJSONObject(a);
						JSONArray pickerSelectionArray = eachRow.getJSONArray("pickerSelection");
						
						CeaFormRowPO rowPo =  ceaFormPerSectionRowPOList.get(a);
						rowPo.setPickerSelection(convertJsonArrayToJavaArray(pickerSelectionArray));
						
						ceaFormPerSectionRowPOList.set(a, rowPo);
					}
					
					// The title and subtitle come first, then the section's rows, so a section
					// with three rows adds five entries to both the adapter and
					// ceaFormAllSectionsRowPOList.
					rowsAndTitlesPOList.addAll(ceaFormPerSectionRowPOList);
					
					// add everything in one shot
					ceaFormBaseAdapter.addRows(rowsAndTitlesPOList);
					ceaFormAllSectionsRowPOList.addAll(rowsAndTitlesPOList);
					
					// The list is refreshed after every section, so it grows one section at a
					// time.
					ceaFormBaseAdapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * this method generates a JSON map of the signatures, keyed by their position in the list
	 */
	private String generateSignaturesParams(){
		
		String jsonInStr = "";
		
		Map<String, String> dataDictionaryMap = new HashMap<String, String>();
		
		// Keys are positions written as strings, so signatures sigA and sigB give
		// {"0":"sigA","1":"sigB"}. The order lives in the keys because a HashMap keeps none.
		int order = 0;
		Iterator<String> iterator = signaturesArrayList.iterator();
	
		try{		
			while (iterator.hasNext()) { 
			
				dataDictionaryMap.put(Integer.toString(order), iterator.next());
		
				order++;
				
			}		
			// On a serialization error the exception is printed and an empty string is returned,
			// which is then what gets posted.
			jsonInStr = getJacksonObjMapper().writeValueAsString(dataDictionaryMap);
		
		} catch (JsonGenerationException e) {
			e.printStackTrace();
			
		} catch (JsonMappingException e) {
			e.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();
			
		}	
		return jsonInStr;
	}
	
	public void showConfirmationAlertBox(Context ctx) {

		AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(this);
		confirmationDialogBuilder.setMessage(getString(R.string.myExclusive_confirmSubmit));
		confirmationDialogBuilder.setCancelable(false);
		// Cancel has no listener, so it only closes the dialog.
		confirmationDialogBuilder.setNegativeButton(R.string.cancel,null);

		confirmationDialogBuilder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,int id) {
				// Signatures are serialized when the user confirms, then posted off the main
				// thread; ctx must be this activity, because onPostExecute casts it back.
				new submitSignaturesAsyncTask(ctx).execute(generateSignaturesParams());
			}
		}
				);

		confirmationDialogBuilder.create().show();
	}
	
	private class submitSignaturesAsyncTask extends AsyncTask<String, Void, HashMap<String, String>> {

		Context ctx;
		String signatureJsonString;
		ProgressDialog progressDialog;
		
		public submitSignaturesAsyncTask(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		protected void onPreExecute() {
			// Shown on the main thread before the request, and dismissed in onPostExecute whatever
			// the outcome.
			progressDialog = new ProgressDialog(ctx);
			progressDialog.setTitle("Please wait...");
			progressDialog.setMessage("Processing submission ...");
			progressDialog.setIndeterminate(false);
			progressDialog.show();
		}

		@Override
		protected HashMap<String, String> doInBackground(String... signatureJsonString) {
			this.signatureJsonString = signatureJsonString[0];
			JSONObject finalResult;
			HashMap<String, String> results = new HashMap<String, String>();
			
			try {
				// Posts the action, the form id and the signature JSON. Any exception in this
				// block, including a null result from doPost reaching getString, is reported only
				// as a streetsineErrorMsg entry.
				String url = PackageUtil.getBaseUrl(ctx)
				+ "/mobile/cobroke/postCobrokeListing2.cobroke";
				Map<String, String> parametersMap = new HashMap<String, String>();
				parametersMap.put("action", ACTION_AGENT_CONNECT_SUBMIT_SIGNATURES_FOR_CEA_FORM);
				parametersMap.put("formId", MyExclusivesConfirmationPageActivity.this.formId);
				parametersMap.put(PARAM_DATA_DICTIONARY, this.signatureJsonString);
				finalResult = JSONHTTPPoster.doPost(ctx, url, parametersMap);
				
				String errorMsg = "";
				
				boolean hasError = false;
				
				// A response with an Error entry is returned with only that message; when the key
				// is absent, getString throws and hasError stays false.
				try {
					errorMsg = finalResult.getString("Error");
					hasError = true;
				} catch (JSONException ex) { }
				
				if (hasError) {
					results.put("serverErrorMsg", errorMsg);
					return results;
				}
				
			} catch (Exception ex) {
				results.put("streetsineErrorMsg", "");
				return results;
			}
			
			// Each optional field is read on its own, so a missing field is simply left out of the
			// map without affecting the others.
			try {
				String successMsg = finalResult.getString("Success");
				results.put("Success", successMsg);
			} catch (Exception e) {}
			
			try {
				String numAgentsNotified = finalResult.getString("numAgentsNotified");
				results.put("numAgentsNotified", numAgentsNotified);
			} catch (Exception e) {}

			try {
				String notificationMsg = finalResult.getString("notificationMsg");
				results.put("notificationMsg", notificationMsg);
			} catch (Exception e) {}

			try {
				String exclusiveListingId = finalResult.getString("exclusiveListingId");
				results.put("exclusiveListingId", exclusiveListingId);
			} catch (Exception e) {}
			
			return results;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> results) {
			
			// The keys set by doInBackground decide the outcome: a transport failure is checked
			// first, then a server error, then the success routing.
			String serverErrorMsg = results.get("serverErrorMsg");  
			String streetsineErrorMsg = results.get("streetsineErrorMsg");
			String successMsg = results.get("Success");
			String numAgentsNotified = results.get("numAgentsNotified");
			String notificationMsg = results.get("notificationMsg");
			String exclusiveListingId = results.get("exclusiveListingId");
			
			// Dismissed before any alert or new screen appears.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			// the request failed; the error entry is present even though its value is empty
			if (streetsineErrorMsg != null) {
				((MyExclusivesConfirmationPageActivity) ctx).showAlertDialog(
						ctx.getString(R.string.app_name), ctx.getString(R.string.errorEncountered));
			} else if (!StringUtil.isNullOrEmpty(serverErrorMsg)) {
				((MyExclusivesConfirmationPageActivity) ctx).showAlertDialog(
						ctx.getString(R.string.app_name), serverErrorMsg);
			} else {
				
				// SendAlertActivity opens only when all three notification fields are non-empty;
				// its Success extra carries notificationMsg, not the response's Success field.
				if(!StringUtil.isNullOrEmpty(numAgentsNotified) && !StringUtil.isNullOrEmpty(notificationMsg) && !StringUtil.isNullOrEmpty(exclusiveListingId)){
					
					Intent i = new Intent(getApplicationContext(),SendAlertActivity.class);
					i.putExtra("Success", notificationMsg);
					i.putExtra("exclusiveListingId", exclusiveListingId);
					i.putExtra("numAgentsNotified", numAgentsNotified);
					startActivity(i);
					
				}else{// no notification details returned: go back to the main screen
					
					// Reached on a response without an error that lacks any of those three fields;
					// successMsg is null when the server sent no Success field.
					Intent i = new Intent(getApplicationContext(),MainActivity.class);
					i.putExtra("exclusiveSuccessMsg", successMsg);
					startActivity(i);
				}
			}
		}
	}
	
}
