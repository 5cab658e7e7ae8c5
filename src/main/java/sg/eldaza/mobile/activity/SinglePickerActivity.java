/*
 * Shows a single NumberPicker of strings in a window sized to its content and returns the chosen
 * entry to the caller. The caller passes parallel arrays pickerValue and pickerKey, plus an
 * optional selectedKey and a title. onCreate reads the extras before building views because
 * setViews needs the arrays. Done returns the value and key at the picked index with RESULT_OK.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import sg.eldaza.mobile.component.TitleBar2;

public class SinglePickerActivity extends Activity
{

    NumberPicker picker;
    String[] pickerValue,pickerKey;
    /**
     * Holds a picker index as decimal text, not an entry of pickerKey; for example, "2" preselects
     * the third entry.
     */
    String selectedKey="";
    TitleBar2 titlebar2;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_picker_layout);
        getParametersFromIntent();
        setViews();
    }

    void getParametersFromIntent(){
		pickerValue = getIntent().getStringArrayExtra("pickerValue");
		pickerKey = getIntent().getStringArrayExtra("pickerKey");

		Bundle extras = getIntent().getExtras();
		// Without the extra, selectedKey keeps its "" default and the picker starts at index 0.
		if((extras != null) && (extras.containsKey("selectedKey"))){
			this.selectedKey = getIntent().getStringExtra("selectedKey");
		}
	}

    void setViews(){
    	getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
    	picker = (NumberPicker) findViewById(R.id.picker_advanced_search);
    	picker.setMinValue(0);
    	// The range is 0 to length-1; pickerKey is read at the same index, so it must be at least
    	// as long as pickerValue.
    	picker.setMaxValue(pickerValue.length-1);
    	picker.setDisplayedValues(pickerValue);
    	picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

    	if( (selectedKey != null) && !(selectedKey.isEmpty()) ){
    		picker.setValue(Integer.parseInt(selectedKey));
    	}

    	titlebar2 = (TitleBar2) findViewById(R.id.titlebar2);
    	titlebar2.setActionText(getResources().getString(R.string.done));
		titlebar2.setTitle(getIntent().getStringExtra("title"));
		titlebar2.setActionHandler(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// The same picker index selects both the shown value and its key.
				i.putExtra("value", pickerValue[picker.getValue()]);
				i.putExtra("key", pickerKey[picker.getValue()]);
				setResult(RESULT_OK, i);
				finish();
			}
		});
    }
}
