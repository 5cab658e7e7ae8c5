package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import sg.eldaza.mobile.calculators.CalculatorBrain;
import sg.eldaza.mobile.calculators.CalculatorDrawerMenu;

/**
 * Basic calculator: digit and operator keys on CalculatorBrain, with the number typed or the
 * result shown in one display. The keys call onDigitClicked and onOperationClicked from the
 * layout, and each key's text is the digit or the brain's operator string.
 */
public class SimpleCalculatorActivity extends CalculatorDrawerMenu implements View.OnClickListener {

	private final CalculatorBrain brain = new CalculatorBrain();
	private TextView displayTextView;
	/**
	 * True while a number is being typed into the display.
	 */
	private boolean userIsTyping = false;
	/**
	 * True once = has given a result that the next operator chains from.
	 */
	private boolean hasResult = false;
	private boolean operatorPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViews();

		Log.d(this.getClass().getName(), "onCreated " + this.getClass().getName());
	}

	@Override
	protected int getRootView() {
		return R.layout.calculator_simple;
	}

	void setViews() {
		displayTextView = (TextView) findViewById(R.id.textView_simpleCalculatorDisplay);
		displayTextView.setText("0");
		findViewById(R.id.ButtonMenuSimpleCalculator).setOnClickListener(this);
		findViewById(R.id.ButtonIconSimpleCalculator).setOnClickListener(this);
		findViewById(R.id.textClickSimpleCalculator).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.ButtonMenuSimpleCalculator) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			openDrawer();
		}
	}

	public void onDigitClicked(View v) {
		String digit = ((Button) v).getText().toString();
		String display = displayTextView.getText().toString();
		if (userIsTyping) {
			// Only one decimal point per number
			if (!(digit.equals(".") && display.contains("."))) {
				displayTextView.setText(display + digit);
			}
		} else {
			// A new number typed after a result, with no operator waiting, starts a new sum
			if (!operatorPending) {
				hasResult = false;
			}
			displayTextView.setText(digit.equals(".") ? "0." : digit);
			userIsTyping = true;
		}
	}

	public void onOperationClicked(View v) {
		String operation = ((Button) v).getText().toString();
		boolean typed = userIsTyping;
		if (userIsTyping) {
			brain.setOperand(Double.parseDouble(displayTextView.getText().toString()));
			userIsTyping = false;
		}

		if (operation.equals(CalculatorBrain.CLEAR)) {
			brain.performOperation(CalculatorBrain.CLEAR, 1);
			displayTextView.setText("0");
			hasResult = false;
			operatorPending = false;
		} else if (operation.equals(CalculatorBrain.TOGGLESIGN)) {
			// The sign is changed on the number shown, which may be a result
			brain.setOperand(Double.parseDouble(displayTextView.getText().toString()));
			brain.performOperation(CalculatorBrain.TOGGLESIGN, 1);
			displayTextView.setText(format(brain.getResult()));
			userIsTyping = true;
		} else if (operation.equals(CalculatorBrain.EQUAL)) {
			brain.performOperation(CalculatorBrain.EQUAL, 1);
			displayTextView.setText(format(brain.getResult()));
			hasResult = true;
			operatorPending = false;
		} else {
			// 2 + 3 + works out 2 + 3 first, and the second + then chains from 5
			if (operatorPending && typed) {
				brain.performOperation(CalculatorBrain.EQUAL, 1);
				displayTextView.setText(format(brain.getResult()));
				hasResult = true;
			}
			brain.performOperation(operation, hasResult ? 0 : 1);
			operatorPending = true;
		}
	}

	private String format(double value) {
		if (value == (long) value) {
			return String.valueOf((long) value);
		}
		return String.valueOf(value);
	}
}
