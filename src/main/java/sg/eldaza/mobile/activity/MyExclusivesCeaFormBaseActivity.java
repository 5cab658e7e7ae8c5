/*
 * Shared groundwork for the CEA form screens. setViews creates the list of all rows, the adapter
 * and a list view. Subclasses fill that list in getFormDetails, then read it back. Section and
 * term objects are turned into extra display rows, so titles sit in the same list as input rows.
 * Before sending, validateAllRequiredFields checks that list. generateDataDictionary then flattens
 * it, together with formType and formId, into one JSON object string keyed by each row's key. The
 * other members are small helpers for JSON arrays, reverse map lookups, page titles, focus and
 * logging.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;

import sg.eldaza.mobile.adapter.MergeAdapter;
import sg.eldaza.mobile.adapter.MyExclusivesCeaFormBaseAdapter;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.CeaFormRowPO;
import sg.eldaza.mobile.domain.CeaFormSectionPO;
import sg.eldaza.mobile.domain.CeaFormTermPO;

/*
 * Base activity for the CEA form screens, holding the rows of all sections and the shared helpers.
 */
public class MyExclusivesCeaFormBaseActivity extends BaseActivity implements View.OnClickListener{

	@Override
	void setViews() {
		
		// Must exist before getFormDetails runs, since subclasses only append to it there and both
		// validation and dictionary generation iterate over it.
		ceaFormAllSectionsRowPOList = new ArrayList<CeaFormRowPO>();
		
		// A default adapter and a list view built in code; a subclass that inflates a layout may
		// replace both after calling super.
		ceaFormBaseAdapter = new MyExclusivesCeaFormBaseAdapter(this);
		
		ceaFormBaseListView = new ListView(this);
		ceaFormBaseListView.setSmoothScrollbarEnabled(false);

	}
	
	public void startThreadToRetrieveFormDetails() {
		// Calls getFormDetails directly, so the loading runs on whatever thread calls this method.
		getFormDetails();
	}
	
	protected ImageView saveButton;
	protected MergeAdapter mergeAdapter;
	protected List<CeaFormRowPO> ceaFormPerSectionRowPOList;
	protected CeaFormSectionPO ceaFormSectionPO;
	protected ArrayList<CeaFormRowPO> ceaFormAllSectionsRowPOList;
	protected List<CeaFormRowPO> ceaFormSectionsAndRowsPOList;
	protected ListView ceaFormBaseListView;
	protected MyExclusivesCeaFormBaseAdapter ceaFormBaseAdapter;
	protected String userid;  
	/**
	 * These start as empty strings so generateDataDictionary has a value to put; subclasses
	 * overwrite them, and getStringExtra returns null when an extra is absent.
	 */
	protected String formType = "";
	protected String formId = "";
	protected String previousActivityParams;
	protected TextView titleTextView;
	private JSONArray agentsArray;
	protected TextView endOfListSeparator;
	protected String serverResponseErrorMsg;
	private Runnable viewResult;
	protected String versionTEMP = "4.0";

	@Override
	int getRootLayout() {
		// Zero here; subclasses that show a screen return their own layout resource.
		return 0;
	}

	/*
	 * get the parameters passed from previous activity 
	 */
	@Override
	void getParametersFromIntent() {
	}
	
	/*
	 * overridden in subclasses to load the form's rows
	 */
	protected void getFormDetails() {
	}
	
	protected void retrievePreviousActivityParam(){
		// The value stays null when the extra is absent, and it is only logged when it is
		// non-empty.
		previousActivityParams = getIntent().getStringExtra("dataDictionary");
		if(!StringUtil.isNullOrEmpty(previousActivityParams)){
			Log.e("D datadictionary", previousActivityParams);
		}
	}	
	
