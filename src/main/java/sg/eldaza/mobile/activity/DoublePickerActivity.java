/*
 * Lets the user pick one entry from each of two NumberPickers and returns the chosen keys and
 * display strings to the caller. Two parallel pairs of string arrays arrive as intent extras.
 * setViews builds the pickers from them, so the arrays must be read first. A change listener keeps
 * the second picker from sitting below the first. Done either rejects a reversed pair with an
 * alert or returns the selection with RESULT_OK.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.NumberPicker;
import android.widget.TextView;

import sg.com.evnefen.xvaluewidget.infra.UIUtil;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.component.TitleBar2;

public class DoublePickerActivity extends Activity{

	
	NumberPicker picker1;
	NumberPicker picker2;

	TextView textViewMax;
	TextView textViewMin;

	/**
	 * Display strings for picker1. A picker position indexes both this array and picker1Key, so
	 * picker1Key needs at least as many entries.
	 */
	String[] picker1Value;

	String[] picker2Value;

	String[] picker1Key;

	String[] picker2Key;
	
	TitleBar2 titlebar2;
	/**
	 * The intent extra replaces this, also defaulting to true. It decides whether Done checks the
	 * order and whether the Min/Max labels show.
	 */
	Boolean isMeasurement=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.double_picker_layout);
		
		// Must run before setViews, which sizes the pickers from the arrays read here.
		getParametersFromIntent();
		setViews();
	}

	void getParametersFromIntent() {
		
		this.picker1Value = this.getIntent().getStringArrayExtra("picker1Value");
		this.picker2Value = this.getIntent().getStringArrayExtra("picker2Value");

		this.picker1Key = this.getIntent().getStringArrayExtra("picker1Key");
		this.picker2Key = this.getIntent().getStringArrayExtra("picker2Key");

		this.isMeasurement=this.getIntent().getBooleanExtra("isMeasurement",true);
	}

	void setViews() {
		
		getWindow().setLayout(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		textViewMin = (TextView) findViewById(R.id.textViewMin);
		textViewMax = (TextView) findViewById(R.id.textViewMax);
		picker1 = (NumberPicker) findViewById(R.id.picker1_advanced_search);
		picker2 = (NumberPicker) findViewById(R.id.picker2_advanced_search);
		
		// Blocks focus on the pickers' inner edit field, so entries are chosen by scrolling rather
		// than typed.
		picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		picker1.setMinValue(0);
		picker1.setMaxValue(picker1Value.length - 1);
		picker2.setMinValue(0);
		picker2.setMaxValue(picker2Value.length - 1);
		picker1.setDisplayedValues(picker1Value);
		picker2.setDisplayedValues(picker2Value);
		picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			public void onValueChange(NumberPicker picker,int oldVal, int newVal) {

				// Position 0 of picker2 is left alone. Otherwise picker2 snaps up to picker1: with
				// picker1 at 3, scrolling picker2 to 1 resets it to 3, while scrolling it to 0
				// leaves it at 0.
				if (DoublePickerActivity.this.picker2.getValue() > 0) {
					System.out.println("in the value Change "+ DoublePickerActivity.this.picker2.getValue());
					if (DoublePickerActivity.this.picker2.getValue() < DoublePickerActivity.this.picker1.getValue()) {

						DoublePickerActivity.this.picker2.setValue(DoublePickerActivity.this.picker1.getValue());
					}
					
				}

			}

		});
		
		titlebar2 = (TitleBar2) findViewById(R.id.titlebar2);
		titlebar2.setActionText(getResources().getString(R.string.done));
		titlebar2.setTitle(getIntent().getStringExtra("title"));
		titlebar2.setActionHandler(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The alert appears only in measurement mode with neither position at 0, e.g.
				// positions 4 and 2. A pair like 4 and 0 passes through.
				if (picker1.getValue() != 0 && picker2.getValue() != 0
						&& picker1.getValue() > picker2.getValue()&&isMeasurement) {

					UIUtil
							.getAlertDialog(DoublePickerActivity.this,
									null,
									"Max value must be greater than min value")
							.show();

				} else {

					Intent i = new Intent();
					i.putExtra("key1",picker1Key[picker1.getValue()]);
					i.putExtra("key2",picker2Key[picker2.getValue()]);
					i.putExtra("value1",picker1Value[picker1.getValue()]);
					i.putExtra("value2",picker2Value[picker2.getValue()]);

					setResult(RESULT_OK,i);
					finish();
				}
			}
		});
		
		if (!isMeasurement) {
			textViewMin.setText("");
			textViewMax.setText("");
		} else {
			textViewMin.setText("Min");
			textViewMax.setText("Max");
		}

	}
	
}
