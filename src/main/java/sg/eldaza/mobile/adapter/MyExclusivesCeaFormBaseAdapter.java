/*
 * Binds a list of CeaFormRowPO rows to list item views, inflating one shared layout per row and
 * wiring only the widget that the row's type selects. Row values live in the rows list. Edits come
 * back through focus, text, click, spinner-dialog and date-dialog listeners, which find the
 * matching row by its key value (ignoring case) and write into it. Some of these paths then call
 * notifyDataSetChanged so getView rebinds every row. Empty or near-empty protected hooks (the
 * customise methods and formatToPriceString) let a subclass add behaviour. Two network paths fill
 * rows from a server: a postal-code lookup task and a size lookup that runs when the floor or unit
 * field loses focus.
 */
package sg.eldaza.mobile.adapter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.CeaFormRowPO;
import sg.eldaza.mobile.domain.PostalCodePO;
import sg.eldaza.mobile.domain.ValuationProjectPo;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Implements the shared OnClickListener and OnFocusChangeListener so that one adapter instance can
 * serve toggle buttons and most edit texts. Only floor, unit and ASCII text rows get their own
 * listeners.
 */
public class MyExclusivesCeaFormBaseAdapter extends BaseAdapter implements View.OnClickListener, View.OnFocusChangeListener {
	
	protected static final String ACTION_AGENT_CONNECT_FIND_LOCATION_FOR_POSTAL_CODE = "findLocationForPostalCode";
	
	protected static final String PARAM_POSTAL_CODE = "postalCode";
	
	/**
	 * Android requires getItemViewType to return a value from 0 to this count minus one, so every
	 * CeaFormRowPO row type constant must lie in that range.
	 */
	protected static final int TYPE_MAX_COUNT=12;
	/**
	 * Minimum height and vertical padding apply only to visible rows; getView sets both to zero
	 * for hidden rows so they collapse.
	 */
	protected final int ROW_MIN_HEIGHT = 75;
	protected final int ROW_PADDING = 10;
	protected List<Integer> indexList;
	
	protected Context context;
	
	protected boolean isFormatCurrencyMode = false;
	
	protected boolean isEditTextRequestFocusMode = false;
	
	/**
	 * Key of the edit text to refocus after a rebind. getView compares it with each row key,
	 * ignoring case, but only while isEditTextRequestFocusMode is true.
	 */
	protected String editTextWithFocus = "";
	
	HashMap<String,String> spinnerLastSelectedItemMapping = new HashMap<String, String>();
	
	HashMap<String,String> spinnerButtonLastSelectedMapping = new HashMap<String, String>();
	
	/**
	 * Last floor and unit typed. The floor and unit focus listeners refresh these before they ask
	 * for the unit size.
	 */
	protected String floor="",unit="";
	
	/**
	 * Property type code and postal code used by the size lookup. getView sets them whenever it
	 * binds the cdResearchSubtype or postalCode row, and the floor listener sets them again.
	 */
	private String propertyType="",postalCode="";
	
	/**
	 * Result of the most recent size lookup. getSizeofAddress stores the first returned project
	 * and its size here before writing the size into the target row.
	 */
	private String sizeresult ="";
	
	private ValuationProjectPo projectSelected ;
	
	/**
	 * Single store of form state. Each row is found by its key value, and every lookup helper
	 * below stops at the first match except getRowValueOfKeyValue.
	 */
	protected List<CeaFormRowPO> rows= new ArrayList<CeaFormRowPO>();

	public MyExclusivesCeaFormBaseAdapter(Context context){
		this.context=context;
	}
	public MyExclusivesCeaFormBaseAdapter(Context context,List<CeaFormRowPO> ceaFormRowPOList){	
        this.context=context;
    }
	/**
	 * Appends the rows in order without clearing the existing ones and without notifying, so the
	 * caller must call notifyDataSetChanged to show them.
	 */
	public void addRows(List<CeaFormRowPO> ceaFormRowPOList) {
		for(CeaFormRowPO ceaFormRowPO: ceaFormRowPOList) {
			rows.add(ceaFormRowPO);
		}
	}
	
	/**
	 * When true, getView passes number-pad values through formatToPriceString before it displays
	 * them.
	 */
	public void setFormatCurrencyMode(boolean toDoCurrencyCheck) {
		this.isFormatCurrencyMode = toDoCurrencyCheck;
	}
	
	public void setEditTextRequestFocusMode(boolean editTextRequestFocus) {
		this.isEditTextRequestFocusMode = editTextRequestFocus;
	}
		
	@Override
	public int getViewTypeCount(){
	    return TYPE_MAX_COUNT;
	}
	@Override
	public int getItemViewType(int position){
		return rows.get(position).getRowType();
	}
	
	public void clearRows() {
		rows.clear();
	}
	
	@Override
	public int getCount() {
		return rows.size();
	}
	@Override
	public Object getItem(int position) { 
		// Hidden rows still count in getCount but return null here and an id of -1 from getItemId.
		return rows.get(position).isVisible()? rows.get(position) : null;
	}
	@Override
	public long getItemId(int position) {
		return rows.get(position).isVisible()? position : -1;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		int type = getItemViewType(position);

		if(convertView == null){
			holder = new ViewHolder();
			
			convertView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.my_exclusives_cea_form_row_layout, null);
			holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.LinearLayoutHorizontalCEARow);
			holder.imageView = (ImageView) convertView.findViewById(R.id.ImageViewHelpInfo);
			holder.imageView.setOnClickListener(new ImageOnClickListener());

