/*
 * Shows an exclusive-agreement form built from server-supplied sections, and lets an agent go on
 * to a details screen or, for drafts, save or delete it. getParametersFromIntent reads the extras,
 * and setViews wires the title, buttons and adapter. setViews then either renews the listing first
 * or goes straight to loading form details. getFormDetails turns each JSON section into rows,
 * which are shared by the adapter and ceaFormAllSectionsRowPOList and inflated one view per row
 * into a scroll container. generateDataDictionary flattens those rows into the JSON string that
 * every outgoing path sends, and extras returned by the details screen are kept in fields and
 * resent on the next launch.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MyExclusivesCeaFormAgreementAdapter;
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
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Fields such as formType, formId, ceaFormBaseAdapter and ceaFormAllSectionsRowPOList are assigned
 * here but not declared, so they come from the base activity.
 */
public class MyExclusivesAgreementActivity extends MyExclusivesCeaFormBaseActivity {

	
	/**
	 * Intent extra that selects the mode; only the value "draft" changes behaviour, adding the
	 * save button and the delete action.
	 */
	public static final String KEY_FROM = "fromType";
	public static final String FROM_NEW = "new";
	public static final String FROM_DRAFT = "draft";
	
    private ActionsLinearLayout actionBar;
    /**
     * Only the exact value "YES" triggers the renewal request before the form loads.
     */
    private String renew;
   	/**
   	 * Sent to the server as listingPropertyId when renewing.
   	 */
   	private String listingID;
   	private String fromType;
	
	/**
	 * Request code for the details screen; onActivityResult only reacts to results carrying it.
	 */
	private final static int  EXCLUSIVE_FORM_DETAIL_KEY=5;
	/**
	 * Self-defined terms that travel to the details screen and come back from it, so they persist
	 * across repeated launches.
	 */
	private ArrayList<CeaFormTermPO> additionalTermsList=new ArrayList<CeaFormTermPO>();
	
	//AGENCY Details
	private ArrayList<CeaFormTermPO> additionalAgencyTerms=new ArrayList<CeaFormTermPO>();
	
	protected static final String ACTION_AGENT_CONNECT_GET_CEA_FORM_VIEW_CONTROLLER = "getCeaFormViewController";
	
	protected static final String PARAM_FORM_TYPE = "formType";
	protected static final String PARAM_FORM_ID = "formId";
	protected static final String PARAM_APP_NAME = "appName";
	protected static final String PARAM_MOBILE_TYPE = "mobileType";
	
	protected static final String KEY_VALUE_MODEL = "model";
	protected static final String KEY_VALUE_TENANTED_AMOUNT = "tenantedAmount";
	protected static final String KEY_VALUE_VALUATION = "valuation";
	
	/**
	 * Rows handed back by the details screen as "oldData" and sent again as "oldData" on the next
	 * launch; setViews starts it empty.
	 */
	protected ArrayList<CeaFormRowPO> oldceaFormAllSectionsRowPOList;

