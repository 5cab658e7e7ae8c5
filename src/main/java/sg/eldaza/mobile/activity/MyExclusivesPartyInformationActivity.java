/*
 * Shows and edits one party of a CEA form, either the estate agent or a client, and sends the
 * updated parties back to the caller. The party lists, the client's position and the signature
 * list arrive as intent extras. If the party is not yet signed, the form sections are fetched from
 * the server and prefilled from the party's stored values; otherwise the rows are taken from the
 * intent. Adapter rows are drawn into a scroll container, with the stored signature image as a
 * trailing view. Done validates the rows, writes them into the estate agent or client list, posts
 * every party in the background, and on success returns them with RESULT_OK. Tapping the signature
 * row opens the terms screen under request code 88, whose result restores the state and rebuilds
 * the rows.
 */
package sg.eldaza.mobile.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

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

import sg.eldaza.mobile.adapter.MergeAdapter;
import sg.eldaza.mobile.adapter.MyExclusivesCeaFormPartyInfoAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.domain.CeaFormClientPO;
import sg.eldaza.mobile.domain.CeaFormEstateAgentPO;
import sg.eldaza.mobile.domain.CeaFormRowPO;
import sg.eldaza.mobile.domain.CeaFormSectionPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyExclusivesPartyInformationActivity extends MyExclusivesCeaFormBaseActivity {
	private ViewGroup viewGroupRowContainer;
	private ScrollView scrollViewRows;
	private MergeAdapter mergeAdapter;
	private MyExclusivesCeaFormPartyInfoAdapter ceaFormBaseAdapter;
	protected static String ACTION_AGENT_CONNECT_GET_CEA_FORM_PARTY_VIEW_CONTROLLER = "getCeaFormPartyViewController";
	protected static String ACTION_AGENT_CONNECT_GET_CEA_FORM_ESTATE_AGENT_PARTY_VIEW_CONTROLLER = "getCeaFormEstateAgentPartyViewController";
	private static String ACTION_AGENT_CONNECT_SUBMIT_PARTIES_INFO = "submitPartiesInfo";
	protected static final String PARAM_FORM_TYPE = "formType";
	protected static final String PARAM_FORM_ID = "formId";
	private static final String PARAM_DATA_DICTIONARY = "dataDictionary";
	private ActionsLinearLayout actionBar;
	/**
	 * Rebuilt on every call of generatePartiesInfoParam: the estate agent first if present, then
	 * each client in list order.
	 */
	private ArrayList<Object> partiesArrayList = new ArrayList<Object>();

	private CeaFormEstateAgentPO estateAgentPo;
	/**
	 * Replaced by the intent extra. clientPositionInList indexes it 1-based, so position 2 is
	 * element 1.
	 */
	private ArrayList<CeaFormClientPO> clientsInfoArrayList = new ArrayList<CeaFormClientPO>();
	/**
	 * Slot 0 holds the estate agent's signature and slot n holds the signature of client n
	 * (1-based), matching clientPositionInList; null marks an unsigned slot.
	 */
	private ArrayList<String> signaturesArrayList = new ArrayList<String>();
	/**
	 * Maps each row key value to the party's stored row value; filled only when an existing client
	 * is edited.
	 */
	private HashMap<String, String> clientInfoMap = new HashMap<String, String>();
	private HashMap<String, String> estateAgentInfoMap = new HashMap<String, String>();
	private boolean isAddNewParty = false;

	private boolean isEstateAgent = false;
	private boolean isSigned = false;
	/**
	 * Taken from the intent, -1 when absent; a positive value selects an existing client.
	 */
	private int clientPositionInList;
	private ImageView signatureImageView;
	/**
	 * Base64 text of the signature image currently shown.
	 */
	private String encodedImageInString = "";

	@Override
	int getRootLayout() {
		return R.layout.my_exclusives_residential_sale_layout;
	}

	@Override
	void getParametersFromIntent() {
		formType = getIntent().getStringExtra(PARAM_FORM_TYPE);
		formId = getIntent().getStringExtra(PARAM_FORM_ID);
		estateAgentPo = getIntent().getParcelableExtra("estateAgentInfo");
		isEstateAgent = getIntent().getBooleanExtra("estateAgentView", false);
		clientsInfoArrayList = getIntent().getParcelableArrayListExtra("clientInfoLisT");
		clientPositionInList = getIntent().getIntExtra("clientPositionInList", -1);
		signaturesArrayList = getIntent().getStringArrayListExtra("signaturesList");
		isSigned = getIntent().getBooleanExtra("isSigned", false);
		isAddNewParty = getIntent().getBooleanExtra("addNewParty", false);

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
		findViewById(R.id.imageView_save).setVisibility(View.GONE);
		actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
		actionBar.setVisibility(View.VISIBLE);
		// Done runs the same validation, list update and save as onClick for ButtonDone; the two
		// bodies must be kept in step.
		actionBar.addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.done), true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing focus first commits any value still being typed in the focused field
				// before the rows are read.
				clearFocusOnAllFields(viewGroupRowContainer.getFocusedChild());
				if (validateAllRequiredFields()) {
					Intent i = new Intent();
					if (isAddNewParty) {
						System.out.println("isAddNewParty ");
						// The new client is appended before the save. onPostExecute removes the
						// last entry again on an error, so pressing Done again does not add
						// it twice.
						clientInfoMap = generatePartyInfoMapFrRowPoList(ceaFormAllSectionsRowPOList);
						CeaFormClientPO clientPo = convertClientInfoMapToClientPO(clientInfoMap);
						clientsInfoArrayList.add(clientPo);

					} else {
						if (isEstateAgent) {
							estateAgentInfoMap = generatePartyInfoMapFrRowPoList(ceaFormAllSectionsRowPOList);
							estateAgentPo = convertEstateAgentInfoMapToEstateAgentPO(estateAgentInfoMap);
						} else {
							clientInfoMap = generatePartyInfoMapFrRowPoList(ceaFormAllSectionsRowPOList);
							CeaFormClientPO clientPo = convertClientInfoMapToClientPO(clientInfoMap);
							// For clientPositionInList 2 this replaces element 1, the second
							// client.
							clientsInfoArrayList.set(clientPositionInList - 1, clientPo);

						}

					}
					// This intent becomes the activity result only after the save succeeds; on
					// failure it is dropped.
					i.putExtra("estateAgentInfo", estateAgentPo);
					i.putExtra("clientInfoLisT", clientsInfoArrayList);
					i.putExtra("signaturesList", signaturesArrayList);
					i.putExtra(PARAM_FORM_TYPE, formType);
					i.putExtra(PARAM_FORM_ID, formId);
					new savePartiesInfoToServerAsyncTask(MyExclusivesPartyInformationActivity.this).execute(i);
				} else {
					showFillAllRequiredFieldsAlertDialog();
				}
			}

		}));
		actionBar.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor));
		actionBar.drawActionBar();

		// Only an existing client (a positive position) gets a prefill map; a new party or the
		// agent view leaves clientInfoMap empty.
		if (clientPositionInList > 0) {
			clientInfoMap = convertClientPOToClientInfoMap((clientPositionInList - 1), clientsInfoArrayList);
		}
		estateAgentInfoMap = convertEstateAgentPOToEstateAgentInfoMap(estateAgentPo);

		ceaFormBaseListView = (ListView) findViewById(R.id.ListViewCEAFormDetails);
		// The list view stays hidden; rows are inflated by hand into the scroll view's container
		// instead.
		ceaFormBaseListView.setVisibility(View.GONE);
		viewGroupRowContainer = (ViewGroup) findViewById(R.id.viewGroup_rowsContainer);
		viewGroupRowContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearFocusOnAllFields(viewGroupRowContainer.getFocusedChild());

			}
		});
		scrollViewRows = (ScrollView) findViewById(R.id.scrollView_rows);
		scrollViewRows.setVisibility(View.VISIBLE);

		// When data changes, this rebinds the views already in the container 50 ms later instead
		// of adding new ones.
		mergeAdapter = new MergeAdapter() {

			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						createOrUpdateViewsForRows(false);
					};
				}, 50L);
			}
		};
		ceaFormBaseAdapter = new MyExclusivesCeaFormPartyInfoAdapter(this);
		ceaFormBaseAdapter.setEditTextRequestFocusMode(true);
		// Reserves an empty signature slot at the end for the new party. For example, with the
		// agent and two clients the list grows from size 3 to 4, and the click handler later sets
		// the new party's position to 3.
		if (isAddNewParty && !isSigned) {
			signaturesArrayList.add(null);
		}
		if (!isSigned) {

			startThreadToRetrieveFormDetails();
		} else {
			// A signed party skips the server call and reuses rows loaded earlier or carried in
			// the intent.
			if (ceaFormAllSectionsRowPOList.size() == 0) {
				ceaFormAllSectionsRowPOList = getIntent().getParcelableArrayListExtra("ceaFormRowPOList");
			}
			ceaFormBaseAdapter.clearRows();
			ceaFormBaseAdapter.addRows(ceaFormAllSectionsRowPOList);
			ceaFormBaseAdapter.triggerRepresenterRowToggles();
			mergeAdapter.addAdapter(ceaFormBaseAdapter);
			checkIfShowSignature();
			createOrUpdateViewsForRows(true);
		}

	}

	/**
	 * Create mode appends one view per adapter position without clearing the container, so it must
	 * run only once per fill. Update mode passes the existing child at the same index as
	 * convertView so the adapter rebinds it in place; this assumes child order matches adapter
	 * positions.
	 */
	private void createOrUpdateViewsForRows(boolean isCreate) {
		if (viewGroupRowContainer != null && mergeAdapter != null) {
			int adapterCount = mergeAdapter.getCount();
			View item;

			for (int i = 0; i < adapterCount; i++) {
				if (isCreate) {
					item = mergeAdapter.getView(i, null, null);
					checkSignSiganitureOnClick(item);
					viewGroupRowContainer.addView(item);
				} else {
					item = mergeAdapter.getView(i, viewGroupRowContainer.getChildAt(i), null);
				}

			}

		}
	}

	/**
	 * Same as createOrUpdateViewsForRows, but empties the container first; used when the adapters
	 * are rebuilt after the signature screen returns.
	 */
	private void createOrUpdateViewsForRows2(boolean isCreate) {
		if (viewGroupRowContainer != null && mergeAdapter != null) {
			viewGroupRowContainer.removeAllViews();

			int adapterCount = mergeAdapter.getCount();
			View item;

			for (int i = 0; i < adapterCount; i++) {
				if (isCreate) {
					item = mergeAdapter.getView(i, null, null);
					checkSignSiganitureOnClick(item);
					viewGroupRowContainer.addView(item);
				} else {
					item = mergeAdapter.getView(i, viewGroupRowContainer.getChildAt(i), null);
				}

			}

		}
	}

	/**
	 * Only LinearLayout rows tagged "partySignature" become clickable. Each LinearLayout row must
	 * carry a tag under LinearLayoutCEARow, since toString is called on it directly.
	 */
	private void checkSignSiganitureOnClick(View view) {
		if ((view instanceof LinearLayout)) {
			if ((view.getTag(R.id.LinearLayoutCEARow).toString()).equalsIgnoreCase("partySignature")) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes the whole editing state so the terms screen can send it back
						// through onActivityResult under request code 88.
						Intent i = new Intent(getApplicationContext(), MyExclusiveTermsAndConditionsActivity.class);
						i.putExtra(PARAM_DATA_DICTIONARY, generateDataDictionary());
						if (isAddNewParty) {
							i.putExtra("addNewParty", true);
							clientInfoMap = generatePartyInfoMapFrRowPoList(ceaFormAllSectionsRowPOList);
							CeaFormClientPO clientPo = convertClientInfoMapToClientPO(clientInfoMap);
							i.putExtra("newPartyInfo", clientPo);
							// The new party's position is the last signature slot, the one
							// reserved in setViews.
							clientPositionInList = signaturesArrayList.size() - 1;

						}
						i.putExtra("estateAgentView", isEstateAgent);
						i.putExtra("estateAgentInfo", estateAgentPo);
						i.putExtra("ceaFormRowPOList", ceaFormAllSectionsRowPOList);
						i.putExtra("clientInfoLisT", clientsInfoArrayList);
						i.putExtra("clientPositionInList", clientPositionInList);
						i.putStringArrayListExtra("signaturesList", signaturesArrayList);
						i.putExtra(PARAM_FORM_TYPE, formType);
						i.putExtra(PARAM_FORM_ID, formId);
						startActivityForResult(i, 88);
					}
				});
			}
		}
	}

	@Override
	public void getFormDetails() {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> parametersMap = new HashMap<String, String>();
		if (isEstateAgent) {
			parametersMap.put("action", ACTION_AGENT_CONNECT_GET_CEA_FORM_ESTATE_AGENT_PARTY_VIEW_CONTROLLER);
		} else {
			parametersMap.put("action", ACTION_AGENT_CONNECT_GET_CEA_FORM_PARTY_VIEW_CONTROLLER);
		}
		parametersMap.put(PARAM_FORM_TYPE, formType);
		parametersMap.put(PARAM_FORM_ID, formId);
		new SimpleRequestResponseTask(this, url, parametersMap, "dataArray", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleResponse(JSONObject json) throws Exception {

				JSONArray dataArrayFromServerJsonArray = json.getJSONArray("dataArray");

				for (int i = 0; i < dataArrayFromServerJsonArray.length(); i++) {
					JSONObject ceaFormSectionJsonPO = dataArrayFromServerJsonArray.getJSONObject(i);
					ceaFormSectionPO = getJacksonObjMapper().readValue(ceaFormSectionJsonPO.toString(), CeaFormSectionPO.class);
					ceaFormPerSectionRowPOList = ceaFormSectionPO.getRowArray();
					// The section's title rows come first; its data rows are appended after them
					// below.
					ArrayList<CeaFormRowPO> rowsAndTitlesPOList = adaptSectionPoAsRowPo(ceaFormSectionPO);
					JSONArray rowArray = ceaFormSectionJsonPO.getJSONArray("rowArray");
					for (int rowIndex = 0; rowIndex < ceaFormPerSectionRowPOList.size(); rowIndex++) {
						JSONArray pickerSelectionArray = rowArray.getJSONObject(rowIndex).getJSONArray("pickerSelection");
						CeaFormRowPO rowPo = ceaFormPerSectionRowPOList.get(rowIndex);
						rowPo.setPickerSelection(convertJsonArrayToJavaArray(pickerSelectionArray));
						String keyValue = rowPo.getKeyValue();
						String rowValue = rowPo.getRowValue();

						// Prefill the row with the party's stored value, if any
						if (!isEstateAgent && !isAddNewParty) {
							String storedValue = clientInfoMap.get(keyValue);
							if (!StringUtil.isNullOrEmpty(storedValue)) {
								rowPo.setRowValue(storedValue);
							}

						} else {
							if (isEstateAgent) {
								String storedValue = estateAgentInfoMap.get(keyValue);
								if (!StringUtil.isNullOrEmpty(storedValue)) {
									rowPo.setRowValue(storedValue);
								}

							}
						}

						ceaFormPerSectionRowPOList.set(rowIndex, rowPo);
					}
					// add rows to base adapter

					rowsAndTitlesPOList.addAll(ceaFormPerSectionRowPOList);
					ceaFormBaseAdapter.addRows(rowsAndTitlesPOList);
					// The accumulated list is what Done reads to rebuild the party map.
					ceaFormAllSectionsRowPOList.addAll(rowsAndTitlesPOList);
				}
				// The signature view is added after the row adapter so it renders below every
				// section.
				ceaFormBaseAdapter.triggerRepresenterRowToggles();
				mergeAdapter.addAdapter(ceaFormBaseAdapter);
				checkIfShowSignature();
				createOrUpdateViewsForRows(true);
			}
		}).execute();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ButtonDone) {
			clearFocusOnAllFields(viewGroupRowContainer.getFocusedChild());
			if (validateAllRequiredFields()) {
				Intent i = new Intent();
				if (isAddNewParty) {
					System.out.println("isAddNewParty ");
					clientInfoMap = generatePartyInfoMapFrRowPoList(ceaFormAllSectionsRowPOList);
					CeaFormClientPO clientPo = convertClientInfoMapToClientPO(clientInfoMap);
					clientsInfoArrayList.add(clientPo);

				} else {
					if (isEstateAgent) {
						estateAgentInfoMap = generatePartyInfoMapFrRowPoList(ceaFormAllSectionsRowPOList);
						estateAgentPo = convertEstateAgentInfoMapToEstateAgentPO(estateAgentInfoMap);
					} else {
						clientInfoMap = generatePartyInfoMapFrRowPoList(ceaFormAllSectionsRowPOList);
						CeaFormClientPO clientPo = convertClientInfoMapToClientPO(clientInfoMap);
						clientsInfoArrayList.set(clientPositionInList - 1, clientPo);

					}

				}
				i.putExtra("estateAgentInfo", estateAgentPo);
				i.putExtra("clientInfoLisT", clientsInfoArrayList);
				i.putExtra("signaturesList", signaturesArrayList);
				i.putExtra(PARAM_FORM_TYPE, formType);
				i.putExtra(PARAM_FORM_ID, formId);
				new savePartiesInfoToServerAsyncTask(this).execute(i);
			} else {
				showFillAllRequiredFieldsAlertDialog();
			}
		}

	}

	/**
	 * Serialises {"partiesInfo": [agent, clients...], "formId", "formType"}. A serialization
	 * failure is only printed, and the method returns the empty string.
	 */
	protected String generatePartiesInfoParam() {
		String jsonInStr = "";
		partiesArrayList.clear();
		if (estateAgentPo != null) {
			partiesArrayList.add(estateAgentPo);
		}
		for (CeaFormClientPO clientPo : clientsInfoArrayList) {
			partiesArrayList.add(clientPo);
		}
		Map<String, Object> dataDictionaryMap = new HashMap<String, Object>();
		dataDictionaryMap.put("partiesInfo", partiesArrayList);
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

	@Override
	protected String generateDataDictionary() {
		String jsonInStr = "";
		Map<String, String> dataDictionaryMap = new HashMap<String, String>();
		dataDictionaryMap.put(PARAM_FORM_TYPE, formType);
		dataDictionaryMap.put(PARAM_FORM_ID, formId);
		try {
			jsonInStr = getJacksonObjMapper().writeValueAsString(dataDictionaryMap);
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

	/**
	 * The agent view reads slot 0; a client reads slot clientPositionInList, and the size check
	 * avoids going past the end. The image is decoded from Base64, scaled to 200x200 and added to
	 * the merge adapter, so the row adapter must already be added.
	 */
	protected void checkIfShowSignature() {

		boolean signtureExists = false;
		if (isEstateAgent && !signaturesArrayList.isEmpty() && signaturesArrayList.get(0) != null) {
			encodedImageInString = signaturesArrayList.get(0);
			signtureExists = true;
		} else if (clientPositionInList != -1 && signaturesArrayList.size() > clientPositionInList && signaturesArrayList.get(clientPositionInList) != null) {
			encodedImageInString = signaturesArrayList.get(clientPositionInList);
			signtureExists = true;
		}
		if (signtureExists) {

			signatureImageView = (ImageView) LayoutInflater.from(this).inflate(R.layout.my_exclusives_cea_form_signature_layout, null);
			signatureImageView.setBackgroundColor(Color.GRAY);
			signatureImageView.setVisibility(View.VISIBLE);
			byte[] decodedString = Base64.decode(encodedImageInString, Base64.DEFAULT);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true; // Tell to gc that whether it needs free
										// memory, the Bitmap can be cleared
			options.inInputShareable = true; // Which kind of reference will be
												// used to recover the Bitmap
												// data after being clear, when
												// it will be used in the
												// future
			Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
			// Scaling with filtering off keeps the bitmap size fixed regardless of the source
			// resolution.
			decodedByte = Bitmap.createScaledBitmap(decodedByte, 200, 200, false);

			signatureImageView.setImageBitmap(decodedByte);
			mergeAdapter.addView(signatureImageView);
		}
	}

	/**
	 * Reads the encoded image from this activity's own launch intent. For a client, slot 0 is
	 * first filled with "" so client slots stay aligned. A position inside the list replaces that
	 * slot: with size 3, position 1 replaces index 1. Otherwise the image is appended.
	 */
	protected void storeSignatureToList() {
		Intent i = getIntent();
		encodedImageInString = i.getStringExtra("encodedImageInString");
		if (isEstateAgent) {
			if (signaturesArrayList.size() == 0) {
				signaturesArrayList.add(encodedImageInString);
			} else {
				signaturesArrayList.set(0, encodedImageInString);
			}

		} else {

			if (signaturesArrayList.size() == 0) {
				signaturesArrayList.add("");
			}
			clientPositionInList = i.getIntExtra("clientPositionInList", -1);
			// Replace an existing slot, otherwise append
			if (clientPositionInList >= 0 && clientPositionInList < signaturesArrayList.size()) {
				signaturesArrayList.set(clientPositionInList, encodedImageInString);
			} else {
				signaturesArrayList.add(encodedImageInString);
			}

		}

	}

	/**
	 * Shows a progress dialog, posts all parties off the UI thread, then reports the outcome back
	 * on the UI thread through the keys of the result map.
	 */
	private class savePartiesInfoToServerAsyncTask extends AsyncTask<Intent, Void, HashMap<String, String>> {
		Context ctx;
		ProgressDialog progressDialog;
		Intent intent;

		public savePartiesInfoToServerAsyncTask(Context ctx) {
			this.ctx = ctx;
			this.progressDialog = new ProgressDialog(this.ctx);
		}

		@Override
		protected void onPreExecute() {
			this.progressDialog.setTitle("Please wait...");
			this.progressDialog.setMessage("Saving information ...");
			this.progressDialog.setIndeterminate(false);
			this.progressDialog.show();
		}

		@Override
		protected HashMap<String, String> doInBackground(Intent... intents) {
			String errorMsg = "";
			HashMap<String, String> results = new HashMap<String, String>();
			String url = PackageUtil.getBaseUrl(ctx) + "/mobile/cobroke/postCobrokeListing2.cobroke";
			Map<String, String> parametersMap = new HashMap<String, String>();
			// Runs on the background thread and reads the activity's party fields directly.
			parametersMap.put(PARAM_DATA_DICTIONARY, generatePartiesInfoParam());
			parametersMap.put("action", ACTION_AGENT_CONNECT_SUBMIT_PARTIES_INFO);

			// Kept so that onPostExecute can return it as the activity result.
			this.intent = intents[0];

			try {
				JSONObject finalResult = JSONHTTPPoster.doPost(this.ctx, url, parametersMap);
				boolean hasError = false;
				try {
					// getString throws JSONException when there is no "Error" key, so reaching the
					// next line means the server reported an error.
					errorMsg = finalResult.getString("Error");
					hasError = true;
				} catch (JSONException jsone) {
					// No "Error" from server.
				}
				if (hasError) {
					results.put("serverErrorMsg", errorMsg);
				}

			} catch (Exception e) {
				// Any failure during the post itself, including a null response, is reported under
				// a separate key with a generic message.
				results.put("streetsineErrorMsg", getString(R.string.errorEncountered));
				Log.e("BACKGROUND_PROC", String.valueOf(e.getMessage()));
			}
			return results;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> results) {
			String serverErrorMsg = results.get("serverErrorMsg");
			String streetsineErrorMsg = results.get("streetsineErrorMsg");

			if (this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}

			// The local error is checked before the server error. Either one removes the client
			// appended for a new party and keeps the screen open, so Done can be retried without
			// adding a duplicate.
			if (!StringUtil.isNullOrEmpty(streetsineErrorMsg)) {
				((MyExclusivesPartyInformationActivity) this.ctx).showAlertDialog(this.ctx.getString(R.string.app_name), streetsineErrorMsg);
				// Remove the last new client added
				if (isAddNewParty) {
					clientsInfoArrayList.remove(clientsInfoArrayList.size() - 1);
				}
			} else if (!StringUtil.isNullOrEmpty(serverErrorMsg)) {
				((MyExclusivesPartyInformationActivity) this.ctx).showAlertDialog(this.ctx.getString(R.string.app_name), serverErrorMsg);
				// Remove the last new client added
				if (isAddNewParty) {

					clientsInfoArrayList.remove(clientsInfoArrayList.size() - 1);
				}
			} else {
				// Only a save with neither error returns the updated parties and closes the
				// screen.
				setResult(RESULT_OK, intent);
				finish();

			}
		}
	}

	/**
	 * Converts the client's bean properties into a key-to-value map through Jackson. A position
	 * past the end returns an empty map.
	 */
	private HashMap<String, String> convertClientPOToClientInfoMap(int position, ArrayList<CeaFormClientPO> clientsInfoArrayList) {
		HashMap<String, String> clientInfoMap = new HashMap<String, String>();
		if (position < clientsInfoArrayList.size()) {
			CeaFormClientPO clientPo = clientsInfoArrayList.get(position);
			clientInfoMap = getJacksonObjMapper().convertValue(clientPo, HashMap.class);
			Iterator<String> i = clientInfoMap.values().iterator();
			int j = 0;
			while (i.hasNext()) {
				i.next();
				j++;
			}
		}
		return clientInfoMap;
	}

	/**
	 * Builds the agent's prefill map through Jackson in the same way as the client conversion;
	 * toString is called on every value.
	 */
	private HashMap<String, String> convertEstateAgentPOToEstateAgentInfoMap(CeaFormEstateAgentPO estateAgentPo) {
		HashMap<String, String> estateAgentInfoMap = new HashMap<String, String>();
		estateAgentInfoMap = getJacksonObjMapper().convertValue(estateAgentPo, HashMap.class);
		Iterator<?> i = estateAgentInfoMap.values().iterator();
		int j = 0;
		while (i.hasNext()) {
			i.next().toString();
			j++;
		}

		return estateAgentInfoMap;
	}

	/**
	 * Jackson fills the PO's properties from the map entries with matching keys; the PO created
	 * first is discarded.
	 */
	private CeaFormClientPO convertClientInfoMapToClientPO(HashMap<String, String> clientInfoMap) {
		CeaFormClientPO clientPo = new CeaFormClientPO();
		clientPo = getJacksonObjMapper().convertValue(clientInfoMap, CeaFormClientPO.class);

		return clientPo;
	}

	private CeaFormEstateAgentPO convertEstateAgentInfoMapToEstateAgentPO(HashMap<String, String> estateAgentInfoMap) {
		CeaFormEstateAgentPO estateAgentPo = new CeaFormEstateAgentPO();
		estateAgentPo = getJacksonObjMapper().convertValue(estateAgentInfoMap, CeaFormEstateAgentPO.class);

		return estateAgentPo;
	}

	/**
	 * Rows with an empty key value, such as section title rows, are skipped. If two rows share a
	 * key, the later row's value wins.
	 */
	private HashMap<String, String> generatePartyInfoMapFrRowPoList(ArrayList<CeaFormRowPO> rowPoList) {
		HashMap<String, String> partyInfoMap = new HashMap<String, String>();
		for (CeaFormRowPO rowPo : rowPoList) {

			if (!StringUtil.isNullOrEmpty(rowPo.getKeyValue())) {
				String rowValue = rowPo.getRowValue();
				String keyValue = rowPo.getKeyValue();
				partyInfoMap.put(keyValue, rowValue);

			}
		}
		String jsonInStr;
		try {
			jsonInStr = getJacksonObjMapper().writeValueAsString(partyInfoMap);
			Log.e("clientinfomap in string", jsonInStr);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return partyInfoMap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (signatureImageView != null) {
			signatureImageView.destroyDrawingCache();
			signatureImageView = null;
			mergeAdapter = null;
			ceaFormBaseAdapter = null;
			encodedImageInString = null;
			System.gc();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 88 && resultCode == RESULT_OK) {
			if (data != null) {
				if (data.hasExtra("formType")) {
					formType = data.getStringExtra("formType");
				}
				if (data.hasExtra("formId")) {
					formId = data.getStringExtra("formId");
				}
				if (data.hasExtra("estateAgentInfo")) {
					estateAgentPo = data.getParcelableExtra("estateAgentInfo");
				}
				if (data.hasExtra("estateAgentView")) {
					isEstateAgent = data.getBooleanExtra("estateAgentView", false);
				}
				if (data.hasExtra("clientInfoLisT")) {
					clientsInfoArrayList = data.getParcelableArrayListExtra("clientInfoLisT");
				}
				if (data.hasExtra("clientPositionInList")) {
					clientPositionInList = data.getIntExtra("clientPositionInList", -1);
				}
				if (data.hasExtra("signaturesList")) {
					signaturesArrayList = data.getStringArrayListExtra("signaturesList");
				}
				if (data.hasExtra("isSigned")) {
					isSigned = data.getBooleanExtra("isSigned", false);
				}
				if (data.hasExtra("addNewParty")) {
					isAddNewParty = data.getBooleanExtra("addNewParty", false);
				}
				if (data.hasExtra("ceaFormRowPOList")) {
					// The new empty list is replaced at once by the extra.
					ceaFormAllSectionsRowPOList = new ArrayList<CeaFormRowPO>();
					ceaFormAllSectionsRowPOList = data.getParcelableArrayListExtra("ceaFormRowPOList");
				}

				changeSignatureStatus();

			}
		}
	}

	/**
	 * Runs only for a signed party with rows. It builds fresh adapters, using a plain MergeAdapter
	 * without the delayed rebind of setViews, adds the signature view back, and redraws the
	 * container from scratch with createOrUpdateViewsForRows2.
	 */
	private void changeSignatureStatus() {
		if (isSigned) {
			if (ceaFormAllSectionsRowPOList.size() > 0) {
				ceaFormBaseAdapter = new MyExclusivesCeaFormPartyInfoAdapter(this);
				ceaFormBaseAdapter.notifyDataSetChanged();
				ceaFormBaseAdapter.addRows(ceaFormAllSectionsRowPOList);
				ceaFormBaseAdapter.triggerRepresenterRowToggles();
				ceaFormBaseAdapter.notifyDataSetChanged();

				mergeAdapter = new MergeAdapter();
				mergeAdapter.addAdapter(ceaFormBaseAdapter);
				checkIfShowSignature();

				ceaFormBaseListView.setAdapter(mergeAdapter);
				createOrUpdateViewsForRows2(true);

			}
		}
	}

}
