/*
 * Shows the terms-and-conditions text of a CEA form and lets the user go on to sign only after the
 * acknowledgement row is ticked. Intent extras bring in the form, agent, client and signature
 * state. setViews builds the list and action bar, then starts a server request whose response adds
 * each section header and its rows to the adapter. The Sign action passes the same state on to the
 * signature capture screen. A successful result from that screen is handed back to this screen's
 * caller, and this screen closes.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.MyExclusivesCeaFormBaseAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.domain.CeaFormClientPO;
import sg.eldaza.mobile.domain.CeaFormEstateAgentPO;
import sg.eldaza.mobile.domain.CeaFormPO;
import sg.eldaza.mobile.domain.CeaFormRowPO;
import sg.eldaza.mobile.domain.CeaFormSectionPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Uses the list, adapter and title fields of the base form activity and fills them with terms text
 * instead of form fields.
 */
public class MyExclusiveTermsAndConditionsActivity
	extends MyExclusivesCeaFormBaseActivity	
	{
	
	/**
	 * Request parameter key under which previousActivityParams is sent to the server.
	 */
	protected static final String PARAM_DATA_DICTIONARY = "dataDictionary";
	/**
	 * Action value that picks the terms-and-conditions text on the shared cobroke endpoint; it is
	 * not final, so code can reassign it.
	 */
	protected static String ACTION_AGENT_CONNECT_GET_TERMS_AND_CONDITIONS_TEXT = "getTermsAndConditionsText";
	private ActionsLinearLayout actionBar;
	private CeaFormEstateAgentPO estateAgentPo;
	private boolean isEstateAgent = false;
	private boolean isAddNewParty = false;
	private CeaFormClientPO newPartyInfo;
	private int clientPositionInList;
	/**
	 * These three lists start empty, but getParametersFromIntent replaces them with the intent's
	 * values, which are null when the caller did not supply that extra.
	 */
	private ArrayList<CeaFormRowPO> sectionsAndRowsPOList = new ArrayList<CeaFormRowPO>();
	private ArrayList<CeaFormClientPO> clientsInfoArrayList = new ArrayList<CeaFormClientPO>();
	private ArrayList<String> signaturesArrayList = new ArrayList<String>();

	@Override
	int getRootLayout()
		{
		return R.layout.my_exclusives_terms_and_conditions_layout;
		}
	
	@Override
	void getParametersFromIntent()
		{
		formType = getIntent().getStringExtra("formType");
		formId = getIntent().getStringExtra("formId");
		estateAgentPo = (CeaFormEstateAgentPO) getIntent().getParcelableExtra("estateAgentInfo");
		isEstateAgent = getIntent().getBooleanExtra("estateAgentView", false);
		isAddNewParty = getIntent().getBooleanExtra("addNewParty",false);
	  
		// newPartyInfo is read only when a new party is being added; otherwise it stays null, and
		// that null is still forwarded when signing.
		if (isAddNewParty){
			newPartyInfo = (CeaFormClientPO) getIntent().getParcelableExtra("newPartyInfo");
		}
		
		// Defaults to 0 when the extra is absent, so a missing position points at the first
		// client.
		clientPositionInList = getIntent().getIntExtra("clientPositionInList",0);
		// The key's capital T has to match exactly, both here and where the list is forwarded to
		// the signature screen.
		clientsInfoArrayList = getIntent().getParcelableArrayListExtra("clientInfoLisT");
		sectionsAndRowsPOList = getIntent().getParcelableArrayListExtra("ceaFormRowPOList");
		signaturesArrayList = getIntent().getStringArrayListExtra("signaturesList");
		}
	
	@Override
	void setViews()
		{
		// The base setup runs first, before this screen's own views are wired up.
		super.setViews();
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v){
					onBackPressed();
					}
			});
		
			titleTextView = (TextView) findViewById(R.id.textView_titleGlobal);
			setTitleText(titleTextView,formType);

			ceaFormBaseListView = (ListView) findViewById(R.id.ListViewCEAFormDetails);
			ceaFormBaseAdapter = new MyExclusivesCeaFormBaseAdapter(MyExclusiveTermsAndConditionsActivity.this);
			ceaFormBaseListView.setAdapter(ceaFormBaseAdapter);

			actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
			actionBar.setVisibility(View.VISIBLE);
			actionBar.addActionItem(
                    new ActionsLinearLayout.ActionItem(
                            null,
                            getString(R.string.myExclusive_sign),
                            true,
                            new View.OnClickListener()
                                {
                                    public void onClick(View view)
                                    {	
                                    // Signing is allowed only when the adapter's "understoodTerms"
                                    // row holds a true value.
                                    boolean hasAcknowledgedTermsAndConditions = HasAcknowledgedTermsAndConditions();
                                    if(hasAcknowledgedTermsAndConditions)
                                    	{
	                                	Intent i = new Intent(getApplicationContext(),MyExclusivesSignatureCaptureActivity.class);
	                                	i.putExtra("estateAgentView", isEstateAgent);
	                                	i.putExtra("estateAgentInfo", estateAgentPo);
	                                	i.putExtra("clientPositionInList", clientPositionInList);
	                                	i.putExtra("clientInfoLisT", clientsInfoArrayList);
	                                	i.putExtra("ceaFormRowPOList", sectionsAndRowsPOList);
	                                	i.putExtra("signaturesList", signaturesArrayList);
	                                	i.putExtra("formType", formType);
	                                	i.putExtra("formId", formId);
	                                	i.putExtra("addNewParty", isAddNewParty);
	                                	i.putExtra("newPartyInfo",newPartyInfo);
	                                	// Request code 88 is the value onActivityResult checks to
	                                	// pass the signature result back up.
	                                	MyExclusiveTermsAndConditionsActivity.this.startActivityForResult(i, 88);
                                    	}
                                    else 
                                    	{
                                    	//Scroll the screen down to the checkbox
                                    ceaFormBaseListView.setSelection(ceaFormBaseAdapter.getCount() - 1);
                                    ceaFormBaseListView.invalidate();
                                    // Shown after the list jumps to its last item, so the user
                                    // sees the warning next to the checkbox row.
                                    showAlertDialog(getString(R.string.alert), getString(R.string.myExclusive_termsAndConditionsAlertMessage));
                                    }
                                    }
                                }));   
			
			actionBar.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor));
			actionBar.drawActionBar();

			//Show details of the form
			retrievePreviousActivityParam();
			// getFormDetails sends previousActivityParams, so this fetch is started only after
			// retrievePreviousActivityParam.
			startThreadToRetrieveFormDetails();
		
		}
	
	@Override
	public void getFormDetails()
		{
		//API that gets details of the form
		String url = PackageUtil .getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_AGENT_CONNECT_GET_TERMS_AND_CONDITIONS_TEXT);
		parametersMap.put(PARAM_DATA_DICTIONARY,previousActivityParams);

		SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(
				this,
				url,
				parametersMap,
				"Success",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()
					{
					
					@Override
					public void handleResponse(JSONObject json)
						throws Exception
						{
						// The response must contain a "Success" object; if it does not,
						// getJSONObject throws and the exception leaves handleResponse.
						JSONObject ceaFormPoJsonObj = json.getJSONObject("Success");
						CeaFormPO ceaFormPo = getJacksonObjMapper().readValue(
									ceaFormPoJsonObj.toString(), CeaFormPO.class);
						
						// The cast works only if getSections returns an ArrayList at runtime.
						ArrayList<CeaFormSectionPO> sectionPoList = (ArrayList<CeaFormSectionPO>) ceaFormPo.getSections();
						for (int i = 0; i < sectionPoList.size();i++){
							// Each section becomes a header row followed by its own rows. For
							// example, sections with 3 and 1 rows add 4 and 2 rows, 6 in total, in
							// that order.
							ceaFormSectionPO = sectionPoList.get(i);
							ceaFormPerSectionRowPOList = ceaFormSectionPO.getRowArray();
							ceaFormSectionsAndRowsPOList = adaptSectionPoAsRowPo(ceaFormSectionPO);
							ceaFormSectionsAndRowsPOList.addAll(ceaFormPerSectionRowPOList);
							ceaFormBaseAdapter.addRows(ceaFormSectionsAndRowsPOList);
							// The same rows are also added to the base class's running list of all
							// sections, alongside the adapter.
							ceaFormAllSectionsRowPOList.addAll(ceaFormSectionsAndRowsPOList);
							// Notifying inside the loop redraws the list once per section, not
							// once after all sections.
							ceaFormBaseAdapter.notifyDataSetChanged();
						}

						}
					});
		// The request runs asynchronously, so the list stays empty until handleResponse has run.
		simpleRequestResponseTask.execute();
		}
	
	@Override
	public void onClick(View view)
		{
		// No view id is handled, so every click reaching this listener does nothing.
		switch (view.getId())
			{
				
			default:
				break;
			}

		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches do the same thing: an OK result from request code 1 or 88 is passed back
		// with its data, and this screen closes.
		if (resultCode == Activity.RESULT_OK && requestCode == 1)
			{
			setResult(Activity.RESULT_OK, data);
			finish();
			}else if (requestCode == 88 && resultCode == Activity.RESULT_OK)
				{
				setResult(Activity.RESULT_OK, data);
				finish();
				}
		}
	private boolean HasAcknowledgedTermsAndConditions()
		{
		boolean hasAcknowledgedTermsAndConditions = false;
		String rowValue = ceaFormBaseAdapter.getRowValueOfKeyValue("understoodTerms");
		// The comparison ignores case, so "TRUE" also counts; any other text, such as "false",
		// leaves the result false.
		if (rowValue.equalsIgnoreCase("true"))
			{
			hasAcknowledgedTermsAndConditions = true; 	
			}
		return hasAcknowledgedTermsAndConditions;
		}

	}
