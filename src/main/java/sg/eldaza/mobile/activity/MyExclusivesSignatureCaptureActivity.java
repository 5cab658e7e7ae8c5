/*
 * Captures a drawn signature and hands it back to the calling activity as a result. Intent extras
 * supply the form identity, the estate-agent record, the client list, the form rows and a list of
 * encoded signatures. onClick reads all of these fields. Pressing save writes the encoded image
 * into the signature list, at a slot chosen by who is signing, and marks the matching party and
 * rows as signed. It then returns every list under the same extra keys with RESULT_OK and
 * finishes. Clear only wipes the drawing.
 */
package sg.eldaza.mobile.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.CeaFormClientPO;
import sg.eldaza.mobile.domain.CeaFormEstateAgentPO;
import sg.eldaza.mobile.domain.CeaFormRowPO;
import sg.eldaza.mobile.view.SignatureCaptureView;

public class MyExclusivesSignatureCaptureActivity extends BaseActivity implements View.OnClickListener{


	private Button clearButton, saveButton;
	private CeaFormEstateAgentPO estateAgentPo;

	private String formType;
	private String formId;

	public static final int SIGNATURE_REQUEST_CODE = 1;
	private ArrayList<CeaFormClientPO> clientsInfoArrayList = new ArrayList<CeaFormClientPO>();
	private ArrayList<CeaFormRowPO> sectionsAndRowsPOList = new ArrayList<CeaFormRowPO>();
	/**
	 * Slot 0 holds the estate agent's signature and later slots hold other parties' signatures, so
	 * the caller must pass a list already long enough for the slot being set.
	 */
	private ArrayList<String> signaturesArrayList = new ArrayList<String>();
	/**
	 * Signature slot of the party signing, defaulting to 0. An existing client's record sits one
	 * position lower in clientsInfoArrayList: position 2 writes signaturesArrayList[2] and updates
	 * clientsInfoArrayList[1].
	 */
	private int clientPositionInList;
	private SignatureCaptureView signatureView;
	private boolean isEstateAgent = false;
	private boolean isAddNewParty=false;
	private ProgressDialog progressdialog;

	@Override
	int getRootLayout() {
		return R.layout.my_exclusives_signature_capture_layout;
	}

	@Override
	void getParametersFromIntent() {
		formType = getIntent().getStringExtra("formType");
		formId = getIntent().getStringExtra("formId");
		estateAgentPo = getIntent().getParcelableExtra("estateAgentInfo");
		isEstateAgent = getIntent().getBooleanExtra("estateAgentView", false);
		isAddNewParty=getIntent().getBooleanExtra("addNewParty", false);
		clientPositionInList = getIntent().getIntExtra("clientPositionInList", 0);
		// These extra keys, including the spelling "clientInfoLisT", are reused unchanged in the
		// result intent, so the caller reads back what it sent.
		sectionsAndRowsPOList = getIntent().getParcelableArrayListExtra("ceaFormRowPOList");
		clientsInfoArrayList = getIntent().getParcelableArrayListExtra("clientInfoLisT");
		signaturesArrayList = getIntent().getStringArrayListExtra("signaturesList");
	}

	@Override
	void setViews() {
		clearButton = (Button)findViewById(R.id.ButtonClearSignature);
		saveButton = (Button)findViewById(R.id.ButtonSaveSignature);
		signatureView = (SignatureCaptureView)findViewById(R.id.SignatureCaptureView);
		clearButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		final  Intent resultIntent;
		progressdialog = UIUtil.getProgressDialog(this, "AgentConnect", "");
		if (viewId == R.id.ButtonClearSignature) {
			signatureView.clearSignature();
		} else if (viewId == R.id.ButtonSaveSignature) {

			// A null or empty encoding leaves the screen open with no result set, so saving an
			// empty pad does nothing.
			final String encodedImageInStr = signatureView.saveSignature();
			if(!StringUtil.isNullOrEmpty(encodedImageInStr)) {
				resultIntent = new Intent();
				resultIntent.putExtra("encodedImageInString", encodedImageInStr);
				resultIntent.putExtra("isSigned", true);
				if(isEstateAgent){
					CeaFormRowPO rowPO;
					estateAgentPo.setPartySignature(getString(R.string.myExclusive_Signed));
					resultIntent.putExtra("estateAgentView", isEstateAgent);
					// The estate agent always takes slot 0, whatever clientPositionInList holds.
					signaturesArrayList.set(0,encodedImageInStr);
					for(int i=0; i<sectionsAndRowsPOList.size(); i++){
						rowPO = sectionsAndRowsPOList.get(i);
						// The title match is exact and case-sensitive, so only rows titled
						// "Signature" get the signed text.
						if(rowPO.getRowTitle().equals("Signature")){
							rowPO.setRowValue(getString(R.string.myExclusive_Signed));
							sectionsAndRowsPOList.get(i).setRowValue(getString(R.string.myExclusive_Signed));
						}
					}
				}
				else{
				// A new party has no client record yet, so only its signature slot is filled.
				if(isAddNewParty){
					resultIntent.putExtra("addNewParty", isAddNewParty);
					signaturesArrayList.set(clientPositionInList, encodedImageInStr);
				}
				else{
					// A position of 0 would index -1 here, so this branch depends on a caller
					// passing a client position of at least 1.
					CeaFormClientPO clientPo = clientsInfoArrayList.get(clientPositionInList-1);
					clientPo.setPartySignature(getString(R.string.myExclusive_Signed));
					signaturesArrayList.set(clientPositionInList, encodedImageInStr);
				}
				}
				// This runs for every signer after the branches above. A row matched both here and
				// by the "Signature" title loop ends with the myExclusive_sign text.
				setSignatureRowPo(sectionsAndRowsPOList);
				resultIntent.putExtra("ceaFormRowPOList", sectionsAndRowsPOList);
				resultIntent.putExtra("estateAgentInfo", estateAgentPo);
				resultIntent.putExtra("clientPositionInList", clientPositionInList);
				resultIntent.putExtra("clientInfoLisT", clientsInfoArrayList);
				resultIntent.putExtra("signaturesList", signaturesArrayList);
				resultIntent.putExtra("formType", formType);
				resultIntent.putExtra("formId", formId);
				// The result must be set before finish() for the caller to receive it.
				setResult(RESULT_OK,resultIntent);
				finish();
			}
		}
	}

	/**
	 * Sets every row whose key equals "partySignature", ignoring case, to the myExclusive_sign
	 * text. It changes the list in place, so the list put into the result intent carries the
	 * change.
	 */
	private void setSignatureRowPo(ArrayList<CeaFormRowPO> rowsPoList){
		for(CeaFormRowPO rowPo : rowsPoList){
			if(rowPo.getKeyValue().equalsIgnoreCase("partySignature")){
				rowPo.setRowValue(getString(R.string.myExclusive_sign));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check keeps this cleanup from failing if destruction happens before setViews
		// assigned the view.
		if(signatureView != null){
			signatureView.destroyDrawingCache();
			signatureView = null;
			System.gc();
		}

	}
}