	protected List<String> convertJsonArrayToJavaArray(JSONArray jsonArray) {
		
		List<String> javaArray = new ArrayList<String>();
		// An element that getString rejects is printed and skipped, so the result can be shorter
		// than the array; a null array throws here.
		for (int javaArrayCounter = 0; javaArrayCounter < jsonArray.length();javaArrayCounter++) {
			try {
				javaArray.add(jsonArray.getString(javaArrayCounter));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return javaArray;
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	/*
	 * this method, when available, to be overriden in subclasses for custom handling of onClick
	 */
	protected void customiseOnClick(View v) {}

	protected boolean validateAllRequiredFields(){
		// Every row is checked with no early exit. A required row fails when its value is null or
		// empty. A required row keyed price also fails when its value is exactly "0", so "0.00"
		// passes. equals is called on the key, so required rows need a non-null key.
		boolean allRequiredFieldsAreFilled = true;
		for (CeaFormRowPO rowPo : ceaFormAllSectionsRowPOList) {
			if (rowPo.isRequired() && StringUtil.isNullOrEmpty(rowPo.getRowValue())) {
				allRequiredFieldsAreFilled = false;
			}
			
			if(rowPo.isRequired() && rowPo.getKeyValue().equals("price") && "0".equals(rowPo.getRowValue())){
				allRequiredFieldsAreFilled = false;
			}
			
		}
		
		return allRequiredFieldsAreFilled;
	}
	
	protected void showFillAllRequiredFieldsAlertDialog(){

		// The dialog cannot be cancelled; the OK button has no listener, so pressing it only
		// closes the dialog.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.alert);
		alertDialogBuilder.setMessage(getString(R.string.myExclusive_plsfillinallrequiredfields));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(R.string.ok, null);

		alertDialogBuilder.create().show();

	}
	
	// logs every row, for debugging
	protected void showLogOfServerResponse(ArrayList<CeaFormRowPO> ceaFormPerSectionPOList) {		
		// Each field is logged under its own tag; every picker entry and every mapper key gets a
		// line of its own.
		for (int j = 0; j < ceaFormPerSectionPOList.size(); j++) {
			CeaFormRowPO ceaFormRowPO = ceaFormPerSectionPOList.get(j);
			Log.e("R rowtype", String.valueOf(ceaFormRowPO.getRowType()));
			Log.e("R row value", ceaFormRowPO.getRowValue());
			Log.e("R rowtitle", ceaFormRowPO.getRowTitle());
			Log.e("R title", ceaFormRowPO.getTitle());
			Log.e("R info", ceaFormRowPO.getInfo());
			Log.e("R keyval", ceaFormRowPO.getKeyValue());
			Log.e("R plcholder", ceaFormRowPO.getPlaceHolder());
			Log.e("R isRequired", Boolean.toString(ceaFormRowPO.isRequired()));
			Log.e("R isVisible", Boolean.toString(ceaFormRowPO.isVisible()));
			for (int k = 0; k < ceaFormRowPO.getPickerSelection().size(); k++) {
				Log.e("R picker", ceaFormRowPO.getPickerSelection().get(k));
			}
			if(ceaFormRowPO.getMapper()!=null){
				for (Iterator<String> iter = ceaFormRowPO.getMapper().keySet().iterator(); iter.hasNext();) {
					Log.e("R mapper", ""+iter.next());
				} 
			}
			Log.e("----", "--------------------------------");
		}
	
	}

	/*
	 * generate dataDictionary for this particular CEA form
	 */
	protected String generateDataDictionary(){
		
		String jsonInStr = "";
		
		Log.e("D length", ""+ceaFormAllSectionsRowPOList.size());

		Map<String, String> dataDictionaryMap = new HashMap<String, String>();
				
		// Rows whose key is null or empty, such as the title rows built below, are left out; when
		// two rows share a key, the later row's value wins.
		for (int k = 0; k < ceaFormAllSectionsRowPOList.size(); k++) {
			
			CeaFormRowPO rowPo = ceaFormAllSectionsRowPOList.get(k);
			String rowValue = rowPo.getRowValue();
			Map<String, String> mapper = rowPo.getMapper();
			
			// map the displayed value to the value sent to the server
			if(mapper!=null){
				// The mapper is keyed by the displayed text. With {"Yes":"1"}, a row showing Yes
				// sends 1, while a value missing from the map becomes null and is then written as
				// an empty string.
				rowValue = mapper.get(rowValue);
			}
			
			if(!StringUtil.isNullOrEmpty(rowPo.getKeyValue())){
				dataDictionaryMap.put(rowPo.getKeyValue(), StringUtil.isNullOrEmpty(rowValue)? "" : rowValue);
			}
			
		}
		
		// These are put after the rows, so they overwrite any row whose key is formType or formId.
		dataDictionaryMap.put("formType", formType);
		dataDictionaryMap.put("formId", formId);
		
		try {
			// Serialization failures are only printed, and the empty string is returned.
			jsonInStr = getJacksonObjMapper().writeValueAsString(dataDictionaryMap);
			Log.e("D datadictionary", jsonInStr);
		} catch (JsonGenerationException e1) {
			e1.printStackTrace();
		} catch (JsonMappingException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		return jsonInStr;
	}
	
	/*
	 * just to give a visual impact to title the section
	 */
	protected ArrayList<CeaFormRowPO> adaptSectionPoAsRowPo(CeaFormSectionPO ceaFormSectionPO) {
		
		ArrayList<CeaFormRowPO> titlesPOList = new ArrayList<CeaFormRowPO>();
		// Both rows have empty keys and are not required, so generateDataDictionary and
		// validateAllRequiredFields both pass over them.
		CeaFormRowPO titleRowPO = new CeaFormRowPO(11);
		// rowTitle carries a Title: prefix while rowValue holds the bare section title.
		titleRowPO.setRowTitle("Title:"+ceaFormSectionPO.getSectionTitle());
		titleRowPO.setRowValue(ceaFormSectionPO.getSectionTitle());
		titleRowPO.setVisible(true);
		titleRowPO.setRequired(false);
		titleRowPO.setKeyValue("");
		titleRowPO.setPlaceHolder("");
		titleRowPO.setTitle("");
		titleRowPO.setInfo("");
		
		CeaFormRowPO subTitleRowPO = new CeaFormRowPO(0);
		subTitleRowPO.setRowTitle(ceaFormSectionPO.getSectionSubtitle());
		subTitleRowPO.setRowValue(ceaFormSectionPO.getSectionSubtitle());
		// The subtitle row is always added, but it is hidden when the section has no subtitle.
		if(StringUtil.isNullOrEmpty(ceaFormSectionPO.getSectionSubtitle())){
			subTitleRowPO.setVisible(false);
		}else{
			subTitleRowPO.setVisible(true);
		}
		subTitleRowPO.setRequired(false);
		subTitleRowPO.setKeyValue("");
		subTitleRowPO.setPlaceHolder("");
		subTitleRowPO.setTitle("");
		subTitleRowPO.setInfo("");
		titlesPOList.add(titleRowPO);
		titlesPOList.add(subTitleRowPO);
		
		return titlesPOList;
	}
	
	protected ArrayList<CeaFormRowPO> adaptTermPoAsRowPo(CeaFormTermPO ceaFormTermPo) {
		
		ArrayList<CeaFormRowPO> termsPOList = new ArrayList<CeaFormRowPO>();
		CeaFormRowPO titleRowPO = new CeaFormRowPO(11);
		titleRowPO.setRowTitle("Title:"+ceaFormTermPo.getTerm());
		titleRowPO.setRowValue(ceaFormTermPo.getTerm());
		titleRowPO.setVisible(true);
		// Unlike section titles, this row is required, so validation fails when the term text is
		// null or empty; its empty key still keeps it out of the dictionary.
		titleRowPO.setRequired(true);
		titleRowPO.setKeyValue("");
		titleRowPO.setPlaceHolder("");
		titleRowPO.setTitle("");
		titleRowPO.setInfo("");
		termsPOList.add(titleRowPO);
		
		return termsPOList;
	}
	
	/*
	 * returns the first key mapped to the given value, or null
	 */
	protected <T, E> T getKeyByValue(Map<T, E> map, E value) {
		// The map is walked in its own iteration order, so with duplicate values the key returned
		// depends on the map type; value must be non-null whenever the map has entries.
		if(map!=null){
			for (Map.Entry<T, E> entry : map.entrySet()) {
				if (value.equals(entry.getValue())) {
					return entry.getKey();
				}
			}
		}
		return null;
	}
	
	protected void setTitleText(TextView titleTextView,String formType){
		
		// parseInt throws NumberFormatException for a non-numeric formType, including the empty
		// default; numbers other than 1, 5, 6, 7 and 8 leave the text unchanged.
		int formTypeInt = Integer.parseInt(formType);

		if (formTypeInt == 1 || formTypeInt == 5) {
			titleTextView.setText(getString(R.string.myExclusive_form5Saleofresidential));
		}
		
		if(formTypeInt == 6){
			titleTextView.setText(getString(R.string.myExclusive_form6PageTitle));
		}
		
		if(formTypeInt == 7){
			titleTextView.setText(getString(R.string.myExclusive_form7PageTitle));
		}
		
		if(formTypeInt == 8){
			titleTextView.setText(getString(R.string.myExclusive_form8PageTitle));
		}
		
	}
	
	/*
	 * dismiss the focus on the rows in the list
	 */
	protected void clearFocusOnAllFields(View v){		
		
		// The method descends only through LinearLayout children. EditText views lose focus, and
		// any other view, including other container types, is left as it is. Null views are
		// ignored.
		if(v!=null){
			if(v instanceof LinearLayout)
			{
				for(int childCount = 0; childCount<=((LinearLayout)v).getChildCount();childCount++)
				{
					View childView = ((LinearLayout)v).getChildAt(childCount);
					clearFocusOnAllFields(childView);
				}
			}
			else if(v instanceof EditText)
			{
				v.clearFocus();
			}
		}
	}

}
