/*
 * Shows the parties to an agreement as a list, with the estate agent in the first row and clients
 * after it, plus a signature list kept in the same order. Party data comes from the launching
 * intent when it holds an agent. Otherwise it comes from a server request whose JSON array
 * getFormDetails parses. Tapping a row or the add button opens the party-information screen with
 * the current lists, and the lists returned in its result replace the ones held here. Saving
 * checks signatures and client count before it posts the serialized parties and moves on to the
 * next page or closes.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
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

import sg.eldaza.mobile.adapter.MyExclusivesCeaFormPartiesInfoAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.domain.CeaFormClientPO;
import sg.eldaza.mobile.domain.CeaFormEstateAgentPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Three lists run in parallel: partiesArrayList holds the agent at index 0 and then the clients,
 * clientsInfoArrayList holds only the clients, and signaturesArrayList has one entry per party. So
 * client k sits at party position k + 1.
 */
public class MyExclusivesPartiesToAgreementActivity extends MyExclusivesCeaFormBaseActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * Used both as the response key the parties request reads and as the key under which
	 * generatePartiesInfoParam serializes the party list.
	 */
	private static final String INTENT_KEY_PARTIES				= "partiesInfo";

	/**
	 * Value of the action parameter in getFormDetails. It is public and not final, so other code
	 * can reassign it.
	 */
	public static String ACTION_AGENT_CONNECT_GET_CEA_FORM_PARTIES_INFO	= "getCeaFormPartiesInfo";

	public static final String PARAM_FORM_TYPE					= "formType";
	public static final String PARAM_FORM_ID					= "formId";
	private static final String PARAM_DATA_DICTIONARY 			= "dataDictionary";
	
	/**
	 * getFormDetails parses the JSON element at this index as the agent, and the list click and
	 * removal code assume the agent row is here.
	 */
	private static final int ESTATE_AGENT_POSITION				= 0;
	
	private Button saveAndNextButton;
	private Button addPartyButton;
	private MyExclusivesCeaFormPartiesInfoAdapter partiesInfoAdapter;
	private ActionsLinearLayout actionBar;
	/**
	 * Rebuilt from estateAgentPo and clientsInfoArrayList in setViews, onActivityResult and
	 * generatePartiesInfoParam, and handed to the adapter each time.
	 */
	private ArrayList<Object> partiesArrayList									= new ArrayList<Object>();
	private ArrayList<CeaFormClientPO> clientsInfoArrayList						= new ArrayList<CeaFormClientPO>();
	/**
	 * A null entry marks an unsigned party. validateAllPartiesSigned and
	 * validateAtLeastOneClientInfo read only this list.
	 */
	private ArrayList<String> signaturesArrayList								= new ArrayList<String>();
	private CeaFormEstateAgentPO estateAgentPo									= new CeaFormEstateAgentPO();
	
	@Override
	int getRootLayout() {
		return R.layout.my_exclusives_parties_to_agreement_layout;
	}
	@Override
	void getParametersFromIntent() {
		formType		= getIntent().getStringExtra(PARAM_FORM_TYPE);
		formId			= getIntent().getStringExtra(PARAM_FORM_ID);
		estateAgentPo	= getIntent().getParcelableExtra("estateAgentInfo");
		// The clear empties the field's initial list before the reference is replaced by the
		// intent's list.
		if(	getIntent().getParcelableArrayListExtra("clientInfoLisT")!=null){
			clientsInfoArrayList.clear();
			clientsInfoArrayList = getIntent().getParcelableArrayListExtra("clientInfoLisT");
		}
		// The signature list is replaced by whatever the intent carries under this key.
		signaturesArrayList = getIntent().getStringArrayListExtra("signaturesList");
	}
	
	@Override
	void setViews() {
		super.setViews();
		titleTextView = (TextView) findViewById(R.id.textView_titleGlobal);
		setTitleText(titleTextView, formType);
		
		ceaFormBaseListView = (ListView) findViewById(R.id.ListViewCEAFormDetails);
		partiesInfoAdapter	= new MyExclusivesCeaFormPartiesInfoAdapter(this);
		ceaFormBaseListView.setOnItemClickListener(this);
		ceaFormBaseListView.setAdapter(partiesInfoAdapter);
		// Registered as the list's touch listener so every touch reaches the gesture detector and
		// swipes can mark rows.
		SwipeGestureListener gestureListener = new SwipeGestureListener (this);
        ceaFormBaseListView.setOnTouchListener(gestureListener);
		
		addPartyButton = (Button) findViewById(R.id.ButtonAddNewParty);
		addPartyButton.setOnClickListener(this);
		
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener(){
	    	@Override
	    	public void onClick(View v) {
	    		onBackPressed();
	    	}
	    });
		
		// An agent passed in the intent means the lists are already known and can be shown at
		// once. Without one, the parties are fetched from the server.
		if(estateAgentPo!=null){
			partiesArrayList.add(estateAgentPo);
			partiesArrayList.addAll(clientsInfoArrayList);
			partiesInfoAdapter.setItemList(partiesArrayList);
			partiesInfoAdapter.notifyDataSetChanged();
		}else {
			retrievePreviousActivityParam();
			startThreadToRetrieveFormDetails();
		}
		
		actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
		actionBar.setVisibility(View.VISIBLE);
		actionBar.addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.saveandnext), true, 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.getId();
						// Both checks run first, and a missing signature takes priority in the
						// alerts. Signatures [s, null] show the fill-all alert even though a
						// client exists. Signatures [s] pass the first check and show the
						// add-client alert.
						boolean allPartiesSigned	= validateAllPartiesSigned();
						boolean atLeastOneClientInfo = validateAtLeastOneClientInfo();
						if(allPartiesSigned && atLeastOneClientInfo){
							// Posts the serialized parties. The response decides whether an
							// additional page is needed before the confirmation page.
							String url = PackageUtil.getBaseUrl(MyExclusivesPartiesToAgreementActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
							Map<String, String> parametersMap = new HashMap<String, String>();
							parametersMap.put("action", "getCeaFormAdditionalPage");
							parametersMap.put(PARAM_DATA_DICTIONARY, generatePartiesInfoParam());
							SimpleRequestResponseTask in = new SimpleRequestResponseTask(MyExclusivesPartiesToAgreementActivity.this, url, parametersMap,"dataArray", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
		
								@Override
								public void handleResponse(JSONObject json)throws Exception {
									// Defaults to false when the response lacks the key, so the
									// confirmation page is the fallback.
									Boolean needAdditionalPage = false;
									if(json.has("needAdditionalPage"))
										needAdditionalPage = json.getBoolean("needAdditionalPage");
									JSONArray retrievedDataArray = json.getJSONArray("dataArray");
									if(needAdditionalPage.booleanValue()){
										Intent i = new Intent(MyExclusivesPartiesToAgreementActivity.this,CeaFormAdditionalPageActivity.class);
										// Both destinations receive the returned array as a JSON
										// string, together with the signatures and the form
										// identifiers.
										i.putExtra("dataArray", retrievedDataArray.toString());
										i.putExtra("signaturesList", signaturesArrayList);
										i.putExtra(PARAM_FORM_ID, formId);
										i.putExtra(PARAM_FORM_TYPE, formType);
										startActivity(i);
									}else {
										Intent i = new Intent(getApplicationContext(),MyExclusivesConfirmationPageActivity.class);
										i.putExtra("dataArray", retrievedDataArray.toString());
										i.putExtra("signaturesList", signaturesArrayList);
										i.putExtra(PARAM_FORM_ID, formId);
										i.putExtra(PARAM_FORM_TYPE, formType);
										startActivity(i);
									}
								}
							});
							in.setCheckResponse(true).setShowProgressBar(true);
							in.execute();
						}else if(!allPartiesSigned){
							showFillAllRequiredFieldsAlertDialog();
						}else if(!atLeastOneClientInfo){
							showAddAtLeastOneClientInfoAlertDialog();
						}
					}
				}));
		actionBar.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor));
		// You need to call drawActionBar() in order to actually draw the action bar. 
		actionBar.drawActionBar(); 
		
		// The save icon may be absent from the layout, hence the null check before wiring it.
		saveButton = (ImageView)findViewById(R.id.imageView_save);
		if(saveButton!=null){
			saveButton.setVisibility(View.VISIBLE);
			saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
					public void onClick(View v) {
						System.out.println("save click ***********************");
						UIUtil.getAlertDialogBuilder(MyExclusivesPartiesToAgreementActivity.this)
						.setTitle(R.string.srxCirclesPostEditListing_saveListing)
						.setMessage(R.string.srxCirclesPostEditListing_doYouWishToSave)
						.setPositiveButton(R.string.srxCirclesPostEditListing_saveAndContinue, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Save and continue opens the confirmation page directly with the
								// locally serialized parties, without the server request used by
								// save and next.
								boolean allPartiesSigned	= validateAllPartiesSigned();
								boolean atLeastOneClientInfo = validateAtLeastOneClientInfo();
								if(allPartiesSigned && atLeastOneClientInfo){
									Intent i = new Intent(getApplicationContext(),MyExclusivesConfirmationPageActivity.class);
									i.putExtra("signaturesList", signaturesArrayList);
									i.putExtra(PARAM_DATA_DICTIONARY, generatePartiesInfoParam());
									i.putExtra(PARAM_FORM_TYPE, formType);
									i.putExtra(PARAM_FORM_ID, formId);
									startActivity(i);
								}else if(!allPartiesSigned){
									showFillAllRequiredFieldsAlertDialog();
								}else if(!atLeastOneClientInfo){
									showAddAtLeastOneClientInfoAlertDialog();
								}
								
							}
						})
						.setNeutralButton(R.string.srxCirclesPostEditListing_saveAndClose, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								boolean allPartiesSigned	= validateAllPartiesSigned();
								boolean atLeastOneClientInfo = validateAtLeastOneClientInfo();
								if(allPartiesSigned && atLeastOneClientInfo){
									// Save and close posts the form and finishes this screen once
									// the server responds.
									saveCEAFormData();
								}else if(!allPartiesSigned){
									showFillAllRequiredFieldsAlertDialog();
								}else if(!atLeastOneClientInfo){
									showAddAtLeastOneClientInfoAlertDialog();
								}
								
							}
						})
						.setNegativeButton(R.string.cancel, null)
						.create().show();
					}
				});
		}
	}

	/**
	 * Sends the inherited generateDataDictionary output under the confirmation-page action. On a
	 * response it returns RESULT_OK and finishes, so the caller can tell a completed save from a
	 * back press.
	 */
	private void saveCEAFormData() {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", MyExclusivesConfirmationPageActivity.ACTION_AGENT_CONNECT_GET_CONFIRMATION_PAGE);
		parametersMap.put(PARAM_DATA_DICTIONARY, generateDataDictionary());
		SimpleRequestResponseTask in = new SimpleRequestResponseTask(this, url, parametersMap,"dataArray", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json)throws Exception {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		in.execute();
	}
	
	/**
	 * position indexes the party list, so it must be at least 1: the client index is position - 1
	 * because the agent holds row 0. Position 2 removes party 2, client 1 and signature 2, then
	 * asks the server to delete party order 2.
	 */
	public void removeParty(int position){
		partiesArrayList.remove(position);
		clientsInfoArrayList.remove(position - 1);
		signaturesArrayList.remove(position);
		partiesInfoAdapter.setItemList(partiesArrayList);
		partiesInfoAdapter.notifyDataSetChanged();
		deletePartyInfoActivity(position);
	}

	private void deletePartyInfoActivity(int position) {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "deleteCeaFormParty");
		parametersMap.put(PARAM_FORM_ID, formId);
		// The order sent is the list position, which counts the agent as 0.
		parametersMap.put("partyOrder", String.valueOf(position));
		
		new SimpleRequestResponseTask(MyExclusivesPartiesToAgreementActivity.this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parametersMap, "success",
			new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
				@Override
				public void handleResponse(JSONObject json)throws Exception {
					System.out.println("delete form" + json.toString());
				}
				
			}).execute();
	}
	
	@Override
	public void getFormDetails() {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_AGENT_CONNECT_GET_CEA_FORM_PARTIES_INFO);
		parametersMap.put(PARAM_DATA_DICTIONARY, previousActivityParams);
		parametersMap.put(PARAM_FORM_TYPE, formType);
		parametersMap.put(PARAM_FORM_ID, formId);
		new SimpleRequestResponseTask(MyExclusivesPartiesToAgreementActivity.this, url, parametersMap, INTENT_KEY_PARTIES,
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						clientsInfoArrayList.clear();
						JSONArray partiesInfoJsonArray = json.getJSONArray(INTENT_KEY_PARTIES);
						for(int i = 0; i< partiesInfoJsonArray.length(); i++){
							JSONObject partyInfoJsonObject = partiesInfoJsonArray.getJSONObject(i);
							if(ESTATE_AGENT_POSITION ==  i){
								estateAgentPo = getJacksonObjMapper().readValue(partyInfoJsonObject.toString(), CeaFormEstateAgentPO.class);
								partiesArrayList.add(estateAgentPo);
							}else{
								CeaFormClientPO clientPo = getJacksonObjMapper().readValue(partyInfoJsonObject.toString(), CeaFormClientPO.class);
								clientsInfoArrayList.add(clientPo);
								partiesArrayList.add(clientPo);
							}
						}
						partiesInfoAdapter.setItemList(partiesArrayList);
						
						// Every fetched party starts unsigned. Three parties give [null, null,
						// null], so validateAllPartiesSigned stays false until signatures are
						// supplied through the party screens.
						signaturesArrayList = new ArrayList<String>();
						for (int k = 0; k < partiesArrayList.size(); k++) {
							signaturesArrayList.add(null);
						}
						partiesInfoAdapter.notifyDataSetChanged();
						
					}}).execute();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		validateAllPartiesSigned();
		validateAtLeastOneClientInfo();
		switch (id) {
		case R.id.ButtonAddNewParty:
			Intent i = new Intent(getApplicationContext(),MyExclusivesPartyInformationActivity.class);
			i.putExtra("addNewParty", true);
			i.putExtra("estateAgentInfo", estateAgentPo);
			i.putParcelableArrayListExtra("clientInfoLisT", clientsInfoArrayList);
			i.putExtra("signaturesList", signaturesArrayList);
			i.putExtra(PARAM_FORM_TYPE, formType);
			i.putExtra(PARAM_FORM_ID, formId);
			// Request code 87 marks the add flow and 88 marks the edit flow in onActivityResult,
			// whose two branches apply the same update.
			startActivityForResult(i,87);
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent i = new Intent(getApplicationContext(),MyExclusivesPartyInformationActivity.class);
		Object partyInfoObj = parent.getItemAtPosition(position);
		if(position == ESTATE_AGENT_POSITION){
			// If row 0 does not hold an agent object, no agent extras are added and the view flag
			// is left unset.
			if(partyInfoObj instanceof CeaFormEstateAgentPO){
				CeaFormEstateAgentPO estateAgentPo = (CeaFormEstateAgentPO)partyInfoObj;
				i.putExtra("estateAgentView", true);
				i.putExtra("estateAgentInfo", estateAgentPo);
			}
		}else {
			i.putExtra("estateAgentView", false);
			i.putExtra("estateAgentInfo", estateAgentPo);
			i.putExtra("clientPositionInList", position);
		}
		i.putExtra("clientInfoLisT", clientsInfoArrayList);
		i.putExtra("signaturesList", signaturesArrayList);
		i.putExtra(PARAM_FORM_TYPE, formType);
		i.putExtra(PARAM_FORM_ID, formId);
		i.putExtra("addNewParty", false);
		startActivityForResult(i,88);
		
	}
	
	/**
	 * Rebuilds the shared party list in place from the agent and clients, then serializes a map of
	 * parties, formId and formType with Jackson. If serialization throws, the stack trace is
	 * printed and an empty string is returned.
	 */
	protected String generatePartiesInfoParam(){
		String jsonInStr = "";
		partiesArrayList.clear();
		if(estateAgentPo!=null){
			partiesArrayList.add(estateAgentPo);
		}
		for(CeaFormClientPO clientPo : clientsInfoArrayList){
			partiesArrayList.add(clientPo);
		}
		Map<String, Object> dataDictionaryMap = new HashMap<String, Object>();
		dataDictionaryMap.put(INTENT_KEY_PARTIES, partiesArrayList);
		dataDictionaryMap.put(PARAM_FORM_ID, formId);
		dataDictionaryMap.put(PARAM_FORM_TYPE, formType);
		try {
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
	
	/**
	 * Scans every entry instead of stopping at the first null. An empty list returns true.
	 */
	protected boolean validateAllPartiesSigned() {
		boolean allPartiesSigned = true;
		for(int j = 0; j<signaturesArrayList.size(); j++){
			if(signaturesArrayList.get(j) == null)
				allPartiesSigned = false;
		}
		return allPartiesSigned;
	}
	
	/**
	 * More than one signature entry means the agent plus at least one client. Size 1 (agent only)
	 * returns false, and size 2 returns true.
	 */
	protected boolean validateAtLeastOneClientInfo() {
		return (signaturesArrayList.size()>1);
	}
	
	@Override
	protected void showFillAllRequiredFieldsAlertDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.alert);
		alertDialogBuilder.setMessage(getString(R.string.myExclusive_allPartiesMustSignAlertMessage));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(R.string.ok, null);
		alertDialogBuilder.create().show();
	}
	
	protected void showAddAtLeastOneClientInfoAlertDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.alert);
		alertDialogBuilder.setMessage(getString(R.string.myExclusive_addClientInfoAlertMessage));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(R.string.ok, null);
		alertDialogBuilder.create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 88 && resultCode == Activity.RESULT_OK){
			if(data!=null){
				formType		= data.getStringExtra(PARAM_FORM_TYPE);
				formId			= data.getStringExtra(PARAM_FORM_ID);
				estateAgentPo	= data.getParcelableExtra("estateAgentInfo");
				if(	data.getParcelableArrayListExtra("clientInfoLisT")!=null){
					clientsInfoArrayList = data.getParcelableArrayListExtra("clientInfoLisT");
				}

				signaturesArrayList = data.getStringArrayListExtra("signaturesList");
				
				// The displayed list is rebuilt only when an agent came back. A fresh list object
				// is passed to the adapter.
				if(estateAgentPo!=null){
					partiesArrayList = new ArrayList<Object>();
					partiesArrayList.clear();
					partiesArrayList.add(estateAgentPo);
					partiesArrayList.addAll(clientsInfoArrayList);
					partiesInfoAdapter.setItemList(partiesArrayList);
					partiesInfoAdapter.notifyDataSetChanged();
				}
				
			}
		}else if(requestCode == 87 && resultCode == Activity.RESULT_OK){
			if(data!=null){
				formType		= data.getStringExtra(PARAM_FORM_TYPE);
				formId			= data.getStringExtra(PARAM_FORM_ID);
				estateAgentPo	= data.getParcelableExtra("estateAgentInfo");
				if(	data.getParcelableArrayListExtra("clientInfoLisT")!=null){
					clientsInfoArrayList = data.getParcelableArrayListExtra("clientInfoLisT");
				}

				signaturesArrayList = data.getStringArrayListExtra("signaturesList");
				
				if(estateAgentPo!=null){
					partiesArrayList = new ArrayList<Object>();
					partiesArrayList.clear();
					partiesArrayList.add(estateAgentPo);
					partiesArrayList.addAll(clientsInfoArrayList);
					partiesInfoAdapter.setItemList(partiesArrayList);
					partiesInfoAdapter.notifyDataSetChanged();
				}
				
			}
		}
	}
	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		i.putExtra("estateAgentPo", estateAgentPo);
		i.putExtra("clientInfoLisT", clientsInfoArrayList);
		i.putExtra("signaturesList", signaturesArrayList);
		setResult(Activity.RESULT_CANCELED,i);
		super.onBackPressed();
	}

	/**
	 * Records the row under the finger on each down event. A horizontal fling then adds that row
	 * to the adapter's swipe-position list or removes it from there.
	 */
	class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	    Context context;
	    GestureDetector gDetector;    
	    /**
	     * The distances are in pixels and the velocity in pixels per second, the units
	     * GestureDetector reports.
	     */
	    static final int SWIPE_MIN_DISTANCE = 120;
	    static final int SWIPE_MAX_OFF_PATH = 250;
	    static final int SWIPE_THRESHOLD_VELOCITY = 200;
	    int position;

	    public SwipeGestureListener() {
	        super();
	    }

	    public SwipeGestureListener(Context context) {
	        this(context, null);
	    }

	    public SwipeGestureListener(Context context, GestureDetector gDetector) {

	        if (gDetector == null)
	            gDetector = new GestureDetector(context, this);

	        this.context = context;
	        this.gDetector = gDetector;
	    }

	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	        // Vertical displacement over 250 counts as a vertical gesture, and no row state
	        // changes. For example, dy 300, dx 100 and vy 500 fall through to the super call.
	        if(Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
	        	// vertical swipe detection: nothing to do
	        	if(Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH || Math.abs(velocityY) < SWIPE_THRESHOLD_VELOCITY)
	        		return false;
	        } else {
	        	// horizontal swipe detection
	        	if (Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY)
	        		return false;

	             // For example, a fling from x 400 to x 200 at velocity -800 exceeds the 120
	             // minimum and unmarks the row. Moving 200 the other way marks it.
	             if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE) { // right to left swipe
	            	 partiesInfoAdapter.removeFromSwipePositionList(position);
	            	 partiesInfoAdapter.notifyDataSetChanged();
	             } else if ((e2 .getX() - e1.getX()) > SWIPE_MIN_DISTANCE) { // left to right swipe
	            	 partiesInfoAdapter.addToSwipePositionList(position);
	            	 partiesInfoAdapter.notifyDataSetChanged();
	            	
	             }  
	        }   
	       // SimpleOnGestureListener returns false here, so every path through onFling returns
	       // false.
	       return super.onFling(e1, e2, velocityX, velocityY);
	    } 

	    @Override
	    public boolean onDown(MotionEvent e) {
	        // pointToPosition gives AdapterView.INVALID_POSITION when the touch is not on a row,
	        // and that value is then passed to the adapter on a fling.
	        position = ceaFormBaseListView.pointToPosition((int) e.getX(), (int) e.getY());
	        return super.onDown(e);
	    }

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        // When this returns false, the ListView processes the event itself, so scrolling and
	        // row clicks keep working alongside swipe detection.
	        return gDetector.onTouchEvent(event);
	    }

	    public GestureDetector getDetector() {
	        return gDetector;
	    }
	}
}