			holder.rowTitleTextView = (TextView) convertView.findViewById(R.id.TextViewCEAFormRowTitle);
			
			switch (type) {
				case CeaFormRowPO.ROW_TYPE_SECTION_SUBTITLE: // section sub title
					holder.sectionSubTitleTextView = (TextView) convertView.findViewById(R.id.TextViewCEAFormSectionSubTitle);
					break;
				case CeaFormRowPO.ROW_TYPE_DECIMAL_PAD: // decimal input
					holder.decimelInputEditText = (EditText) convertView.findViewById(R.id.EditTextCEAFormDecimelInputType);
					holder.decimelInputEditText.setOnFocusChangeListener(this);
					break;
				case CeaFormRowPO.ROW_TYPE_GENERIC_PICKER: // spinner button
					holder.spinnerButton = (Button) convertView.findViewById(R.id.ButtonCEAFormRowSpinnerContent);
					holder.spinnerButton.setOnClickListener(new SpinnerButtonListener());
					holder.spinnerButton.setTextColor(context.getResources().getColor(R.color.black));
					break;
				case CeaFormRowPO.ROW_TYPE_ASCII: // ascii input
					holder.asciiInputEditText = (EditText) convertView.findViewById(R.id.EditTextCEAFormasciiInputtype);
					holder.asciiInputEditText.setOnFocusChangeListener(this);
					// Runs after every text change, including the setText done while binding.
					// Passing false forces handleEditTextOnFocus to store the text into the row
					// now, so recycling the view cannot lose typed text. Because the tag is set
					// just before setText, the text is written into the row being bound.
					holder.asciiInputEditText.addTextChangedListener(new TextWatcher(){
			            public void onTextChanged(CharSequence s, int start, int before, int count) {}
			            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			            public void afterTextChanged(Editable s) {
			            	if(holder.asciiInputEditText instanceof EditText) {
								EditText editText  = holder.asciiInputEditText;
								customiseEditTextOnFocus(editText, false);
								handleEditTextOnFocus(editText,false);
							}
			            }
		             });
					break;
				case CeaFormRowPO.ROW_TYPE_NUMBER_PAD: // number input
					holder.numberInputEditText= (EditText) convertView.findViewById(R.id.EditTextCEAFormNumberInputType);
					holder.numberInputEditText.setOnFocusChangeListener(this);
					break;
				case CeaFormRowPO.ROW_TYPE_NOT_EDITABLE: // uneditable
					holder.uneditableTextView = (TextView) convertView.findViewById(R.id.TextViewCEAFormRowUneditableContent);
					holder.uneditableTextView.setTextColor(context.getResources().getColor(R.color.black));
					break;
				case CeaFormRowPO.ROW_TYPE_DATE_PICKER: // date picker
					holder.datePickerView = (TextView) convertView.findViewById(R.id.TextViewCEAFormRowDatePicker);
					holder.datePickerView.setOnClickListener(new DatePickerOnClickListener());
					break;
				case CeaFormRowPO.ROW_TYPE_TOGGLE: // toggle button
					holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.ToggleButtonCEAFormToggleButton);
					holder.toggleButton.setOnClickListener(this);
					holder.toggleButton.setFocusable(true);
					holder.toggleButton.setFocusableInTouchMode(true);
					break;
				case CeaFormRowPO.ROW_TYPE_DISCLOSURE: // disclosure view
					holder.disclosureTextView = (TextView) convertView.findViewById(R.id.TextViewCEAFormRowDisclosureView);
					break;
				case CeaFormRowPO.ROW_TYPE_INFORMATION: // information
					holder.informationTextView = (TextView) convertView.findViewById(R.id.TextViewCEAFormInformation);
					break;
					
