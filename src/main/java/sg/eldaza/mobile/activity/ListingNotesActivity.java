/*
 * Lets the user record notes for one listing (remarks, block, floor, unit, valuation, an asking
 * price on their own listings, and dropdown choices) and post them to the server. The listing
 * arrives in the intent, setViews binds the form and pre-fills it from any existing additional
 * info, and Save validates before posting. A listing opened from search that has no agent-connect
 * id and is not the user's own goes through a folder list first, and the chosen folder's client
 * name is sent with the notes. The view flipper switches between the form page and the folder
 * page, and the listing returned by the server is handed back to the caller in goBack.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.FolderListAdapter;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.common.AnimationUtil;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.domain.AgentFolders;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ListingAdditionaInfoPO;
import sg.eldaza.mobile.listener.OpenSavePhotoPageOnClickListener;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Also acts as the folder list's callback through FolderListInterface, receiving row clicks,
 * new-folder and hide-folder actions from the folder page.
 */
public class ListingNotesActivity extends BaseActivity implements View.OnClickListener, FolderListInterface{
	
	private EditText remarksEditText;
	private EditText blkDescrEditText;
	private EditText floorEditText;
	private EditText unitEditText;
	private EditText valuationEditText;
	private EditText askingEditText;
	private LinearLayout askingRow;
	private Spinner unitDescrSpinner;
	private Spinner floorDescrSpinner;
	private Spinner orientationSpinner;
	private Spinner furnishSpinner;
	private Button saveButton;
	private String error;
	private Runnable saveInfoRunnable;
	/**
	 * The two action strings are sent as the "action" parameter: the folder path uses the first
	 * and a direct save uses the second.
	 */
	protected static String ACTION_AGENT_CONNECT_ADD_LISTING_TO_FOLDER_WITH_PROPERTY_INFO = "addListingToFolderWithListingPropertyInfo";
	protected static String ACTION_AGENT_CONNECT_SAVE_ADDITIONAL_LISTING_INFO = "saveAdditionalListingInfo";
	protected static final String PARAM_ASKING_MIN = "askingMin";
	protected static final String PARAM_FURNISHING = "furnishing";
	protected static final String PARAM_VALUATION = "valuation";
	protected static final String PARAM_UNIT_DESCR = "unitDescr";
	protected static final String PARAM_UNIT = "unit";
	protected static final String PARAM_FLOOR_DESCR = "floorDescr";
	protected static final String PARAM_FLOOR = "floor";
	protected static final String PARAM_BLOCK = "block";
	protected static final String PARAM_REMARKS = "remarks";
	protected static final String PARAM_OWN_LISTING = "ownListing";
	protected static final String PARAM_CLIENT_NAME = "clientName";
	protected static final String PARAM_ORIENTATION = "orientation";
	protected static final String PARAM_MODEL = "model";
	protected static final String PARAM_APP_NAME = "appName";
	protected static final String PARAM_LISTING_PROPERTY_ID = "listingPropertyId";
	private ViewFlipper flipper;
	private FolderListLayout folderListLayout;
	public static String LISTING_PROPERTIES;
	public static String FOLDER_NAME = null;
	private HomeListingPO listingPO;
	public MultiSectionsAdapter2 multiAdapter;
	/**
	 * Compared with "YES" in save; any other value, including null, means the direct save path.
	 */
	private String fromSearchListing;
	/**
	 * Stays null until a save succeeds, and goBack attaches it to the result only when it is set.
	 */
	private HomeListingPO newListingPO;
	private ImageView uploadPhotoImageView;
	private Spinner modelSpinner;
	
	@Override
	int getRootLayout() {
		return R.layout.listing_notes_flipper;
	}

	@Override
	void getParametersFromIntent() {
		// setViews dereferences listingPO without a null check, so the launching intent must carry
		// it under the class's simple name.
		listingPO = (HomeListingPO) getIntent().getSerializableExtra(HomeListingPO.class.getSimpleName());
		fromSearchListing = getIntent().getStringExtra("fromSearchListing");	
	}

