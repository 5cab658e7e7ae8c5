/*
 * Drives the additional-terms step of a CEA form: it loads agency terms, self-defined terms and
 * the section layout from the server and shows them in one list of headers, separators and term
 * rows. New self-defined terms come back from the new-term screen and are appended to the list.
 * The selected agency terms and the self-defined terms are turned into a JSON data dictionary.
 * That dictionary is either sent forward to the parties-to-agreement screen (request code 88) or
 * posted to the server before finishing. Estate agent, client and signature data only pass through
 * this screen: they are received in the intent, forwarded, replaced from the parties screen's
 * cancel result, and returned on back press together with the current term lists.
 */
package sg.eldaza.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MergeAdapter;
import sg.eldaza.mobile.adapter.MyExclusivesAdditionalTermsAdapter;
import sg.eldaza.mobile.adapter.TermsAndCheckBoxAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.domain.CeaFormClientPO;
import sg.eldaza.mobile.domain.CeaFormEstateAgentPO;
import sg.eldaza.mobile.domain.CeaFormSectionPO;
import sg.eldaza.mobile.domain.CeaFormTermPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyExclusivesAdditionalTermsActivity extends MyExclusivesCeaFormBaseActivity{
	/**
	 * Key of the JSON data dictionary, used both as an intent extra for the next screen and as a
	 * POST parameter.
	 */
	protected static final String PARAM_DATA_DICTIONARY = "dataDictionary";
	
	/**
	 * Action value posted to the server when this screen loads its terms and sections.
	 */
	protected static String ACTION_AGENT_CONNECT_GET_ADDITIONAL_TERMS = "getAdditionalTerms";
	
	/**
	 * Request code for starting the new-term screen; onActivityResult matches results against
	 * NEW_TERM_REQUEST_CODE.
	 */
	public static final int NEW_TERM_REQUEST_CODE = 1;
	public static final int EDIT_EXISTING_TERM_REQUEST_CODE = 2;
	
	
	/**
	 * Extra keys for the two term lists; the same keys are read on entry and written on back
	 * press, so edits survive a round trip to the previous screen.
	 */
	public static final String INTENT_KEY_SELF_DEFINED_TERMS = "selfDefinedTerms";
	public static final String INTENT_KEY_AGENCY_TERMS = "AGENCY TERMS";
	
	private Button addNewTermButton;
	
	private TextView additionalTermsHeaderTextView;
	private TextView additionalTermsSubHeaderTextView;
	
	private TextView selfDefinedTermsHeaderTextView;
	private TextView selfDefinedTermsSubHeaderTextView;
	
	private TextView agencyTermsHeaderTextView;
	private TextView agencyTermsSubHeaderTextView;
	
	private TextView sectionSeparator1;
	private ActionsLinearLayout actionBar;
	
	private TermsAndCheckBoxAdapter agencyTermsAdapter;
	
	private TextView sectionSeparator2;
	
	/**
	 * Filled with the two term adapters, keyed by section title, once the terms response has been
	 * handled.
	 */
	private HashMap<String, BaseAdapter> transientAdapterHolderMap;
	
	/**
	 * Concatenates header views, separators and the two term adapters into the single adapter
	 * behind the list, in the order the server sends the sections.
	 */
	private MergeAdapter mergeAdapter;
	
	private MyExclusivesAdditionalTermsAdapter termsAdapter;
	
	private ArrayAdapter<String> additionalTermsAdapter;

	/**
	 * Self-defined terms handed in by the previous screen; when non-empty they take the place of
	 * the server's terms.
	 */
	private ArrayList<CeaFormTermPO> editedSelfTerms;
	
	private ArrayList<CeaFormTermPO> editedAgencyTerms;
	
	private CeaFormEstateAgentPO estateAgentPo;
	
	/**
	 * Starts empty so it is non-null when put into an intent, even if no extra arrived.
	 */
	private ArrayList<CeaFormClientPO> clientsInfoArrayList=new ArrayList<CeaFormClientPO>();
	
	private ArrayList<String> signaturesArrayList=new ArrayList<String>();
	
	@Override
	int getRootLayout() {
		return R.layout.my_exclusives_additional_terms_layout;
	}

	@Override
	void getParametersFromIntent() {
		// formType and formId are inherited fields that other methods here reuse when building
		// intents and POST parameters.
		formType = getIntent().getStringExtra("formType");
		formId = getIntent().getStringExtra("formId");
		// Defaults to an empty list so getFormDetails falls back to the server terms when no extra
		// is present.
		editedSelfTerms=new ArrayList<CeaFormTermPO>();
		if(getIntent().hasExtra(INTENT_KEY_SELF_DEFINED_TERMS)){
			editedSelfTerms = (ArrayList<CeaFormTermPO>)getIntent().getSerializableExtra(INTENT_KEY_SELF_DEFINED_TERMS);
		}
		if(getIntent().hasExtra(INTENT_KEY_AGENCY_TERMS)){
			editedAgencyTerms = (ArrayList<CeaFormTermPO>)getIntent().getSerializableExtra(INTENT_KEY_AGENCY_TERMS);
		}
		
		if(getIntent().hasExtra("estateAgentPo")){
			estateAgentPo = (CeaFormEstateAgentPO)getIntent().getParcelableExtra("estateAgentPo");
		}
		
		if(getIntent().hasExtra("clientInfoLisT")){
			clientsInfoArrayList=(ArrayList<CeaFormClientPO>) getIntent().getSerializableExtra("clientInfoLisT");
		}
		if(getIntent().hasExtra("signaturesList")){
			signaturesArrayList=(ArrayList<String>) getIntent().getSerializableExtra("signaturesList");
		}
	
		titleTextView =  (TextView)findViewById(R.id.textView_titleGlobal);
		setTitleText(titleTextView, formType);
	}

	@Override
	void setViews() {
		super.setViews();
		
		addNewTermButton = (Button) findViewById(R.id.ButtonAddNewTerm);
	 	ceaFormBaseListView = (ListView) findViewById(R.id.ListViewCEAFormDetails);
	
	 	// Each section gets its own inflated header, subheader and separator because one View
	 	// object cannot occupy two rows of the list.
	 	additionalTermsHeaderTextView = (TextView) LayoutInflater.from(MyExclusivesAdditionalTermsActivity.this).inflate(R.layout.my_exclusives_cea_form_section_header, null);
		additionalTermsSubHeaderTextView = (TextView) LayoutInflater.from(MyExclusivesAdditionalTermsActivity.this).inflate(R.layout.my_exclusives_cea_form_section_subheader, null);
		
		 selfDefinedTermsHeaderTextView = (TextView) LayoutInflater.from(MyExclusivesAdditionalTermsActivity.this).inflate(R.layout.my_exclusives_cea_form_section_header, null);
		 selfDefinedTermsSubHeaderTextView = (TextView) LayoutInflater.from(MyExclusivesAdditionalTermsActivity.this).inflate(R.layout.my_exclusives_cea_form_section_subheader, null);
		
		 agencyTermsHeaderTextView = (TextView) LayoutInflater.from(MyExclusivesAdditionalTermsActivity.this).inflate(R.layout.my_exclusives_cea_form_section_header, null);
		 agencyTermsSubHeaderTextView = (TextView) LayoutInflater.from(MyExclusivesAdditionalTermsActivity.this).inflate(R.layout.my_exclusives_cea_form_section_subheader, null);
		 
		 sectionSeparator1 = (TextView) LayoutInflater.from(MyExclusivesAdditionalTermsActivity.this).inflate(R.layout.my_exclusives_cea_form_section_separator_layout, null);
		 sectionSeparator2 = (TextView) LayoutInflater.from(MyExclusivesAdditionalTermsActivity.this).inflate(R.layout.my_exclusives_cea_form_section_separator_layout, null);
		 
		 transientAdapterHolderMap = new HashMap<String, BaseAdapter>();
		 mergeAdapter = new MergeAdapter();
		 // Appended as the last row once all sections have been added.
		 endOfListSeparator = (TextView) LayoutInflater.from(MyExclusivesAdditionalTermsActivity.this).inflate(R.layout.my_exclusives_cea_form_section_separator_layout, null);
		 
		 termsAdapter = new MyExclusivesAdditionalTermsAdapter(MyExclusivesAdditionalTermsActivity.this);
		 agencyTermsAdapter = new TermsAndCheckBoxAdapter(MyExclusivesAdditionalTermsActivity.this);
		
		// Routed to onClick below, which only reacts to this button.
		addNewTermButton.setOnClickListener(this);
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		actionBar = (ActionsLinearLayout)findViewById(R.id.viewGroup_actionBar);
		actionBar.setVisibility(View.VISIBLE);
		// Save-and-next builds the data dictionary from the current adapter state, adds the
		// carried party data, and opens the parties screen with request code 88, whose cancel
		// result is handled in onActivityResult.
		actionBar.addActionItem(new ActionsLinearLayout.ActionItem(null,
            			getString(R.string.saveandnext), true, (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
						Intent i = new Intent(getApplicationContext(),MyExclusivesPartiesToAgreementActivity.class);
    					i.putExtra(PARAM_DATA_DICTIONARY,generateDataDictionary());
    					i.putExtra("formType", formType);
    					i.putExtra("formId", formId);
    					if(estateAgentPo!=null){
							System.out.println("estateAgentInfo "+estateAgentPo.getPartySignature());
						}
						i.putExtra("estateAgentInfo", estateAgentPo);
    					i.putExtra("clientInfoLisT", clientsInfoArrayList);
    					i.putExtra("signaturesList", signaturesArrayList);
    					startActivityForResult(i, 88);
				
			}
		})));
		actionBar.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor));
		actionBar.drawActionBar();
		// The save icon is optional in the layout. When present, it offers the same forward step
		// as save-and-next or a save-and-close that posts to the server.
		saveButton = (ImageView)findViewById(R.id.imageView_save); 
        if (saveButton != null) {
        	saveButton.setVisibility(View.VISIBLE);
        	saveButton.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				System.out.println("save click ***********************");
    				 UIUtil.getAlertDialogBuilder(MyExclusivesAdditionalTermsActivity.this)
    			        .setTitle(R.string.srxCirclesPostEditListing_saveListing)
    			        .setMessage(R.string.srxCirclesPostEditListing_doYouWishToSave)
    			        .setPositiveButton(R.string.srxCirclesPostEditListing_saveAndContinue, new DialogInterface.OnClickListener() {
    			        	@Override
    						public void onClick(DialogInterface dialog, int which) {
    						
    			        		Intent i = new Intent(getApplicationContext(),MyExclusivesPartiesToAgreementActivity.class);
    	    					i.putExtra(PARAM_DATA_DICTIONARY,generateDataDictionary());
    	    					i.putExtra("formType", formType);
    	    					i.putExtra("formId", formId);
    	    					if(estateAgentPo!=null){
    								System.out.println("estateAgentInfo "+estateAgentPo.getPartySignature());
    							}
    							i.putExtra("estateAgentInfo", estateAgentPo);
    	    					i.putExtra("clientInfoLisT", clientsInfoArrayList);
    	    					i.putExtra("signaturesList", signaturesArrayList);
    	    					startActivityForResult(i, 88);
    					}
    			        })
    			        .setNeutralButton(R.string.srxCirclesPostEditListing_saveAndClose, new DialogInterface.OnClickListener() {
    			        	@Override
    						public void onClick(DialogInterface dialog, int which) {
    			        		saveCEAFormData();
    					}
    			        })
    			        .setNegativeButton(R.string.cancel, null)
    			        .create()
    			        .show();
    			}
    		});
        }
		
		// Runs before form retrieval starts; getFormDetails posts previousActivityParams as the
		// data dictionary.
		retrievePreviousActivityParam();
		startThreadToRetrieveFormDetails();
		
	
	}
	/**
	 * Posts the current data dictionary with the parties-info action defined by the parties
	 * screen. The response content is ignored: any handled response sets RESULT_OK and closes this
	 * screen.
	 */
	private void saveCEAFormData(){
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
        Map<String, String> parametersMap = new HashMap<String, String>();

    	parametersMap.put("action", MyExclusivesPartiesToAgreementActivity.ACTION_AGENT_CONNECT_GET_CEA_FORM_PARTIES_INFO);
        parametersMap.put(PARAM_DATA_DICTIONARY, generateDataDictionary());
        parametersMap.put("formType", formType);
        parametersMap.put("formId", formId);
        
        new SimpleRequestResponseTask(MyExclusivesAdditionalTermsActivity.this, url, parametersMap, "partiesInfo", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				
				MyExclusivesAdditionalTermsActivity.this.setResult(RESULT_OK);
				MyExclusivesAdditionalTermsActivity.this.finish();
				
			}
		}).execute();
	}
	@Override
	public void onBackPressed() {
		ArrayList<CeaFormTermPO> agencyTerms=new ArrayList<CeaFormTermPO>();
		ArrayList<CeaFormTermPO> selftermsPOList =  termsAdapter.getItemsList();
		agencyTerms=agencyTermsAdapter.getItemsList();
		Intent i=new Intent();
		i.putExtra(INTENT_KEY_SELF_DEFINED_TERMS, selftermsPOList);
		i.putExtra(INTENT_KEY_AGENCY_TERMS, agencyTerms);
		i.putExtra("estateAgentPo",estateAgentPo);
		i.putExtra("clientInfoLisT", clientsInfoArrayList);
    	i.putExtra("signaturesList", signaturesArrayList);
		setResult(RESULT_CANCELED,i);
		
		super.onBackPressed();
	}
	
	

	
	@Override
	public void getFormDetails() {
        String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
        Map<String, String> parametersMap = new HashMap<String, String>();

    	parametersMap.put("action", ACTION_AGENT_CONNECT_GET_ADDITIONAL_TERMS);
        parametersMap.put(PARAM_DATA_DICTIONARY, previousActivityParams);
        
        new SimpleRequestResponseTask(MyExclusivesAdditionalTermsActivity.this, url, parametersMap, "agencyTerms", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				
				ArrayList<CeaFormTermPO> termsPOList = new ArrayList<CeaFormTermPO>();
				
				//adding the results of api to list of AgencyTerms
				JSONArray agencyTermsJsonArray = json.getJSONArray("agencyTerms");
				
				//if agency terms were already edited, those are shown in the check box list instead
				if(editedAgencyTerms!=null && editedAgencyTerms.size()>0){
					agencyTermsAdapter.setItemList(editedAgencyTerms);
				}else{
					for (int i = 0; i < agencyTermsJsonArray.length(); i++) {
						JSONObject ceaFormTermJsonPo = agencyTermsJsonArray.getJSONObject(i);
						CeaFormTermPO ceaFormTermPo = getJacksonObjMapper().readValue(ceaFormTermJsonPo.toString(), CeaFormTermPO.class);
						termsPOList.add(ceaFormTermPo);
					}
					agencyTermsAdapter.setItemList(termsPOList);
				}
				// Registered under its section title; the map is only written here.
				transientAdapterHolderMap.put("Agency Terms", agencyTermsAdapter);
				
				//adding self defined term po
				agencyTermsJsonArray = json.getJSONArray("terms");
				
				termsPOList.clear();
				
				if(editedSelfTerms!=null && editedSelfTerms.size()>0){
					// Edited self-defined terms are copied into the working list rather than
					// handed to the adapter directly.
					termsPOList.addAll(editedSelfTerms);
					termsAdapter.setItemList(termsPOList);					
				}else{
					for (int i = 0; i < agencyTermsJsonArray.length(); i++) {
						JSONObject ceaFormTermJsonPo = agencyTermsJsonArray.getJSONObject(i);
						CeaFormTermPO ceaFormTermPo = getJacksonObjMapper().readValue(ceaFormTermJsonPo.toString(), CeaFormTermPO.class);
						termsPOList.add(ceaFormTermPo);
					}
					termsAdapter.setItemList(termsPOList);
				}
				transientAdapterHolderMap.put("Self-Defined Terms", termsAdapter);
				
				JSONArray dataDictionaryJsonArray = json.getJSONArray("dataArray");
				
				// Sections are laid out in server order and matched case-insensitively by title;
				// sections with other titles add nothing. For example, dataArray [Additional
				// Terms, Agency Terms, Self-Defined Terms] yields the rows: additional header,
				// additional subheader, separator 1, agency header, optional agency subheader,
				// agency rows, separator 2, self header, optional self subheader, self rows, end
				// separator.
				for (int i = 0; i < dataDictionaryJsonArray.length(); i++) {
					JSONObject ceaFormSectionJsonPO = dataDictionaryJsonArray.getJSONObject(i);
					// ceaFormSectionPO is an inherited field that is overwritten on every pass. A
					// section with a null title makes the equalsIgnoreCase calls below throw a
					// NullPointerException.
					ceaFormSectionPO = getJacksonObjMapper().readValue(ceaFormSectionJsonPO.toString(), CeaFormSectionPO.class);
					
					if(ceaFormSectionPO.getSectionTitle().equalsIgnoreCase("Agency Terms")){
						mergeAdapter.addView(sectionSeparator1);
						agencyTermsHeaderTextView.setText(ceaFormSectionPO.getSectionTitle());
						mergeAdapter.addView(agencyTermsHeaderTextView);
						if(!StringUtil.isNullOrEmpty(ceaFormSectionPO.getSectionSubtitle())){
							agencyTermsSubHeaderTextView.setText(ceaFormSectionPO.getSectionSubtitle());
	                        mergeAdapter.addView(agencyTermsSubHeaderTextView);
						}
						
						mergeAdapter.addAdapter(agencyTermsAdapter);
					}else if(ceaFormSectionPO.getSectionTitle().equalsIgnoreCase("Self-Defined Terms")){
						mergeAdapter.addView(sectionSeparator2);
						selfDefinedTermsHeaderTextView.setText(ceaFormSectionPO.getSectionTitle());
						mergeAdapter.addView(selfDefinedTermsHeaderTextView);
						if(!StringUtil.isNullOrEmpty(ceaFormSectionPO.getSectionSubtitle())){
							selfDefinedTermsSubHeaderTextView.setText(ceaFormSectionPO.getSectionSubtitle());
	                        mergeAdapter.addView(selfDefinedTermsSubHeaderTextView);
						}
						
						mergeAdapter.addAdapter(termsAdapter);
					}else if(ceaFormSectionPO.getSectionTitle().equalsIgnoreCase("Additional Terms")){
						additionalTermsHeaderTextView.setText(ceaFormSectionPO.getSectionTitle());
						additionalTermsSubHeaderTextView.setText(ceaFormSectionPO.getSectionSubtitle());
						
						mergeAdapter.addView(additionalTermsHeaderTextView);
						mergeAdapter.addView(additionalTermsSubHeaderTextView);
					}
				}
				
				// Because this separator is always the last row, onActivityResult can scroll to
				// getCount() - 1 to reach the end of the list.
				mergeAdapter.addView(endOfListSeparator);
				ceaFormBaseListView.setAdapter(mergeAdapter);
				mergeAdapter.notifyDataSetChanged();
			}
		}).execute();
	}

	@Override
	protected String generateDataDictionary() {
		String jsonInStr = "";

        Map<String, Object> dataDictionaryMap = new HashMap<String, Object>();
        ArrayList<Map<String,Integer>> agencyTermsArrayList = new ArrayList<Map<String,Integer>>();
        ArrayList<Map<String,String>> termsArrayList = new ArrayList<Map<String,String>>();
        
        // getSelectedItems is called again on every pass, and its size bounds the loop.
        for(int j = 0; j <agencyTermsAdapter.getSelectedItems().size(); j++)
        {	
        	CeaFormTermPO termPo = (CeaFormTermPO) agencyTermsAdapter.getSelectedItems().get(j);
        	HashMap<String,Integer> termPoMap = new HashMap<String,Integer>();
        	termPoMap.put("id",termPo.getId());
        	agencyTermsArrayList.add(termPoMap);
        }
        
        for(int j = 0; j < termsAdapter.getItemsList().size(); j++)
        {	
        	CeaFormTermPO termPo = (CeaFormTermPO) termsAdapter.getItemsList().get(j);
        	HashMap<String,String> termPoMap = new HashMap<String,String>();
        	termPoMap.put("term", termPo.getTerm());
        	termsArrayList.add(termPoMap);
        }
        try {
        	dataDictionaryMap.put("selectedAgencyTerms", agencyTermsArrayList);
        	dataDictionaryMap.put("termsArray", termsArrayList);
        	dataDictionaryMap.put("formId", formId);
            dataDictionaryMap.put("formType", formType);
			// Jackson serializes the nested lists of maps into JSON arrays of objects.
			jsonInStr = getJacksonObjMapper().writeValueAsString(dataDictionaryMap);
			Log.e("D datadictionary",jsonInStr);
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
	public void onClick(View v) {
		int viewId = v.getId();
		if ( viewId == R.id.ButtonAddNewTerm) {
			
			Intent i = new Intent(getApplicationContext(), MyExclusivesNewTermActivity.class);
			// Flag read by the new-term screen to mark that a term is being added.
			i.putExtra("isAddTermPo", true);
			startActivityForResult(i, NEW_TERM_REQUEST_CODE);
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For the new-term screen, a "newTerm" with non-empty text is appended. Otherwise the
		// result is treated as an edit: "termPo" replaces the row at "termPoPositionInList", and
		// the default of -1 means no position was sent, so nothing changes.
		if (resultCode == RESULT_OK && requestCode == NEW_TERM_REQUEST_CODE) {
			
			if (data != null) {
				CeaFormTermPO newTermPo = data.getParcelableExtra("newTerm") ;
				if(newTermPo != null && !StringUtil.isNullOrEmpty(newTermPo.getTerm())) {
					termsAdapter.add(newTermPo);
				} else {
					CeaFormTermPO termPo = data.getParcelableExtra("termPo");
					int positionOfTermPoToUpdate = data.getIntExtra("termPoPositionInList", -1);
					
					if(termPo != null && positionOfTermPoToUpdate != -1) {
						termsAdapter.update(positionOfTermPoToUpdate, termPo);
					}
				}
				// Scrolls to the final row, the end separator, so the added or updated term at the
				// bottom of the self-defined section comes into view.
				ceaFormBaseListView.setSelection(mergeAdapter.getCount() - 1);
			}
		} else if (resultCode == RESULT_CANCELED && requestCode == NEW_TERM_REQUEST_CODE) {
			// A cancelled new-term screen leaves the list unchanged and is only logged.
			Log.e("result", "cancelled");
		}
		
		// Request 88 is the parties screen. When the user goes back from it, it returns
		// RESULT_CANCELED with its updated party data, which replaces the carried state so the
		// next forward step or back press passes on the latest values. Calling clear first empties
		// the old list object before the field is pointed at the returned list.
		if(requestCode==88){
    		if(resultCode==RESULT_CANCELED && data!=null){   
    			if(data.hasExtra("estateAgentPo")){
					estateAgentPo=(CeaFormEstateAgentPO)data.getParcelableExtra("estateAgentPo");
				}
				if(data.hasExtra("clientInfoLisT")){
					clientsInfoArrayList.clear();
					clientsInfoArrayList=(ArrayList<CeaFormClientPO>)data.getSerializableExtra("clientInfoLisT");
				}
				if(data.hasExtra("signaturesList")){
					signaturesArrayList.clear();
					signaturesArrayList=(ArrayList<String>)data.getSerializableExtra("signaturesList");
				}
    		}
    	}
	}
}
