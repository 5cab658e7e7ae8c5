/*
 * Shows the exclusive-details step of a CEA form: it fetches the form's sections and rows from the
 * server, turns each row into a view inside a scrolling container, and lets the user move on or
 * save. "Save and next" validates the rows and starts MyExclusivesAdditionalTermsActivity with
 * request code 88, while "save and close" posts the data dictionary directly and finishes. The
 * terms, estate agent, client and signature extras are read from the incoming intent, passed
 * forward, and refreshed when the next screen returns cancelled. On back press they are handed
 * back together with the current rows under "oldData". generateDataDictionary flattens every
 * accumulated row into one JSON map of key to value, which is what is sent on each save path.
 */
package sg.eldaza.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MyExclusivesCeaFormExclusiveDetailsAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.domain.CeaFormClientPO;
import sg.eldaza.mobile.domain.CeaFormEstateAgentPO;
import sg.eldaza.mobile.domain.CeaFormRowPO;
import sg.eldaza.mobile.domain.CeaFormSectionPO;
import sg.eldaza.mobile.domain.CeaFormTermPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyExclusivesDetailsActivity extends MyExclusivesCeaFormBaseActivity {

	// activity url parameters.
	protected static final String PARAM_DATA_DICTIONARY = "dataDictionary";
	protected static final String PARAM_FORM_ID = "formId";

	/**
	 * Keys of currency-formatted rows; generateDataDictionary matches them case-insensitively and
	 * turns their display text back into an integer string before sending.
	 */
	protected static String KEY_VALUE_LIST_PRICE = "listPrice";
	protected static String KEY_VALUE_PRICE = "price";
	protected static String KEY_VALUE_PRICE_COMMISSION = "priceCommission";
	protected static String KEY_VALUE_PRICE_RENEWAL_COMMISSION = "priceRenewalCommission";

	/**
	 * Action value sent by getFormDetails to request the sections and rows of this form.
	 */
	protected static String ACTION_AGENT_CONNECT_GET_CEA_FORM_Exclusive_Details_View_CONTROLLER = "getCeaFormExclusiveDetailsViewController";

	private ActionsLinearLayout actionBar;

	/**
	 * Rows returned earlier under "oldData"; when non-empty they replace the freshly fetched rows,
	 * so values the user already entered are kept.
	 */
	private ArrayList<CeaFormRowPO> backSerialList;

	/**
	 * Starts empty and is replaced by the whole deserialized list when the matching extra is
	 * present, rather than filled in.
	 */
	private ArrayList<CeaFormTermPO> additionalTermsList = new ArrayList<CeaFormTermPO>();

	private ArrayList<CeaFormTermPO> additionalAgencyTerms = new ArrayList<CeaFormTermPO>();
	private ArrayList<CeaFormClientPO> clientsInfoArrayList = new ArrayList<CeaFormClientPO>();
	private ArrayList<String> signaturesArrayList = new ArrayList<String>();

	private CeaFormEstateAgentPO estateAgentPo;

	/**
	 * Builds one view per row; its change listener re-binds the existing child views in place
	 * instead of adding new ones.
	 */
	private MyExclusivesCeaFormExclusiveDetailsAdapter ceaFormBaseAdapter;

	/**
	 * Holds one child view per adapter position, in the same order, and notifyChange relies on
	 * child i belonging to position i.
	 */
	private ViewGroup viewGroupRowContainer;


	private ScrollView scrollViewRows;

	
	@Override
	int getRootLayout() {
		System.out.println("MyExclusivesDetailsActivity");
		return R.layout.my_exclusives_residential_sale_layout;
	}

	@Override
	void getParametersFromIntent() {
		Intent i = getIntent();
		// formType
		formType = i.getStringExtra("formType");	
		// formId
		formId = i.getStringExtra("formId");
		// When present, these saved rows take effect only after the server response arrives in
		// getFormDetails.
		if (i.hasExtra("oldData")) {// for back button.
			// set data.
			backSerialList = (ArrayList<CeaFormRowPO>) i
					.getSerializableExtra("oldData");

		}
		if (getIntent().hasExtra("selfDefinedTerms")) {
			additionalTermsList = (ArrayList<CeaFormTermPO>) getIntent()
					.getSerializableExtra("selfDefinedTerms");
		}
		if (getIntent().hasExtra("AGENCY TERMS")) {
			additionalAgencyTerms = (ArrayList<CeaFormTermPO>) getIntent()
					.getSerializableExtra("AGENCY TERMS");
		}
		if (getIntent().hasExtra("estateAgentPo")) {
			estateAgentPo = getIntent().getParcelableExtra("estateAgentPo");
		}

		if (getIntent().hasExtra("clientInfoLisT")) {
			clientsInfoArrayList = (ArrayList<CeaFormClientPO>) getIntent()
					.getSerializableExtra("clientInfoLisT");
		}
		
		if (getIntent().hasExtra("signaturesList")) {
			signaturesArrayList = (ArrayList<String>) getIntent()
					.getSerializableExtra("signaturesList");
		}

	}

	@Override
	void setViews() {
		super.setViews();

		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
				onBackPressed();	
				}
				});

		titleTextView = (TextView) findViewById(R.id.textView_titleGlobal);
		setTitleText(titleTextView, formType);
		ceaFormBaseAdapter = new MyExclusivesCeaFormExclusiveDetailsAdapter(MyExclusivesDetailsActivity.this,
				new MyExclusivesCeaFormExclusiveDetailsAdapter.OnNotifyDataChangeListener() {
					@Override
					public void notifyChange() {
						// Guarded because this listener can fire before viewGroupRowContainer is
						// assigned further down in this method; passing the current child as
						// convertView updates it without rebuilding the layout.
						if (viewGroupRowContainer != null) {
							int adapterCount = ceaFormBaseAdapter.getCount();
							for (int i = 0; i < adapterCount; i++) {
								ceaFormBaseAdapter.getView(i, viewGroupRowContainer.getChildAt(i), null);
							}
						}
					}
				});
		ceaFormBaseAdapter.setEditTextRequestFocusMode(true);
		ceaFormBaseAdapter.setFormatCurrencyMode(true);

		ceaFormBaseListView = (ListView) findViewById(R.id.ListViewCEAFormDetails);
		// The list view stays hidden; rows are added directly to viewGroupRowContainer inside the
		// scroll view.
		ceaFormBaseListView.setVisibility(View.GONE);

		viewGroupRowContainer = (ViewGroup) findViewById(R.id.viewGroup_rowsContainer);

		viewGroupRowContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping empty space in the container takes focus away from whichever field
				// currently holds it.
				clearFocusOnAllFields(viewGroupRowContainer.getFocusedChild());

			}
		});
		
		scrollViewRows = (ScrollView) findViewById(R.id.scrollView_rows);
		scrollViewRows.setVisibility(View.VISIBLE);
		actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
		actionBar.setVisibility(View.VISIBLE);
		actionBar.addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.saveandnext),
				true, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Focus is cleared before validation runs; if validation fails, the user
						// gets an alert and stays on this screen.
						clearFocusOnAllFields(viewGroupRowContainer.getFocusedChild());
						if (validateAllRequiredFields()) {
							Intent i = new Intent(getApplicationContext(), MyExclusivesAdditionalTermsActivity.class);
							i.putExtra(PARAM_DATA_DICTIONARY, generateDataDictionary());
							i.putExtra("formType", formType);
							i.putExtra(PARAM_FORM_ID, formId);
							i.putExtra("selfDefinedTerms", additionalTermsList);
							i.putExtra("AGENCY TERMS", additionalAgencyTerms);
							i.putExtra("estateAgentInfo", estateAgentPo);
							i.putExtra("clientInfoLisT", clientsInfoArrayList);
							i.putExtra("signaturesList", signaturesArrayList);

							// Request code 88 is matched in onActivityResult to pick up the next
							// screen's outcome.
							startActivityForResult(i, 88);
						} else {
							// alert dialog.
							showFillAllRequiredFieldsAlertDialog();
						}
					}
				}));
		actionBar.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor));
		actionBar.drawActionBar();

		retrievePreviousActivityParam();

		startThreadToRetrieveFormDetails();
	
		saveButton = (ImageView) findViewById(R.id.imageView_save);
		// The save icon is only wired up when the layout contains it.
		if (saveButton != null) {
			saveButton.setVisibility(View.VISIBLE);
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("save click ***********************");
					// The dialog offers three choices: save and continue, which follows the same
					// path as the action bar button; save and close; or cancel.
					UIUtil.getAlertDialogBuilder(MyExclusivesDetailsActivity.this)
							.setTitle(R.string.srxCirclesPostEditListing_saveListing)
							.setMessage(R.string.srxCirclesPostEditListing_doYouWishToSave)
							.setPositiveButton(R.string.srxCirclesPostEditListing_saveAndContinue,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											clearFocusOnAllFields(viewGroupRowContainer.getFocusedChild());
											if (validateAllRequiredFields()) {
												Intent i = new Intent(getApplicationContext(),MyExclusivesAdditionalTermsActivity.class);
												i.putExtra(PARAM_DATA_DICTIONARY, generateDataDictionary());
												i.putExtra("formType", formType);
												i.putExtra(PARAM_FORM_ID, formId);
												i.putExtra("selfDefinedTerms",additionalTermsList);
												i.putExtra("AGENCY TERMS",additionalAgencyTerms);
												i.putExtra("estateAgentInfo",estateAgentPo);
												i.putExtra("clientInfoLisT",clientsInfoArrayList);
												i.putExtra("signaturesList",signaturesArrayList);

												startActivityForResult(i, 88);
											} else {
												// alert dialog.
												showFillAllRequiredFieldsAlertDialog();
											}
										}
									}).setNeutralButton(R.string.srxCirclesPostEditListing_saveAndClose,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													saveCEAFormData();

												}
											}).setNegativeButton(R.string.cancel, null)
									.create().show();
						
				
				}
			});
		}
	}
	
	

	/**
	 * If validation fails nothing is posted and no alert is shown; on any handled response the
	 * screen sets RESULT_OK and closes.
	 */
	private void saveCEAFormData() {
		if (validateAllRequiredFields()) {

			String url = PackageUtil.getBaseUrl(this)
					+ "/mobile/cobroke/postCobrokeListing2.cobroke";

			Map<String, String> parametersMap = new HashMap<String, String>();
			parametersMap.put("action",MyExclusivesAdditionalTermsActivity.ACTION_AGENT_CONNECT_GET_ADDITIONAL_TERMS);
			parametersMap.put(PARAM_DATA_DICTIONARY,generateDataDictionary());
			new SimpleRequestResponseTask(this, url, parametersMap, "agencyTerms",
					new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
						@Override
						public void handleResponse(JSONObject json)
								throws Exception {
							setResult(RESULT_OK);
							finish();
						}
					}).execute();
		}

	}
	

	@Override
	public void getFormDetails() {
	
			String url = PackageUtil.getBaseUrl(this)
					+ "/mobile/cobroke/postCobrokeListing2.cobroke";

			Map<String, String> parametersMap = new HashMap<String, String>();
			parametersMap.put("action",
					ACTION_AGENT_CONNECT_GET_CEA_FORM_Exclusive_Details_View_CONTROLLER);
			parametersMap.put(PARAM_FORM_ID, formId);
			parametersMap.put(PARAM_DATA_DICTIONARY, previousActivityParams);

			new SimpleRequestResponseTask(this, url, parametersMap, "dataArray",
					new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

						@Override
						public void handleResponse(JSONObject json)
								throws Exception {

							ArrayList<CeaFormRowPO> rowsAndTitlesPOList = new ArrayList<CeaFormRowPO>();
							
							formId = json.get(PARAM_FORM_ID).toString();

							// "dataArray" level is a JSONArray of sections.
							JSONArray retrievedDataArray = json
									.getJSONArray("dataArray");
							// for each section do getJSONObjectAndAdapted.
							for (int i = 0; i < retrievedDataArray.length(); i++) {
								// each section
								JSONObject ceaFormSectionJsonPO = retrievedDataArray
										.getJSONObject(i);

								ceaFormSectionPO = getJacksonObjMapper()
										.readValue(
												ceaFormSectionJsonPO.toString(),
												CeaFormSectionPO.class);

								ceaFormPerSectionRowPOList = ceaFormSectionPO
										.getRowArray();

								// put the row title also.(do in adaptSectionPoAsRowPo)
								
								rowsAndTitlesPOList = adaptSectionPoAsRowPo(ceaFormSectionPO);

								// Picker selections are copied from the raw JSON by index a, so
								// rowArray must list rows in the same order as getRowArray. Every
								// row needs a "pickerSelection" array, otherwise getJSONArray
								// throws.
								JSONArray rowArray = ceaFormSectionJsonPO.getJSONArray("rowArray");
								for (int a = 0; a < ceaFormPerSectionRowPOList.size(); a++) {
									JSONArray pickerSelectionArray = rowArray.getJSONObject(a).getJSONArray("pickerSelection");
									CeaFormRowPO rowPo = ceaFormPerSectionRowPOList.get(a);
									rowPo.setPickerSelection(convertJsonArrayToJavaArray(pickerSelectionArray));
									ceaFormPerSectionRowPOList.set(a, rowPo);
								}
								
								rowsAndTitlesPOList.addAll(ceaFormPerSectionRowPOList);

								ceaFormBaseAdapter
										.addRows(rowsAndTitlesPOList);

								// accumulate all row PO.
								ceaFormAllSectionsRowPOList
										.addAll(rowsAndTitlesPOList);
							}

							// The restored rows have the same layout as the fetched ones, so they
							// replace both the adapter contents and the accumulated list
							// wholesale.
							if (backSerialList != null
									&& backSerialList.size() > 0) {
								// the row POs are same as normally retrieved
								// (only the values may differ!!)

								rowsAndTitlesPOList.clear();
								rowsAndTitlesPOList.addAll(backSerialList);

								ceaFormBaseAdapter.clearRows();
								ceaFormBaseAdapter.addRows(rowsAndTitlesPOList);

								ceaFormAllSectionsRowPOList.clear();
								ceaFormAllSectionsRowPOList
										.addAll(rowsAndTitlesPOList);
							}

							// toggle the (Exclusive and non-Exclusive)
							// Renewal-Commission content. adapt the view
							ceaFormBaseAdapter.triggerRenewalCommissionRowsToggle();

							// generate rows.
							int adapterCount = ceaFormBaseAdapter.getCount();
							// Views are created once here, in adapter order, which is the
							// position-to-child mapping that notifyChange depends on.
							for (int i = 0; i < adapterCount; i++) {
								View item = ceaFormBaseAdapter.getView(i, null,
										null);

								viewGroupRowContainer.addView(item);
							}
						}
					}).execute();
	
	}

	/**
	 * generate data dictionary.
	 * 
	 * @return the data dictionary as a JSON string
	 */
	@Override
	protected String generateDataDictionary() {
		String jsonInStr = "";
		Map<String, String> dataDictionaryMap = new HashMap<String, String>();
		for (int k = 0; k < ceaFormAllSectionsRowPOList.size(); k++) {
			CeaFormRowPO rowPo = ceaFormAllSectionsRowPOList.get(k);
			String rowKeyVal = rowPo.getKeyValue();
			String rowValue = rowPo.getRowValue();
			Map<String, String> mapper = rowPo.getMapper();
			// [START] %% ->> convert back for currency format field %%
			if (KEY_VALUE_LIST_PRICE.equalsIgnoreCase(rowKeyVal)
					|| KEY_VALUE_PRICE.equalsIgnoreCase(rowKeyVal)
					|| KEY_VALUE_PRICE_COMMISSION.equalsIgnoreCase(rowKeyVal)
					|| KEY_VALUE_PRICE_RENEWAL_COMMISSION
							.equalsIgnoreCase(rowKeyVal)) {
				if (!StringUtil.isNullOrEmpty(rowValue)) {
					rowValue = CommonUtil
							.convertPriceStringToIntegerString(rowValue);
				}
			}
			// [END] %% ->> convert back for currency format field %%
			// key value mapping.
			if (mapper != null && mapper.size() > 0) {
				// Runs after the currency conversion, so a mapper on a price row is looked up with
				// the integer string.
				rowValue = mapper.get(rowValue);
			}
			// ---- add to data dictionary.
			if (!StringUtil.isNullOrEmpty(rowKeyVal)) {
				if (StringUtil.isNullOrEmpty(rowValue)) {
					rowValue = "";
				}
				dataDictionaryMap.put(rowKeyVal, rowValue);
			}
		}

		// add formType to data dictionary.
		dataDictionaryMap.put("formType", formType);
		dataDictionaryMap.put(PARAM_FORM_ID, formId);
		try {
			jsonInStr = getJacksonObjMapper().writeValueAsString(
					dataDictionaryMap);
			// Logs the full dictionary each time it is generated.
			Log.e("D datadictionary", jsonInStr);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jsonInStr;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 88 && resultCode == RESULT_CANCELED) {
			if (data != null) {
				// get the selfDefinedTerms...
				if (data.getExtras().containsKey("selfDefinedTerms")) {
					additionalTermsList = (ArrayList<CeaFormTermPO>) data
							.getSerializableExtra("selfDefinedTerms");
				}
				if (data.getExtras().containsKey("AGENCY TERMS")) {
					additionalAgencyTerms = (ArrayList<CeaFormTermPO>) data
							.getSerializableExtra("AGENCY TERMS");
				}
				if (data.hasExtra("estateAgentPo")) {
					estateAgentPo = data
							.getParcelableExtra("estateAgentPo");
				}

				if (data.hasExtra("clientInfoLisT")) {
					// The old list is emptied before the field is pointed at the returned list.
					clientsInfoArrayList.clear();
					clientsInfoArrayList = (ArrayList<CeaFormClientPO>) data
							.getSerializableExtra("clientInfoLisT");
				}

				if (data.hasExtra("signaturesList")) {
					signaturesArrayList.clear();
					signaturesArrayList = (ArrayList<String>) data
							.getSerializableExtra("signaturesList");
				}

			}

		} else if (requestCode == 88 && resultCode == RESULT_OK) {
			// submit successfully in AdditionalTermActivity...
			setResult(RESULT_OK);
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		// set intent data.
		// set data of currently views. (row po)
		Intent i = new Intent();
		i.putExtra("oldData", ceaFormAllSectionsRowPOList);
		i.putExtra("selfDefinedTerms", additionalTermsList);
		i.putExtra("AGENCY TERMS", additionalAgencyTerms);
		i.putExtra("estateAgentPo", estateAgentPo);
		i.putExtra("clientInfoLisT", clientsInfoArrayList);
		i.putExtra("signaturesList", signaturesArrayList);
		i.putExtra(PARAM_FORM_ID, formId);
		i.putExtra("formType", formType);
		setResult(RESULT_CANCELED, i);
		super.onBackPressed();
	}
	
}