	@Override
	void setViews() {
		flipper = (ViewFlipper) findViewById(R.id.flipper_listingNotes);
		folderListLayout = (FolderListLayout) findViewById(R.id.second);
		remarksEditText = (EditText) findViewById(R.id.EditTextValueRemarks);
		blkDescrEditText = (EditText) findViewById(R.id.EditTextValueBlkDescr);
		floorEditText = (EditText) findViewById(R.id.EditTextValueFloor);
		unitEditText = (EditText) findViewById(R.id.EditTextValueUnit);
		valuationEditText = (EditText) findViewById(R.id.EditTextValueValuation);
		askingEditText = (EditText) findViewById(R.id.EditTextValueAsking);
		unitDescrSpinner = (Spinner) findViewById(R.id.spinnerValueUnitDescr);
		furnishSpinner = (Spinner) findViewById(R.id.spinnerValueFurnish);	
		orientationSpinner = (Spinner) findViewById(R.id.spinnerValueOrientation);
		floorDescrSpinner = (Spinner) findViewById(R.id.spinnerValueFloorDescr);	
		saveButton = (Button) findViewById(R.id.ButtonSave);
		saveButton.setOnClickListener(this);
		askingRow = (LinearLayout) findViewById(R.id.TableRowAsking);
		
		uploadPhotoImageView = (ImageView) findViewById(R.id.ImageView_UploadPhotos);
		modelSpinner = (Spinner) findViewById(R.id.spinnerValueModel);
		// The model adapter is chosen by subtype before populateData runs, so the restored index
		// refers to the same array. The model row is hidden on the next line, but its spinner
		// selection is still read and sent on save.
		modelSpinner.setAdapter(getSpinnerAdapter(determineModelArray(listingPO.getSubtype()), android.R.layout.simple_spinner_item));
		findViewById(R.id.layoutModel).setVisibility(View.GONE);
		
		// On own listings the asking row is shown and the block, floor and unit rows are hidden.
		// Those fields can still be filled by populateData below, and their text is still
		// validated and sent.
		if(isOwnListing()) {
			askingRow.setVisibility(View.VISIBLE);
			askingEditText.setText(listingPO.getAskingPrice());
			
			// The upload-photo icon is wired only for exclusive or circle listings, and only when
			// they are the user's own.
			boolean displayPhotoIcon = listingPO.listingIsExclusiveOrCircleListing();
			if(displayPhotoIcon) {
				uploadPhotoImageView.setVisibility(View.VISIBLE);
				uploadPhotoImageView.setOnClickListener(new OpenSavePhotoPageOnClickListener(this, listingPO.getId(), listingPO.getAddress()));
			}
			
			findViewById(R.id.layoutBlk).setVisibility(View.GONE);
			findViewById(R.id.layoutFloor).setVisibility(View.GONE);
			findViewById(R.id.layoutUnit).setVisibility(View.GONE);
		}
	
		if(listingPO.getAdditionalInfo() != null) {
			populateData(listingPO.getAdditionalInfo());
		}
		
		final RelativeLayout topMenuLayout = (RelativeLayout) findViewById(R.id.relativeLayout_topMenu);	
		topMenuLayout.setVisibility(View.VISIBLE);

		multiAdapter = new MultiSectionsAdapter2(this);
		// Both sections share folderListLayout's list, next-image flag and badge map, so loading
		// folders into the layout changes what this adapter shows. Each load-more click moves
		// startIndex on by 10 and calls loadFolders(true).
		multiAdapter.updateOrAddSection("folders", null, false, new FolderListAdapter(this, folderListLayout.folderList, folderListLayout.isShowNextImage, folderListLayout.listingIdMapBadgeNum ));
		multiAdapter.updateOrAddSection("loadMore", null, false, new LoadMoreAdapter(this, new LoadMoreListener() {
			
			@Override
			public void loadMore() {
				folderListLayout.startIndex += 10;
				folderListLayout.loadFolders(true);
				
			}
		}));
		folderListLayout.setAdapter(multiAdapter);
		folderListLayout.getListView().setAdapter(multiAdapter);
		
	}
	