	private ScrollView scrollViewRows;
	private ViewGroup viewGroupRowContainer;
	private CeaFormEstateAgentPO estateAgentPo;
	/**
	 * Replaced, not merged, when the details screen returns a client list.
	 */
	private ArrayList<CeaFormClientPO> clientsInfoArrayList=new ArrayList<CeaFormClientPO>();
	private ArrayList<String> signaturesArrayList=new ArrayList<String>();
	@Override
	int getRootLayout() {
		return R.layout.my_exclusives_residential_sale_layout;
	}
	@Override
	void getParametersFromIntent() {
		formType = (getIntent().getStringExtra("formType"));
		formId = (getIntent().getStringExtra("formId"));
		renew = (getIntent().getStringExtra("renew"));
		listingID = (getIntent().getStringExtra("listingID"));
		if(getIntent().hasExtra(KEY_FROM)){
			fromType = (getIntent().getStringExtra(KEY_FROM));
		}
		// A missing or empty extra becomes "", so the equals checks in setViews cannot hit a null
		// fromType.
		if(StringUtil.isNullOrEmpty(fromType)) {
			fromType ="";
		}
		System.out.println("fromType "+fromType);
	}
	@Override
	void setViews() {
		
		super.setViews();
		oldceaFormAllSectionsRowPOList=new ArrayList<CeaFormRowPO>();
		titleTextView = (TextView) this.findViewById(R.id.textView_titleGlobal);
		setTitleText(titleTextView, this.formType);
		
		 View.OnClickListener backImageViewOnClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
						onBackPressed();
				}
			};
		
			ImageView backImageView = (ImageView) this.findViewById(R.id.imageView_back);
			backImageView.setOnClickListener(backImageViewOnClickListener);
			
			saveButton = (ImageView) findViewById(R.id.imageView_save);
			// Only drafts show the save button, which offers save-and-continue (the same path as
			// Save and next) or save-and-close.
			if(fromType.equals("draft")) {
				if(saveButton != null) {
					saveButton.setVisibility(View.VISIBLE);
					saveButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							System.out.println("save click ***********************");
							UIUtil.getAlertDialogBuilder(MyExclusivesAgreementActivity.this)
									.setTitle(R.string.srxCirclesPostEditListing_saveListing)
									.setMessage(R.string.srxCirclesPostEditListing_doYouWishToSave)
									.setPositiveButton(R.string.srxCirclesPostEditListing_saveAndContinue, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {

											clearFocusOnAllFields(viewGroupRowContainer.getFocusedChild());
											
											if(validateAllRequiredFields()) {
												
												Intent intent = new Intent(getApplicationContext(), MyExclusivesDetailsActivity.class);
												// The Save and next action below sends the same
												// extras under the same keys; keep the two lists in
												// step.
												intent.putExtra("dataDictionary", generateDataDictionary());
												intent.putExtra("formId", formId);
												intent.putExtra("formType", formType);
												intent.putExtra("oldData", oldceaFormAllSectionsRowPOList);
												intent.putExtra("selfDefinedTerms", additionalTermsList);
												intent.putExtra("AGENCY TERMS", additionalAgencyTerms);
												intent.putExtra("estateAgentInfo", estateAgentPo);
												intent.putExtra("clientInfoLisT", clientsInfoArrayList);
												intent.putExtra("signaturesList", signaturesArrayList);
												startActivityForResult(intent, EXCLUSIVE_FORM_DETAIL_KEY);
											} else {
												showFillAllRequiredFieldsAlertDialog();
											}
										}
									})
									.setNeutralButton(R.string.srxCirclesPostEditListing_saveAndClose, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											 // Validates and posts the form, then closes this
											 // screen once the response is handled.
											 saveCEAFormData();
										}
									})
									.setNegativeButton(R.string.cancel, null)
									.create()
									.show();
						}						
					});					
				}
			}else {
				saveButton.setVisibility(View.GONE);
			}
			
	
			super.ceaFormBaseAdapter = new MyExclusivesCeaFormAgreementAdapter(this, new MyExclusivesCeaFormAgreementAdapter.OnNotifyDataChangeListener() {
				
				@Override
				public void notifyChange() {

					// Rebind every row view in place instead of recreating it
					if(viewGroupRowContainer != null) {
						
						int size = ceaFormBaseAdapter.getCount();
						for(int i = 0; i < size; i++) {
							
							// Passing the existing child as the convert view rebinds it in place;
							// this assumes child i of the container is the view for adapter
							// position i, which holds because getFormDetails adds them in adapter
							// order.
							ceaFormBaseAdapter.getView(i, viewGroupRowContainer.getChildAt(i),null);
						}
					}

				}
			});
			
			ceaFormBaseAdapter.setFormatCurrencyMode(true);
			ceaFormBaseAdapter.setEditTextRequestFocusMode(true);
			ceaFormBaseListView = (ListView) this.findViewById(R.id.ListViewCEAFormDetails);
			// The list view stays hidden; rows are placed in the scroll view's container instead,
			// so every row view exists at once.
			ceaFormBaseListView.setVisibility(View.GONE);
			ceaFormBaseListView.setItemsCanFocus(true);
			viewGroupRowContainer = (ViewGroup) findViewById(R.id.viewGroup_rowsContainer);
			viewGroupRowContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap on the container outside any field drops focus from the field being
					// edited.
					clearFocusOnAllFields(viewGroupRowContainer.getFocusedChild());
				}
			});
	
			scrollViewRows = (ScrollView) findViewById(R.id.scrollView_rows);
			scrollViewRows.setVisibility(View.VISIBLE);
					
			actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
			actionBar.setVisibility(View.VISIBLE);
			if(!StringUtil.isNullOrEmpty(fromType)) {
				if(fromType.equals("draft")) {
					actionBar.setVisibility(View.VISIBLE);
					actionBar.addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.myExclusive_deleteCeaExclusiveDraft), true, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							new AlertDialog.Builder(MyExclusivesAgreementActivity.this)
							.setMessage(R.string.myExclusive_deleteCeaExclusiveDraftWarning)
							.setNegativeButton(R.string.cancel, null)
							.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Map<String, String> parameters = new HashMap<String, String>();
									// Asks the server to remove the unsubmitted exclusive for this
									// formId, then closes the screen from handleResponse.
									parameters.put("action", "removeUnsubmittedExclusive");
									parameters.put("formId", formId);
									SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask
										(MyExclusivesAgreementActivity.this, PackageUtil.getBaseUrl(MyExclusivesAgreementActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
											
											@Override
											public void handleResponse(JSONObject json) throws Exception {
												finish();
											}
										})
										.setCloseWhenError(false);
									
									simpleRequestResponseTask.execute();
								}
							})
							.create()
							.show();
						}
					}));
				}
			}
			// Save and next is added in every mode; it validates and then opens the details screen
			// with the full form state, expecting a result under EXCLUSIVE_FORM_DETAIL_KEY.
			actionBar.addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.saveandnext), true, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					clearFocusOnAllFields(viewGroupRowContainer.getFocusedChild());
					
					if(validateAllRequiredFields()) {
						
						Intent intent = new Intent(getApplicationContext(), MyExclusivesDetailsActivity.class);
						intent.putExtra("dataDictionary", generateDataDictionary());
						intent.putExtra("formId", formId);
						intent.putExtra("formType", formType);
						intent.putExtra("oldData", oldceaFormAllSectionsRowPOList);
						intent.putExtra("selfDefinedTerms", additionalTermsList);
						intent.putExtra("AGENCY TERMS", additionalAgencyTerms);
						intent.putExtra("estateAgentInfo", estateAgentPo);
						intent.putExtra("clientInfoLisT", clientsInfoArrayList);
						intent.putExtra("signaturesList", signaturesArrayList);
						startActivityForResult(intent, EXCLUSIVE_FORM_DETAIL_KEY);
					} else {
						showFillAllRequiredFieldsAlertDialog();
					}
				}

			}));
			
			
		actionBar.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor));
		actionBar.drawActionBar(); 
		// When renewing, the server supplies the formType and formId before any form details are
		// requested. Everything after the request runs in finally, so the details load even if the
		// request fails. In that case the intent values are kept together and a message is
		// shown.
		if("YES".equals(renew)) {
			showProgressDialog();
			// The renewal POST runs on a worker thread because Android forbids network calls on
			// the main thread; UI work is posted back with runOnUiThread.
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					try {
						
						String url = PackageUtil.getBaseUrl(MyExclusivesAgreementActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
						Map<String, String> parametersMap = new HashMap<String, String>();
						parametersMap.put("action", "renewExclusive");
						parametersMap.put("listingPropertyId", listingID);
						// jsonResponse is an inherited field, overwritten by this call.
						jsonResponse = JSONHTTPPoster.doPost(MyExclusivesAgreementActivity.this, url, parametersMap);
						String renewedFormType = jsonResponse.getString("formType");
						String renewedFormId = jsonResponse.getString("formId");
						formType = renewedFormType;
						formId = renewedFormId;
					} catch(Exception ex) {
						Log.e("MyExclusivesAgreement", "renewExclusive request failed", ex);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(MyExclusivesAgreementActivity.this, "Unable to renew this exclusive. The existing form is shown.", Toast.LENGTH_LONG).show();
							}
						});
					} finally {
						hideProgressDialog();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
									retrievePreviousActivityParam();
									// The title is set again here because formType may have been
									// replaced by the renewed value.
									setTitleText(titleTextView, formType);
									startThreadToRetrieveFormDetails();
							}
						});
					}
				}
			});


			thread.start();
		}else {
			// Without renewal the same three steps run straight away on the UI thread, using the
			// intent's formType and formId.
			retrievePreviousActivityParam();
			setTitleText(titleTextView, formType);
			startThreadToRetrieveFormDetails();
		}
		
		
		}
	/**
	 * Posts the flattened form under the details screen's action with the current formId and
	 * closes the screen once the response is handled; if validation fails it does nothing and
	 * shows no alert, unlike the other save paths.
	 */
	private void saveCEAFormData() {
		
		clearFocusOnAllFields(viewGroupRowContainer.getFocusedChild());
		
		
		if(validateAllRequiredFields()) {
			
			String url = PackageUtil.getBaseUrl(MyExclusivesAgreementActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
			Map<String, String> parametersMap = new HashMap<String, String>();
			parametersMap.put("action",  MyExclusivesDetailsActivity.ACTION_AGENT_CONNECT_GET_CEA_FORM_Exclusive_Details_View_CONTROLLER);
			parametersMap.put("formId", formId);
			parametersMap.put("dataDictionary", generateDataDictionary());

			SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(MyExclusivesAgreementActivity.this, url, parametersMap, "dataArray", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

				@Override
				public void handleResponse(JSONObject json) throws Exception {
					
					System.out.println("json retury "+json.toString());					
					
					finish();
					
				}
			});
			simpleRequestResponseTask.execute();
		}
	
		
	}
	
	/**
	 * Posts the renewExclusive request and stores the reply in jsonResponse, hiding the progress
	 * dialog afterwards; unlike the renewal in setViews it reads neither formType nor formId from
	 * the reply.
	 */
	private void retrieveRenewingExclusive() {
		showProgressDialog();
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					String url = PackageUtil.getBaseUrl(MyExclusivesAgreementActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
					Map<String, String> parametersMap = new HashMap<String, String>();
					parametersMap.put("action", "renewExclusive");
					parametersMap.put("listingPropertyId", listingID);
					jsonResponse = JSONHTTPPoster.doPost(MyExclusivesAgreementActivity.this, url, parametersMap);
				} catch(Exception ex) {
				} finally {
					hideProgressDialog();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							  
						}
					});
				}
			}
		});


		thread.start();
	}
	
	/**
	 * Requests all sections for the current formType and formId. In the response, each section
	 * becomes rows that are appended to both the adapter and ceaFormAllSectionsRowPOList, and a
	 * view for each adapter row is then added to the container.
	 */
	@Override
	protected void getFormDetails() {
		
		String url = PackageUtil.getBaseUrl(MyExclusivesAgreementActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_AGENT_CONNECT_GET_CEA_FORM_VIEW_CONTROLLER);
		parametersMap.put(PARAM_FORM_TYPE, formType);
		parametersMap.put(PARAM_FORM_ID, formId);
		// Identifies the client platform to the server as "ANDROID".
		parametersMap.put(PARAM_MOBILE_TYPE, "ANDROID");

		SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(MyExclusivesAgreementActivity.this, url, parametersMap, "dataArray", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject json) throws Exception {
				
				JSONArray retrievedDataArray = json.getJSONArray("dataArray");
				
				for(int i = 0; i < retrievedDataArray.length(); i++){
					
				JSONObject ceaFormSectionJsonPO =  retrievedDataArray.getJSONObject(i);
				
				// ceaFormSectionPO and ceaFormPerSectionRowPOList are inherited fields,
				// overwritten on every pass, so after the loop they hold only the last section.
				ceaFormSectionPO = getJacksonObjMapper().readValue(ceaFormSectionJsonPO.toString(), CeaFormSectionPO.class);
				
				ceaFormPerSectionRowPOList = ceaFormSectionPO.getRowArray();
				
				// The rows produced from the section itself come first, and the section's own rows
				// are appended after them.
				ArrayList<CeaFormRowPO> rowsAndTitlesPOList = adaptSectionPoAsRowPo(ceaFormSectionPO);
				JSONArray rowArray = ceaFormSectionJsonPO.getJSONArray("rowArray");
				
				// Picker selections are copied over from the raw JSON rows
				for(int j = 0; j < ceaFormPerSectionRowPOList.size(); j++) {
					
					// Index j pairs each parsed row with the raw JSON row at the same position, so
					// both arrays must share order and length; a raw row without a pickerSelection
					// array makes getJSONArray throw. For a section with 3 rows, j runs 0, 1, 2.
					JSONArray pickerSelectionArray = rowArray.getJSONObject(j).getJSONArray("pickerSelection");
					CeaFormRowPO rowPo = ceaFormPerSectionRowPOList.get(j);
					rowPo.setPickerSelection(convertJsonArrayToJavaArray(pickerSelectionArray));
					ceaFormPerSectionRowPOList.set(j, rowPo);
				}
				
				rowsAndTitlesPOList.addAll(ceaFormPerSectionRowPOList);
				ceaFormBaseAdapter.addRows(rowsAndTitlesPOList);
				// The adapter and ceaFormAllSectionsRowPOList receive the same rows in the same
				// order; generateDataDictionary reads the latter.
				ceaFormAllSectionsRowPOList.addAll(rowsAndTitlesPOList);
					
				}
				// Views are built only after every section has been added; a null convert view
				// makes the adapter create a new view, and the order here fixes the child index
				// notifyChange relies on.
				int size = ceaFormBaseAdapter.getCount();
				for(int i = 0; i < size; i++) {
					
					View view = ceaFormBaseAdapter.getView(i,null,null);
					viewGroupRowContainer.addView(view);
				}
			}
		});
		simpleRequestResponseTask.execute();
	}
	@Override
	public void onClick(View v) {
		
	}
	/**
	 * Builds one flat key-to-value map from every row that has a non-empty key and serialises it
	 * with Jackson; this string is what the details screen, the draft save and the
	 * save-and-continue path all send.
	 */
	@Override
	protected String generateDataDictionary() {
		String jsonInStr = "";
		
		Map<String, String> dataDictionaryMap = new HashMap<String, String>();
		for(int k = 0; k < ceaFormAllSectionsRowPOList.size(); k++){
			CeaFormRowPO rowPo = ceaFormAllSectionsRowPOList.get(k);	
			
			String rowKeyVal = rowPo.getKeyValue();
			String rowValue = rowPo.getRowValue();
			Map<String, String> mapper = rowPo.getMapper();
			
			
			if(rowKeyVal == KEY_VALUE_MODEL){
			Log .e("model Value", rowValue);
			}
			
			// A mapper turns the shown value into the stored one, except for model rows. For
			// example, with a mapper of {"Yes":"Y"} a row showing "Yes" stores "Y", and a value
			// missing from the mapper becomes null, which is stored as "".
			if(mapper != null && !KEY_VALUE_MODEL.equals(rowKeyVal)){
				rowValue = mapper.get(rowValue);
			}
			
			if(rowKeyVal.equalsIgnoreCase(KEY_VALUE_TENANTED_AMOUNT) || rowKeyVal.equalsIgnoreCase(KEY_VALUE_VALUATION)) {
				
				if(!StringUtil.isNullOrEmpty(rowValue))
				rowValue = CommonUtil.convertPriceStringToIntegerString(rowValue);
			}
			if(!StringUtil.isNullOrEmpty(rowKeyVal)){
				// Null or empty values become "" and others are trimmed; when two rows share a
				// key, the later row wins.
				dataDictionaryMap.put(rowKeyVal, StringUtil.isNullOrEmpty(rowValue)?"":rowValue.trim());
			}
		}
		
		// Written after the rows, so these two override any row that uses the same key.
		dataDictionaryMap.put(PARAM_FORM_TYPE, formType);
		dataDictionaryMap.put(PARAM_FORM_ID, formId);
		
		try {
			// If serialisation fails, the stack trace is printed and the initial "" is returned.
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
	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//RESULT_CANCELED: the details screen hands back its edited state
		if(requestCode==EXCLUSIVE_FORM_DETAIL_KEY &&resultCode == -0){
			if(data!=null){
				
			
			// Each returned extra replaces the stored state, so the next Save and next or
			// save-and-continue launch resends what the details screen last held.
			oldceaFormAllSectionsRowPOList=(ArrayList<CeaFormRowPO>) data.getSerializableExtra("oldData");
			if(data.getExtras().containsKey("selfDefinedTerms")){
				additionalTermsList=(ArrayList<CeaFormTermPO>) data.getSerializableExtra("selfDefinedTerms");
			}
			//AGENCY
			if(data.getExtras().containsKey("AGENCY TERMS")){
				additionalAgencyTerms=(ArrayList<CeaFormTermPO>) data.getSerializableExtra("AGENCY TERMS");
			}
			if(data.hasExtra("estateAgentPo")) {
				estateAgentPo  = (CeaFormEstateAgentPO) data.getParcelableExtra("estateAgentPo");
			}
			if(data.hasExtra("clientInfoLisT")) {
				clientsInfoArrayList.clear();
				// The cleared list is replaced by the returned one, so the clear only affects the
				// old instance.
				clientsInfoArrayList=(ArrayList<CeaFormClientPO>) data.getSerializableExtra("clientInfoLisT");
			}
			if(data.hasExtra("signaturesList")) {
				signaturesArrayList.clear();
				signaturesArrayList=(ArrayList<String>) data.getSerializableExtra("signaturesList");
			}
			if(data.hasExtra("formId")) {
				// The details screen may hand back a different formId or formType, and later saves
				// and launches use the new values.
				formId = data.getStringExtra("formId");
			}
			if(data.hasExtra("formType")) {
				formType = data.getStringExtra("formType");
			}
			}
		}else if(requestCode == EXCLUSIVE_FORM_DETAIL_KEY && resultCode == RESULT_OK) {
			// Success on the details screen also closes this screen and passes RESULT_OK up to its
			// caller.
			setResult(RESULT_OK);
			finish();
		}
	}
}