				case CeaFormRowPO.ROW_TYPE_INFORMATION_ALERT: // information alert
					holder.informationAlertTextView = (TextView) convertView.findViewById(R.id.TextViewCEAFormInformationAlert);
					break;
				case CeaFormRowPO.ROW_TYPE_SECTION_TITLE: // section title
					holder.sectionTitleTextView = (TextView) convertView.findViewById(R.id.TextViewCEAFormSectionTitle);
					break;
				default:
					break;
			}
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
	
		CeaFormRowPO ceaFormRowPO = rows.get(position);

		String rowTitle = ceaFormRowPO.getRowTitle();
		String rowValue = ceaFormRowPO.getRowValue();
		String rowKeyValue=  ceaFormRowPO.getKeyValue();
		boolean rowIsVisible= ceaFormRowPO.isVisible();
		boolean rowIsRequired = ceaFormRowPO.isRequired();
		String rowPlaceHolder = ceaFormRowPO.getPlaceHolder();
		String rowHelpTitle = ceaFormRowPO.getTitle();
		Map<String, String> rowMapper = ceaFormRowPO.getMapper();
		// For the property-type row the displayed value is mapped back through the row's mapper to
		// the code that the size lookup needs. The result is null when the mapper has no entry for
		// the value.
		if(rowKeyValue.equals("cdResearchSubtype")){
			propertyType= rowMapper.get(rowValue); 
		}
		if(rowKeyValue.equals("postalCode")){
			postalCode = rowValue;
		}
		
		// Uses a keyed tag so the holder stored in the default tag slot is kept.
		convertView.setTag(R.id.LinearLayoutCEARow,rowKeyValue);
		
 		//Setting of Row Title
		if(rowIsVisible){
			holder.rowTitleTextView.setVisibility(View.VISIBLE);
			holder.rowTitleTextView.setText(rowTitle);
			holder.rowTitleTextView.setTag(rowKeyValue);
			holder.linearLayout.setPadding(0, ROW_PADDING, 0, ROW_PADDING);
			holder.linearLayout.setMinimumHeight(ROW_MIN_HEIGHT);	
			convertView.setVisibility(View.VISIBLE);
		}
		else{
			holder.rowTitleTextView.setVisibility(View.GONE);
			holder.linearLayout.setPadding(0, 0, 0, 0);
			holder.linearLayout.setMinimumHeight(0);	
			convertView.setVisibility(View.GONE);
		}
		
		if(!rowIsVisible) {
			holder.imageView.setVisibility(View.GONE);
		} else {
			if(!StringUtil.isNullOrEmpty(rowHelpTitle)) {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setTag(rowKeyValue);
			} else {
				// INVISIBLE keeps the icon's space, so a row without help keeps the same layout as
				// a row that has help.
				holder.imageView.setVisibility(View.INVISIBLE);
			}
		}
		
		switch(type) {
			case CeaFormRowPO.ROW_TYPE_SECTION_SUBTITLE: // section sub title
				// Section titles and subtitles show the row value in their own text view in place
				// of the row title.
				holder.rowTitleTextView.setVisibility(View.GONE);
				holder.sectionSubTitleTextView.setText(rowValue);
				if(rowIsVisible){
					holder.sectionSubTitleTextView.setVisibility(View.VISIBLE);
				}
				else{
					holder.sectionSubTitleTextView.setVisibility(View.GONE);
				}
				break;
			case CeaFormRowPO.ROW_TYPE_DECIMAL_PAD: // decimal input

				holder.decimelInputEditText.setTag(rowKeyValue);
				
				holder.decimelInputEditText.setText(rowValue);
				updateEditTextDisplay(rowValue, rowIsRequired, holder.decimelInputEditText);
				holder.decimelInputEditText.setHint(rowPlaceHolder);
		
				if(rowIsVisible){
					holder.decimelInputEditText.setVisibility(View.VISIBLE);
				}
				else{
					holder.decimelInputEditText.setVisibility(View.GONE);
				}
				// Restores focus to the field that held it before the rebind, because
				// notifyDataSetChanged can bind the row into a different view.
				if(isEditTextRequestFocusMode && editTextWithFocus.equalsIgnoreCase(rowKeyValue)) {
					holder.decimelInputEditText.requestFocus();
				}
				break;
			case CeaFormRowPO.ROW_TYPE_GENERIC_PICKER: // spinner button
				
				holder.spinnerButton.setTag(rowKeyValue);
				holder.spinnerButton.setHint(rowPlaceHolder);
				
				//Setting of Button content
				holder.spinnerButton.setText(rowValue);
				
				if(rowIsVisible){
					holder.spinnerButton.setVisibility(View.VISIBLE);
				}
				else{
					holder.spinnerButton.setVisibility(View.GONE);
				}
				
				updateSpinnerButtonDisplay(rowValue, rowIsRequired, holder.spinnerButton);
				break;
			case CeaFormRowPO.ROW_TYPE_ASCII: // ascii input

				holder.asciiInputEditText.setTag(rowKeyValue);
				
				//Setting of edittext content with text type
				holder.asciiInputEditText.setText(rowValue);
				
				//Update of the display of edittext according to user entered values
				updateEditTextDisplay(rowValue, rowIsRequired, holder.asciiInputEditText);
				holder.asciiInputEditText.setHint(rowPlaceHolder);
		
				if(rowIsVisible){
					holder.asciiInputEditText.setVisibility(View.VISIBLE);
				}
				else{
					holder.asciiInputEditText.setVisibility(View.GONE);
				}
				if(isEditTextRequestFocusMode && editTextWithFocus.equalsIgnoreCase(rowKeyValue)) {
					holder.asciiInputEditText.requestFocus();
				}
				
				// Floor and unit rows replace the shared focus listener. When either one loses
				// focus, it collects floor, unit, property type and postal code and, if unit,
				// floor and property type are all non-empty, asks for the unit size into the
				// builtMin row. It then runs the same hooks and save as onFocusChange.
				if(rowKeyValue.equals("floor")){
					holder.asciiInputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						
							public void onFocusChange(View v, boolean hasFocus) {
								if(!hasFocus){
									floor = holder.asciiInputEditText.getText().toString();
									
									System.out.println("different ");
									
									unit= getRowValue("unit");
									propertyType = getRowValueForProperty("cdResearchSubtype");
									// The postal code is read from its row here. The unit listener
									// below does not read it and uses the field last set by
									// getView or by this listener.
									postalCode = getRowValue("postalCode");
									
									
									if(!StringUtil.isNullOrEmpty(unit)&& !StringUtil.isNullOrEmpty(floor) && !StringUtil.isNullOrEmpty(propertyType)  ){
										getSizeofAddress(postalCode,propertyType,floor,unit,"builtMin");	
									}
									
									
								}
							    if(v instanceof EditText) {
									EditText editText  = ((EditText)v);
									customiseEditTextOnFocus(editText, hasFocus);
									handleEditTextOnFocus(editText,hasFocus);
								}
							}
						});
				}
				
				else if(rowKeyValue.equals("unit")){
					holder.asciiInputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {	
					
							public void onFocusChange(View v, boolean hasFocus) {
								if(!hasFocus){
									unit = holder.asciiInputEditText.getText().toString();
									floor= getRowValue("floor");
									propertyType = getRowValueForProperty("cdResearchSubtype");
									
									if(!StringUtil.isNullOrEmpty(unit)&& !StringUtil.isNullOrEmpty(floor) && !StringUtil.isNullOrEmpty(propertyType)){
										getSizeofAddress(postalCode,propertyType,floor,unit,"builtMin");	
									}
									
									
								}
								if(v instanceof EditText) {
									EditText editText  = ((EditText)v);
									customiseEditTextOnFocus(editText, hasFocus);
									handleEditTextOnFocus(editText,hasFocus);
								}
								
							}
						});
				}
				
				else {
					// Restores the shared listener, because a recycled view may still hold a floor
					// or unit listener from an earlier row.
					holder.asciiInputEditText.setOnFocusChangeListener(this);
				}
				break;
			case CeaFormRowPO.ROW_TYPE_NUMBER_PAD: // number input
				
				holder.numberInputEditText.setTag(rowKeyValue);
				
				//Setting of edittext content with text type
				if(isFormatCurrencyMode) {
					rowValue = formatToPriceString(rowKeyValue, rowValue);
				}
				
				holder.numberInputEditText.setText(rowValue);
				
				//Update of the display of edittext according to user entered values
				updateEditTextDisplay(rowValue, rowIsRequired, holder.numberInputEditText);
				holder.numberInputEditText.setHint(rowPlaceHolder);
		
				if(rowIsVisible){
					holder.numberInputEditText.setVisibility(View.VISIBLE);
				}
				else{
					holder.numberInputEditText.setVisibility(View.GONE);
				}
				if(isEditTextRequestFocusMode && editTextWithFocus.equalsIgnoreCase(rowKeyValue)) {
					holder.numberInputEditText.requestFocus();
				}
				
				break;
			case CeaFormRowPO.ROW_TYPE_NOT_EDITABLE: // uneditable
				
				holder.uneditableTextView.setTag(rowKeyValue);
				
				//setting of content
				holder.uneditableTextView.setText(ceaFormRowPO.getRowValue());
		
				updateTextViewDisplay(rowValue, holder.uneditableTextView);
				holder.uneditableTextView.setHint(ceaFormRowPO.getPlaceHolder());
				
				if(rowIsVisible){
					holder.uneditableTextView.setVisibility(View.VISIBLE);
				}
				else{
					holder.uneditableTextView.setVisibility(View.GONE);
				}
				
				break;
			case CeaFormRowPO.ROW_TYPE_DATE_PICKER: // date picker
				
				holder.datePickerView.setTag(rowKeyValue);
				
				holder.datePickerView.setText(rowValue);
		
				if(rowIsVisible){
					holder.datePickerView.setVisibility(View.VISIBLE);
				}
				break;
			case CeaFormRowPO.ROW_TYPE_TOGGLE: // toggle button
				
				// The row value is stored as the string "true" or "false" by
				// handleToggleButtonOnClick; any other value shows unchecked.
				holder.toggleButton.setChecked(Boolean.parseBoolean(rowValue));
				
				if(rowIsVisible){
					holder.toggleButton.setVisibility(View.VISIBLE);
				}
				else{
					holder.toggleButton.setVisibility(View.GONE);
				}
				holder.toggleButton.setTag(rowKeyValue);
				break;
			case CeaFormRowPO.ROW_TYPE_DISCLOSURE: // disclosure view
				
				holder.disclosureTextView.setTag(rowKeyValue);
				
				//setting of content
				holder.disclosureTextView.setText(ceaFormRowPO.getRowValue());
				holder.disclosureTextView.setHint(ceaFormRowPO.getPlaceHolder());
				
				if(rowIsVisible){
					holder.disclosureTextView.setVisibility(View.VISIBLE);
				}
				else{
					holder.disclosureTextView.setVisibility(View.GONE);
				}
				break;
			// Information rows show their value even when the row flag is false, but the whole row
			// view has already been set to GONE above in that case.
			case CeaFormRowPO.ROW_TYPE_INFORMATION: // information
				holder.informationTextView.setText(ceaFormRowPO.getRowValue());
				holder.informationTextView.setVisibility(View.VISIBLE);
				holder.rowTitleTextView.setVisibility(View.GONE);
				break;
			case CeaFormRowPO.ROW_TYPE_INFORMATION_ALERT: // information alert
				holder.informationAlertTextView.setText(ceaFormRowPO.getRowValue());
				holder.informationAlertTextView.setVisibility(View.VISIBLE);
				holder.rowTitleTextView.setVisibility(View.GONE);
				break;
			case CeaFormRowPO.ROW_TYPE_SECTION_TITLE: // section title
				holder.rowTitleTextView.setVisibility(View.GONE);
				holder.sectionTitleTextView.setVisibility(View.VISIBLE);
				holder.sectionTitleTextView.setText(rowValue);
				break;
			default:
				break;
		}
		
		return convertView;
	}
	
	/**
	 * Hook for number-pad display in currency mode. This version returns an empty string, so
	 * currency mode needs a subclass override to show the number.
	 */
	protected String formatToPriceString(String rowKeyValue, String value) {
		return "";
	}
	
	/**
	 * Updates the first row whose key matches, ignoring case, and then rebinds every row. If no
	 * key matches, no row changes, but the adapter is still notified.
	 */
	protected void setRowValue(String rowToUpdate,String newRowValue){
		for(int i=0;i<rows.size();i++){
			String rowKeyVal= rows.get(i).getKeyValue();
			if(rowKeyVal.equalsIgnoreCase(rowToUpdate)){
				CeaFormRowPO rowPo= rows.get(i);
				rowPo.setRowValue(newRowValue);
				rows.set(i,rowPo);
				break;
			}
		}
		notifyDataSetChanged();
	}
	/**
	 * Changes the title without notifying, so the new title appears at the next rebind.
	 */
	protected void setRowTitle(String rowToUpdate,String newRowTitle){
		for (CeaFormRowPO rowPo : rows) {
			if(rowPo.getKeyValue().equalsIgnoreCase(rowToUpdate)){
				rowPo.setRowTitle(newRowTitle);
				break;
			}
		}
	}
	/**
	 * Same update as setRowValue but without notifyDataSetChanged, so a caller can change several
	 * rows and rebind once. The postal-code task and the spinner dialog both work this way.
	 */
	protected void setRowValueWithDelayedAdapterNotify(String rowToUpdate, String newRowValue) {
		for(int i=0;i<rows.size();i++){
			String rowKeyVal= rows.get(i).getKeyValue();
			if(rowKeyVal.equalsIgnoreCase(rowToUpdate)){
				CeaFormRowPO rowPo= rows.get(i);
				rowPo.setRowValue(newRowValue);
				rows.set(i,rowPo);
				break;
			}
		}
	}
	
	/**
	 * Returns the mapped code for the matching row's current value; for example, a displayed value
	 * maps to whatever the row's mapper holds for it. Returns null if the mapper has no entry, or
	 * an empty string if no row has the key.
	 */
	protected String getRowValueForProperty(String rowToUpdate){
		for(int i=0;i<rows.size();i++){
			String rowKeyVal= rows.get(i).getKeyValue();
			if(rowKeyVal.equalsIgnoreCase(rowToUpdate)){
				CeaFormRowPO rowPo= rows.get(i);
				Map <String,String> mapper = rows.get(i).getMapper();
				String mappedValue = mapper.get(rowPo.getRowValue());
				return mappedValue;
			}
		}
		return "";
	}
	protected String getRowValue(String rowToUpdate){
		String rowValue="";
		for(int i=0;i<rows.size();i++){
			String rowKeyVal= rows.get(i).getKeyValue();
			if(rowKeyVal.equalsIgnoreCase(rowToUpdate)){
				CeaFormRowPO rowPo= rows.get(i);
				rowValue = rowPo.getRowValue();
				return rowValue;
			}
		}
		return "";
	}
	
	/**
	 * Returns the matching row's mapper, or a new empty map when no row has the key.
	 */
	protected Map <String,String> getMapperFrRow(String rowToRetrieveMapper){
		Map <String,String> mapper = new HashMap<String, String>();
		for(int i=0; i< rows.size();i++){
			String rowKeyValue= rows.get(i).getKeyValue();
			if(rowKeyValue.equalsIgnoreCase(rowToRetrieveMapper)){
				mapper= rows.get(i).getMapper(); 
				break;
			}
		}
		return mapper;
	}
	
	/**
	 * The row's selection list must be an ArrayList for this cast to succeed. If no row matches,
	 * the result is an empty list.
	 */
	protected ArrayList<String> getPickerSelectionFrRow(String rowToRetrievePicker){
		ArrayList<String> pickerList = new ArrayList<String>();
		for(int i=0; i< rows.size();i++){
			String rowKeyValue= rows.get(i).getKeyValue();
			if(rowKeyValue.equalsIgnoreCase(rowToRetrievePicker)){
				pickerList= (ArrayList) rows.get(i).getPickerSelection();
				break;
			}
		}
		return pickerList;
	}
	
	
	
	/**
	 * Changes only the flag; the caller must call notifyDataSetChanged for getView to collapse or
	 * show the row.
	 */
	protected void toggleHiddenRow(String rowToUpdate,boolean visible){
		for(int i=0;i<rows.size();i++){
			String rowKeyVal= rows.get(i).getKeyValue();
			if(rowKeyVal.equalsIgnoreCase(rowToUpdate)){
				CeaFormRowPO rowPo= rows.get(i);
				rowPo.setVisible(visible);
				rows.set(i,rowPo);
				break;
			}
		}
	}
	
	/**
	 * Chooses the field background. A filled required field is green, an empty required field is
	 * red, and any optional field is plain. The left padding of 5 is applied again because a new
	 * background drawable can replace the view's padding.
	 */
	protected void updateEditTextDisplay(String userInputText, boolean rowIsRequired, TextView textView){
	
		if(!(StringUtil.isNullOrEmpty(userInputText))){
			if(rowIsRequired){
				textView.setBackgroundResource(R.drawable.rounded_edittext_green);
			}else{
				textView.setBackgroundResource(R.drawable.rounded_edittext);
			}
		}else if(rowIsRequired){
			textView.setBackgroundResource(R.drawable.rounded_edittext_red);
		
		}
		else{
			textView.setBackgroundResource(R.drawable.rounded_edittext);
	
		}
		textView.setPadding(5, 0, 0, 0);
	}
	
	protected void updateTextViewDisplay(String userInputText, TextView textView){
		
		if(!(StringUtil.isNullOrEmpty(userInputText))){
			textView.setTextColor(Color.WHITE);
		}else{
			textView.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Same colour rule as updateEditTextDisplay, applied to the spinner button.
	 */
	protected void updateSpinnerButtonDisplay(String userInputText, boolean rowIsRequired, Button spinnerButton) {
		if(!(StringUtil.isNullOrEmpty(userInputText))){
			if(rowIsRequired){
				spinnerButton.setBackgroundResource(R.drawable.rounded_edittext_green);
			}else{
				spinnerButton.setBackgroundResource(R.drawable.rounded_edittext);
			}
		}else if(rowIsRequired){
			spinnerButton.setBackgroundResource(R.drawable.rounded_edittext_red);
		}
		else{
			spinnerButton.setBackgroundResource(R.drawable.rounded_edittext);
		}
		spinnerButton.setPadding(5, 0, 0, 0);
	}

	/**
	 * Reverse map lookup that returns the key of the first entry, in the map's iteration order,
	 * whose value equals the given value. Returns null when the map is null or has no such value.
	 * The value must not be null, because equals is called on it.
	 */
	protected <T, E> T getKeyByValue(Map<T, E> map, E value) {
	    T key = null;
	    if(map != null) {
        	for (Map.Entry<T, E> entry : map.entrySet()) {
        	    if (value.equals(entry.getValue())) {
        	        key = entry.getKey();
        	        break;
        	    }
        	}
	    }
	    return key;
	}
	
	@Override
	public void onClick(View v) {
		Log.e("onClick", "onClick");
		if(v instanceof ToggleButton) {
			ToggleButton toggleButtonView = (ToggleButton) v;
			toggleButtonView.requestFocus();
			
			customiseToggleButtonOnClick(toggleButtonView);
			handleToggleButtonOnClick(toggleButtonView);
		}
		
		if(v instanceof TextView) {
			TextView textView = (TextView) v;
			textView.requestFocus();
			customiseTextViewOnClick(textView);
		}
	}
	
	/**
	 * setRowValue notifies the adapter, so the checked state is rebound from the stored string
	 * right away.
	 */
	protected void handleToggleButtonOnClick(ToggleButton toggleButtonView) {
		String toggleButtonId = toggleButtonView.getTag().toString();
		if(toggleButtonView.isChecked()) {
			setRowValue(toggleButtonId,"true");
		} else {
			setRowValue(toggleButtonId,"false");
		}
	}
	
	protected void customiseToggleButtonOnClick(ToggleButton v ) {
		
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v instanceof EditText) {
			EditText editText  = ((EditText)v);
			customiseEditTextOnFocus(editText, hasFocus);
			handleEditTextOnFocus(editText,hasFocus);
		}
	}
	
	/**
	 * Stores the trimmed text into the row found by the view's tag only when focus is lost, then
	 * recolours the field. Gaining focus does nothing here.
	 */
	protected void handleEditTextOnFocus(EditText editText, boolean hasFocus) {
		String textVal = editText.getText().toString().trim();
		String editTextId = editText.getTag().toString();
		if(!hasFocus) {
			setRowValueWithDelayedAdapterNotify(editTextId, textVal);
			updateEdittextDisplayOnLoseFocus(editText);
		}
	}
	
	/**
	 * Update EditText display onLoseFocus.
	 * Implement this if necessary at subclass.
	 * @param editText EditText that lost focus
	 */
	protected void updateEdittextDisplayOnLoseFocus(EditText editText) {
		// Recolours with the untrimmed text and the row's current required flag. Only the first
		// row with the matching key is used.
		String editTextId = editText.getTag().toString();
		String textVal = editText.getText().toString();
		for (CeaFormRowPO rowPo : rows) {
			if(rowPo.getKeyValue().equalsIgnoreCase(editTextId)){
				boolean isRequired = rowPo.isRequired();
				updateEditTextDisplay(textVal, isRequired, editText);
				editText.invalidate();
				break;
			}
		}
	}
	 
	protected void customiseEditTextOnFocus(EditText editText, boolean hasFocus) {
		
	}
	
	protected void customiseTextViewOnClick(TextView tv) {
		
	}
	
	/**
	 * Method to get value of row that corresponds to the given keyVal.
	 * @param keyVal KeyValue of row that users wish to retrieve its corresponding value.
	 * @return RowValue of corresponding KeyValue
	 */
	public String getRowValueOfKeyValue(String keyVal) {
		String rowValue="";
		for (CeaFormRowPO rowPo : rows) {
			if(rowPo.getKeyValue().equalsIgnoreCase(keyVal)){
				rowValue= rowPo.getRowValue();
			}
    	}

		return rowValue;
	}
	
	/**
	 * Sets whether the CeaFormRowPo object with KeyValue corresponding to keyVal is required.
	 * @param keyVal KeyValue of CeaFormRowPo object requiring change
	 * @param required whether the row is required
	 */
	protected void setRowIsRequired(String keyVal,boolean required){
		for (CeaFormRowPO rowPo : rows) {
			if(rowPo.getKeyValue().equalsIgnoreCase(keyVal)){
				rowPo.setRequired(required);
				break;
			}
    	}
	}
	
	public List<CeaFormRowPO> getCeaFormRowPOList() {
		return rows;
	}
	

	/**
	 * Cached child views for one row view. Only rowTitleTextView, linearLayout, imageView and the
	 * widget for the view's row type are set; the rest stay null.
	 */
	public static class ViewHolder{
		TextView rowTitleTextView;
		TextView uneditableTextView;
		Button spinnerButton;
		EditText decimelInputEditText;
		EditText numberInputEditText;
		EditText asciiInputEditText;
		ToggleButton toggleButton;
		TextView disclosureTextView;
		TextView datePickerView;
		TextView sectionSubTitleTextView;
		LinearLayout linearLayout;
		TextView informationTextView;
		TextView informationAlertTextView;
		TextView sectionTitleTextView;
		
		ImageView imageView;
	}
	
	protected class ImageOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag holds the row key and is set only while the row is visible and has a help
			// title. Every row with that key and a non-empty title opens its own help dialog.
			String imageViewId = v.getTag().toString();
			
			for (int i=0;i<rows.size();i++) {
				String rowKeyVal = rows.get(i).getKeyValue();
				String helpTitle = rows.get(i).getTitle();
				if(rowKeyVal.equalsIgnoreCase(imageViewId) && !StringUtil.isNullOrEmpty(helpTitle)){
					String helpMsg= rows.get(i).getInfo();
					UIUtil.showHelpDialog(context,helpTitle,helpMsg);
				}
			}
		}
		
	}

	protected class SpinnerButtonListener implements View.OnClickListener {
	
		/**
		 * One listener is created per spinner button view. The ArrayAdapter keeps the list it was
		 * created with, so clear and add below change only that list. Reassigning spinnerData
		 * points the field at the row's selection list without letting the adapter modify it.
		 */
		ArrayList<String> spinnerData= new ArrayList<String>();
		ArrayAdapter<String> spinnerAdapter= new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, spinnerData);
		
		private ArrayAdapter<String> getSpinnerAdapter(String rowKeyVal) {
			spinnerData= getPickerSelectionFrRow(rowKeyVal);
			spinnerAdapter.clear();
			for(String spinnerItem: spinnerData){
				spinnerAdapter.add(spinnerItem);
			}
			spinnerAdapter.notifyDataSetChanged();
			return spinnerAdapter;
		}
		
		@Override
		public void onClick(final View v) {
			v.requestFocus();
			
			AlertDialog.Builder builderSpinner = new AlertDialog.Builder(context);
				builderSpinner.setTitle("Please Select")
				.setAdapter(getSpinnerAdapter(v.getTag().toString()), new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int which) {
					  String selectedItemInString = spinnerAdapter.getItem(which);
					  setRowValueWithDelayedAdapterNotify(v.getTag().toString(), selectedItemInString);
					  customiseSpinnerOnClick(v, selectedItemInString);
					  
					  notifyDataSetChanged();
					  
					  dialog.dismiss();
				  }
				});
			builderSpinner.create().show();
		}
	
	}
	
	protected void customiseSpinnerOnClick(View v, String selectedItem) {
		
	}
	
	/**
	 * Looks up a postal code on the server and fills three rows. The execute parameters must come
	 * in order: postal code to look up, key of the postal-code row, key of the address row, and
	 * key of the block row.
	 */
	protected class retrievePostalCodeAsyncTask extends AsyncTask<String, Context, HashMap<String, String>> {

		ProgressDialog progressDialog = new ProgressDialog(context);
		HashMap<String, String> parametersMap = new HashMap<String, String>();
		
		String postalCodeToUpdate;
		String addressToUpdate;
		String blockToUpdate;
		
		String url = PackageUtil.getBaseUrl(context)+"/mobile/cobroke/postCobrokeListing2.cobroke";
		
		@Override
		protected void onPreExecute() {
			progressDialog.setTitle("Please wait...");
			progressDialog.setMessage("Checking postal code ...");
			progressDialog.setIndeterminate(false);
			progressDialog.show();
		}
		
		@Override
		protected HashMap<String, String> doInBackground(String... addressParams) {
			String postalCode = addressParams[0];
			postalCodeToUpdate = addressParams[1];
			addressToUpdate = addressParams[2];
			blockToUpdate = addressParams[3];
			
			PostalCodePO postalCodePo = new PostalCodePO();
			JSONObject jsonResponse;
			HashMap<String, String> results = new HashMap<String, String>();
			ObjectMapper mapper = new ObjectMapper();
			boolean hasError = false;
			
			String errorMsg = "";
			
			parametersMap.put("action", ACTION_AGENT_CONNECT_FIND_LOCATION_FOR_POSTAL_CODE);
			parametersMap.put(PARAM_POSTAL_CODE, postalCode);
			try {
			
				jsonResponse=JSONHTTPPoster.doPost(context, url, parametersMap);
				
				// A reply that has an Error string is a server error. When getString throws
				// because the key is missing, the reply is treated as a location result.
				try {
					errorMsg = jsonResponse.getString("Error");
					hasError = true;
				} catch(JSONException e) {}
				
				if(!hasError) {
					JSONObject locationJsonObj= (JSONObject) jsonResponse.get("location");
					// Unknown JSON properties are ignored, so only the PostalCodePO fields present
					// in the location object are filled.
					mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					postalCodePo = mapper.readValue(locationJsonObj.toString(), PostalCodePO.class);

					results.put("PostalCode", postalCode);
					results.put("Address", postalCodePo.getAddress());
					results.put("Block", postalCodePo.getBuildingNo());
				} else { 
					results.put("serverErrorMsg", errorMsg);
				}
			} catch (Exception e) {
				errorMsg = context.getString(R.string.errorEncountered);
				e.printStackTrace();
				results.put("streetsineErrorMsg", errorMsg);
			}
			
			return results;
		}
		
		@Override
		protected void onPostExecute(HashMap<String, String> results) {
			if(progressDialog.isShowing()) progressDialog.dismiss();
			
			String serverErrorMsg = results.get("serverErrorMsg"); 
			String streetsineErrorMsg = results.get("streetsineErrorMsg");
			
			if(StringUtil.isNullOrEmpty(serverErrorMsg) && StringUtil.isNullOrEmpty(streetsineErrorMsg)) {
				setRowValueWithDelayedAdapterNotify(postalCodeToUpdate, results.get("PostalCode"));
				setRowValueWithDelayedAdapterNotify(addressToUpdate, results.get("Address"));
				setRowValueWithDelayedAdapterNotify(blockToUpdate, results.get("Block"));
				notifyDataSetChanged();
			} else if(!StringUtil.isNullOrEmpty(streetsineErrorMsg)) {
				((BaseActivity) context).showAlertDialog(context.getString(R.string.app_name), streetsineErrorMsg);
			} else if(!StringUtil.isNullOrEmpty(serverErrorMsg)) {
				setRowValueWithDelayedAdapterNotify(postalCodeToUpdate, "");
				setRowValueWithDelayedAdapterNotify(addressToUpdate, "");
				setRowValueWithDelayedAdapterNotify(blockToUpdate, "");
				Log.e("BACKGROUND_PROC", serverErrorMsg);
				((BaseActivity) context).showAlertDialog(context.getString(R.string.app_name), serverErrorMsg);
				notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * One listener per date view. The row key is read again from the tag on every click, so a
	 * recycled view edits the row it currently shows.
	 */
	protected class DatePickerOnClickListener implements View.OnClickListener{
		private String rowId;
		private int mYear;
		private int mMonth;
		private int mDay;
		private Date userInputDatee;
		private SimpleDateFormat sdf= new SimpleDateFormat("dd MMM, yyyy");
		private TextView tv;
		@Override
		public void onClick(View v) {
			tv = (TextView) v;
			rowId= tv.getTag().toString();
			
			try {
				// Row values use the format day, short month name, comma, then four-digit year.
				// Text that does not parse opens the dialog on today's date.
				userInputDatee= sdf.parse(tv.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
				// fall back to today when the row holds no valid date
				userInputDatee = new Date();
			}
			// The old Date getters count years from 1900 and months from 0. Adding 1900 gives the
			// calendar year, and the zero-based month matches what DatePickerDialog expects.
			mDay = userInputDatee.getDate();
			mMonth=  userInputDatee.getMonth();
			mYear = userInputDatee.getYear()+1900;
			DatePickerDialog datePickerDialog = new DatePickerDialog(context, mDateSetListener, mYear, mMonth, mDay);
			datePickerDialog.show();
			
		}
		private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {

				// Converts back to the Date setters' form by counting years from 1900 again before
				// updating the stored Date. setRowValue then notifies, so the view shows the new
				// text.
				mYear =year-1900;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				
				userInputDatee.setYear(mYear);
				userInputDatee.setMonth(mMonth);
				userInputDatee.setDate(mDay);
				
				StringBuilder userSelectedDate= new StringBuilder(sdf.format(userInputDatee));
				 
				setRowValue(rowId, userSelectedDate.toString());
			}
		};
	}
	
	/**
	 * Requests unit size data from the server and writes the first returned project's size into
	 * rowToUpdate. propertyType must be a numeric string, because Integer.parseInt throws
	 * otherwise.
	 */
	public void getSizeofAddress(String postalCode,String propertyType, String floor, String unit,final String rowToUpdate){
		
		System.out.println("getSizeofAddress");
		Map<String, String> parameters = new HashMap<String, String>();		
		
		parameters.put("postal", postalCode);
		parameters.put("type", propertyType);
		
		
		// For non-landed types the floor and unit parameters depend on the input. With no floor,
		// "03" and "99" are sent. With a floor but no unit, only unit "99" is sent. Otherwise both
		// typed values are sent. Landed types send neither.
		if(!CommonUtil.isLanded(Integer.parseInt(propertyType))){
			if(StringUtil.isNullOrEmpty(floor)){
				parameters.put("floor", "03");
				parameters.put("unit", "99");
			}else if(StringUtil.isNullOrEmpty(unit)){
				parameters.put("unit", "99");
			}else{
				parameters.put("floor", floor);
				parameters.put("unit", unit);
			}
		}
		parameters.put("limit", "50");
		
		 new SimpleRequestResponseTask (  
				  context,PackageUtil.getBaseUrl(context)+"/common/sveMobile.agent?action=getProject",  parameters,   "data",   
				  new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface(){   
					@Override  
				   public void handleResponse(JSONObject json) throws Exception{
					   Gson gson = new Gson();     
					   Type collectionType = new TypeToken<List<ValuationProjectPo>>(){}.getType(); 
					   // The data field is a JSON array of projects. An empty array leaves the
					   // target row and the stored result unchanged.
					   List<ValuationProjectPo> projects = gson.fromJson(json.getString("data"), collectionType);
					    if (projects.size() !=0){
					    	projectSelected = projects.get(0) ;
							sizeresult = projectSelected.getSize();
							
							setRowValue(rowToUpdate,sizeresult);
							
						}
				   }
	   			}).setCloseWhenError(false)
	   			  .setCheckResponse(false)
	   			  .setSuppressException(true)   
		  .execute();
	}
}