	private void populateData(ListingAdditionaInfoPO infoPO) {
		remarksEditText.setText(infoPO.getRemarks());
		blkDescrEditText.setText(infoPO.getBlk());
		floorEditText.setText(infoPO.getFloor());
		unitEditText.setText(infoPO.getUnit());
		valuationEditText.setText(infoPO.getValuation());
		// Each stored value is turned into a spinner position by searching the matching value
		// array. A value that is not found selects position 0.
		unitDescrSpinner.setSelection(getSelectedIdx(R.array.unitDescValue, infoPO.getUnitType()));
		furnishSpinner.setSelection(getSelectedIdx(R.array.furnishValue, infoPO.getFurnishing()));
		orientationSpinner.setSelection(getSelectedIdx(R.array.orientationValue, infoPO.getOrientation()));
		floorDescrSpinner.setSelection(getSelectedIdx(R.array.floorDescValue, infoPO.getFloorDescr()));
		modelSpinner.setSelection(getSelectedIdx(determineModelArray(listingPO.getSubtype()), infoPO.getModel()));
	}

	/**
	 * Maps the listing subtype code to the model value array: "1" gives hdb3RmModelValue and "5"
	 * gives terraceModelValue. Null, empty or any other code falls back to otherModelValue.
	 */
	private int determineModelArray(String subtype) {
		if(StringUtil.isNullOrEmpty(subtype)) {
			return R.array.otherModelValue;
		}
		if("1".equals(subtype)) {
			return R.array.hdb3RmModelValue;
		}
		if("2".equals(subtype)) {
			return R.array.hdb4RmModelValue;
		}
		if("3".equals(subtype)) {
			return R.array.hdb5RmModelValue;
		}
		if("4".equals(subtype)) {
			return R.array.hdbExecModelValue;
		}
		if("5".equals(subtype)) {
			return R.array.terraceModelValue;
		}
		return R.array.otherModelValue;
	}

	private ArrayAdapter<CharSequence> getSpinnerAdapter(int textArrayResIt, int textViewResId) {
		ArrayAdapter<CharSequence> mySpinnerArrayAdapter = ArrayAdapter
				.createFromResource(this, textArrayResIt,
						textViewResId);
		mySpinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return mySpinnerArrayAdapter;
	}

	
	public void onClick(View v) {
		if(v.getId() == R.id.ButtonSave) {
			// The shared folder list is emptied on every Save click, before validation runs and
			// whether or not it passes.
			this.folderListLayout.folderList.clear();
			String error = validate();
			if(StringUtil.isNullOrEmpty(error)) {
				save();
			} else {
				
				showAlertDialog(getString(R.string.app_name), error);
				
			}
		}
		
	}
	
	
	
	public void save() {
		// The folder page is used only when all three conditions hold. Otherwise the notes are
		// posted at once with no client name, and the flipper is left on the form.
		if ("YES".equals(fromSearchListing)
				&& StringUtil.isNullOrEmpty(listingPO .getAgentConnectListingPropertyId()) && !isOwnListing()) {
			showFolderListView();
			this.folderListLayout.loadFolders(false);
		} else {
			saveAdditionalInfo(ACTION_AGENT_CONNECT_SAVE_ADDITIONAL_LISTING_INFO, null, false);
		}
	}
	
	
	/**
	 * Builds a one-element JSON array of the form [{"id":..., "exclusive":...}]. The id is the
	 * agent-connect id when one is set, otherwise the listing id. If the JSON building throws, the
	 * error is logged and an empty string is sent instead.
	 */
	private String convertListingListToString() {		
		String listingIds = "";
		JSONArray arrayObj = new JSONArray();
		try {
			JSONObject obj = new JSONObject();
			obj.put("id", StringUtil.isNullOrEmpty(listingPO.getAgentConnectListingPropertyId()) ? listingPO.getId() : listingPO.getAgentConnectListingPropertyId());
			obj.put("exclusive", listingPO.getExclusive());	
			arrayObj.put(obj);
			listingIds = arrayObj.toString();
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
		}
		
		return listingIds;
	}
	
	/**
	 * Text fields are added only when non-empty. Spinner fields are added only when their key
	 * string is not "", so an empty key means "not chosen".
	 */
	private Map<String, String> populateSaveInfoParameterMap(String action, String folderName) {			
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", action);
		String remarks = remarksEditText.getText().toString();
		String valuation = valuationEditText.getText().toString();
		String blk = blkDescrEditText.getText().toString();
		String floor = floorEditText.getText().toString();
		String unit = unitEditText.getText().toString();
		parametersMap.put(PARAM_LISTING_PROPERTY_ID, this.convertListingListToString());
		
	    if (!"".equals(getFurnishingValue())) {
	    	 parametersMap.put(PARAM_FURNISHING, getFurnishingValue());
	    }
	    
	    if (!StringUtil.isNullOrEmpty(remarks)) {
	    	 parametersMap.put(PARAM_REMARKS, remarks);
	    }
	    
	    if (!StringUtil.isNullOrEmpty(valuation)) {
	    	 parametersMap.put(PARAM_VALUATION, valuation);
	    }
	    
	    if (!StringUtil.isNullOrEmpty(blk)) {
	    	 parametersMap.put(PARAM_BLOCK, blk);
	    }
	    
	    if (!StringUtil.isNullOrEmpty(floor)) {
	    	 parametersMap.put(PARAM_FLOOR, floor);
	    }
	    
	    if (!StringUtil.isNullOrEmpty(unit)) {
	    	 parametersMap.put(PARAM_UNIT, unit);
	    }
	    
	    if (!"".equals(getUnitDescrValue())) {
	    	 parametersMap.put(PARAM_UNIT_DESCR, getUnitDescrValue());
	    }
	    
	    if (!"".equals(getFloorDescrValue())) {
	    	 parametersMap.put(PARAM_FLOOR_DESCR, getFloorDescrValue());
	    }
	    
	    if (!"".equals(getOrientationDescrValue())) {
	    	 parametersMap.put(PARAM_ORIENTATION, getOrientationDescrValue());
	    }
	    
	    if (!"".equals(getModelValue(listingPO.getSubtype()))) {
	    	 parametersMap.put(PARAM_MODEL, getModelValue(listingPO.getSubtype()));
	    }
	    
	    if (folderName != null) {
	    	parametersMap.put(PARAM_CLIENT_NAME, folderName);
	    }
	    
	    // Own listings are flagged with ownListing=YES, and only these carry askingMin, which is
	    // omitted when the asking field is empty.
	    if (isOwnListing()) {
	    	parametersMap.put(PARAM_OWN_LISTING, "YES");
	       	
	       	
	       	String asking = askingEditText.getText().toString();
	       	if(!StringUtil.isNullOrEmpty(asking)) {
	       		parametersMap.put(PARAM_ASKING_MIN, asking);
	       	}
	    }
	    return parametersMap;
	}
	
	
	
	/**
	 * Posts the parameters to the cobroke endpoint with SimpleRequestResponseTask. The handler
	 * reads the "listing" object from the response and maps it with Jackson into newListingPO. On
	 * the folder path it shows the "added" message and flips back to the form; on a direct save it
	 * shows the "saved" message.
	 */
	private void saveAdditionalInfo(String action, String folderName, final boolean hideFolderView) {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, url, populateSaveInfoParameterMap(action, folderName), "listing", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			public void handleResponse(JSONObject json) throws Exception {
				JSONObject listingObject = (JSONObject) json.get("listing");
				newListingPO = getJacksonObjMapper().readValue(listingObject.toString(), HomeListingPO.class);
				
				if(hideFolderView) {
					showAlertDialog(getString(R.string.app_name), getString(R.string.listingNotes_listingInfoAddedSuccessfully));
					hideFolders();
				} else {
					showAlertDialog(getString(R.string.app_name), getString(R.string.listingNotes_listingInfoSaveSuccessfully));
				}
			}
		});
		task.execute();
	}
	
	

	
	private void hideFolders() {
					
		// hideFolders and showFolders use opposite animation pairs, so the folder page slides up
		// over the form and slides back down when leaving.
		flipper.setInAnimation(AnimationUtil.inFromTopAnimation());
		flipper.setOutAnimation(AnimationUtil.outToBottomAnimation());
		flipper.showPrevious();
	}
	
	
	private void showFolders() {
	
		flipper.setInAnimation(AnimationUtil.inFromBottomAnimation());
		flipper.setOutAnimation(AnimationUtil.outToTopAnimation());
		flipper.showNext();
	}
	
	


	/**
	 * Uses the spinner index directly as an index into a second string array. That array must line
	 * up entry for entry with the spinner's array, or the wrong key is sent or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	private String getSelectedValue(int res, int idx) {
		Resources resources = getResources();
		
		String keyArray[] = resources
				.getStringArray(res);

		String selectedValue = keyArray[idx];
		
		return selectedValue;
	}
	
	/**
	 * Returns the first match found by a linear search. A null value never matches, so it gives 0,
	 * the same result as an unknown value.
	 */
	private int getSelectedIdx(int valueRes, String value) {
		Resources resources = getResources();
		
		String valueArray[] = resources
				.getStringArray(valueRes);
		
		for(int i = 0;  i < valueArray.length;  i++) {
			if(valueArray[i].equals(value)) {
				return i;
			}
		}
		
		return 0;
	}
	
	private String getModelValue(String subtype) {
		// For an ArrayAdapter-backed spinner the item id is the position. Position 0 is treated as
		// no model and sends nothing. Other positions are read from the subtype's value array,
		// unlike the other spinners, which use separate key arrays.
		int idx = (int) modelSpinner.getSelectedItemId();
		if (idx == 0) {
             return "";
        }
		return getSelectedValue(determineModelArray(subtype), idx);
	}
	
	private String getFurnishingValue() {
        // Position 0 is looked up like any other position. populateSaveInfoParameterMap drops the
        // parameter only if the key found there is empty.
        int idx = (int) furnishSpinner.getSelectedItemId();

        return getSelectedValue(R.array.furnishKey, idx);
        
	}

	private String getUnitDescrValue() {
        int idx = (int) unitDescrSpinner.getSelectedItemId();

        return getSelectedValue(R.array.unitDescKey, idx);
        
	}

	private String getFloorDescrValue() {
        int idx = (int) floorDescrSpinner.getSelectedItemId();

        return getSelectedValue(R.array.floorDescKey, idx);
        
	}
	
	private String getOrientationDescrValue() {
        int idx = (int) orientationSpinner.getSelectedItemId();
        
        return getSelectedValue (R.array.orientationKey, idx);
	}

	/**
	 * The check is case-insensitive, so "yes" and "YES" both count as own listings, and a null
	 * value does not.
	 */
	private boolean isOwnListing() {
    	String ownListing = listingPO.getOwnListing();
    	
    	return ownListing != null && ownListing.equalsIgnoreCase("Yes");
    }
	
	@Override
	  protected void onResume() {
		super.onResume();
	    
	  }
	
	/**
	 * Collects a newline-prefixed message for each bad field and adds "Error:" only if at least
	 * one was found. For example, floor "3A" and unit "x" give "Error:\nFloor is not valid.\nUnit
	 * is not valid.". An empty result lets the save go ahead.
	 */
	private String validate() {
		String error = "";
		
		if(isOwnListing()) {
			String asking = askingEditText.getText().toString();
			if(!StringUtil.isNullOrEmpty(asking)) {
				try {
					// The parsed asking price is thrown away; only a NumberFormatException counts
					// as invalid input.
					CommonUtil.convertPriceStringToInteger(asking);
				} catch (NumberFormatException e) {
					error += "\nAsking is not valid.";
				}
			}
		}
		
		String blk = blkDescrEditText.getText().toString();
		if(!StringUtil.isNullOrEmpty(blk)) {
			// Block text longer than 10 characters is rejected; exactly 10 characters passes.
			if(blk.length() > 10) {
				error += "\nBlk should be less than 10 characters.";
			}
		}
		
		String floor = floorEditText.getText().toString();
		if(!StringUtil.isNullOrEmpty(floor)) {
			try {
				// Floor and unit must parse as plain integers, so values like "03" pass but "12A"
				// fails.
				Integer.parseInt(floor);
			} catch (NumberFormatException e) {
				error += "\nFloor is not valid.";
			}
		}
		
		String unit = unitEditText.getText().toString();
		if(!StringUtil.isNullOrEmpty(unit)) {
			try {
				Integer.parseInt(unit);
			} catch (NumberFormatException e) {
				error += "\nUnit is not valid.";
			}
		}
		
		
		String valuation = valuationEditText.getText().toString();
		if(!StringUtil.isNullOrEmpty(valuation)) {
			try {
				CommonUtil.convertPriceStringToInteger(valuation).toString();
			} catch (NumberFormatException e) {
				error += "\nValuation is not valid.";
			}
		}

		if(!StringUtil.isNullOrEmpty(error)) {
			error = "Error:" + error;
		}
		
		return error;
	}




	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long id) {
		// The clicked position is used directly as an index into folderListLayout's folder list.
		// The notes are then posted with that folder's client name, and the folder page is closed
		// when the save succeeds.
		AgentFolders folder = (AgentFolders) folderListLayout.getFolderList().get(position);
		String selectedFolderName = folder.getClientName().toString();
		saveAdditionalInfo(ACTION_AGENT_CONNECT_ADD_LISTING_TO_FOLDER_WITH_PROPERTY_INFO, selectedFolderName, true);
		
	}

	public void deleteFolder(String folderName) {
	}

	public void addNewFolder(View view) {
		folderListLayout.addNewFolder(false);
	}

	public void hideFolderListView(View view) {
		hideFolders();
	}
	
	public void showFolderListView() {
		showFolders();
	}
	
	/**
	 * The result code is always 1. The updated listing is attached only if a save in this screen
	 * succeeded, so callers must check for the extra.
	 */
	public void goBack(View view) {
        Intent in = new Intent();
        if (newListingPO != null) {
            in.putExtra(HomeListingPO.class.getSimpleName(), newListingPO);
        }
        setResult(1, in);
        finish();
    }
	
	/**
	 * Always shows exactly one "load more" row. The click listener is set again on every getView
	 * call, so a recycled row keeps working.
	 */
	private class LoadMoreAdapter extends SimpleBaseAdapter {

		private Context context;
		private LoadMoreListener listener;

		public LoadMoreAdapter(Context context, LoadMoreListener listener) {
			this.context = context;
			this.listener = listener;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.valuation_requests_row_load_more, null);
			}

			TextView textViewLoadMore = (TextView) convertView.findViewById(R.id.textView_loadMore);

			textViewLoadMore.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					listener.loadMore();
				}
			});

			return convertView;
		}
	}
	
	/**
	 * Lets the load-more row ask the activity to fetch the next page of folders without the
	 * adapter knowing about the folder layout.
	 */
	private interface LoadMoreListener {
		void loadMore();
	}
	

	
}
