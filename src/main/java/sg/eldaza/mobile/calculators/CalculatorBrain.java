package sg.eldaza.mobile.calculators;

public class CalculatorBrain {

	private double mOperand = 0;
	private double resultOperand;
	private double secondOperand;
	/**
	 * An empty waiting operator means nothing is pending, and performWaitingOperation then leaves
	 * the result unchanged.
	 */
	private double mWaitingOperand = 0;
	private String mWaitingOperator = "";

	public final static String CLEAR = "C";
	public final static String ADD = "+";
	public final static String SUBTRACT = "-";
	public final static String DIVIDE = "/";
	public final static String MULTIPLY = "x";
	public final static String EQUAL = "=";
	public final static String TOGGLESIGN = "+/-";
	

	/**
	 * Sets the operand value in the Calculator Brain
	 * 
	 * @param operand
	 */
	public void setOperand(double operand) {
		mOperand = operand;
	}

	public double getResult() {
		return resultOperand;
	}

	@Override
	public String toString() {
		return Double.toString(mOperand);
	}

	/**
	 * 
	 * @param operator
	 *            the operator to apply
	 * @param firstTime
	 *            1 if the waiting operand is taken from the current operand,
	 *            otherwise it is taken from the last result
	 * @return the current operand
	 */
	public double performOperation(String operator, int firstTime) {

		if (operator.equals(CLEAR)) {
			mOperand = 0;
			mWaitingOperator = "";
			mWaitingOperand = 0;
			resultOperand = 0;
			secondOperand = 0;
		}

		else if (operator.equals(TOGGLESIGN)) {
			System.out.println("before" + mOperand);
			// The negated value goes only into resultOperand; mOperand and the returned value keep
			// their sign.
			resultOperand = (-1) * mOperand;
			System.out.println("after" + resultOperand);

		}

		else {
			if (!operator.equals(EQUAL)) {
				mWaitingOperator = operator;
				// Any value other than 1 chains from the last result, e.g. after 2 + 3 = the next
				// + starts from 5.
				if (firstTime == 1) {
					mWaitingOperand = mOperand;
				} else {
					mWaitingOperand = resultOperand;
				}

			} else {

				performWaitingOperation();
				// Storing the result as the waiting operand makes a repeated equals reapply the
				// same operator and operand, e.g. 2 + 3 = = gives 5, then 8.
				mWaitingOperand = resultOperand;
			}

			System.out.println("mWaitingOperator " + mWaitingOperator);
			System.out.println("mWaitingOperand " + mWaitingOperand);
			System.out.println("secondOperand " + secondOperand);
			System.out.println("mOperand " + mOperand);
		}

		// This returns the current operand, not the result; the result is read through
		// getResult().
		return mOperand;
	}

	/**
	 * Applies the waiting operator to the waiting operand and the current
	 * operand and stores the result in resultOperand. Division by zero leaves
	 * the result unchanged.
	 */

	public void performWaitingOperation() {

		if (mWaitingOperator.equals(ADD)) {
			resultOperand = mWaitingOperand + mOperand;
		} else if (mWaitingOperator.equals(SUBTRACT)) {
			resultOperand = mWaitingOperand - mOperand;
		} else if (mWaitingOperator.equals(MULTIPLY)) {
			resultOperand = mWaitingOperand * mOperand;
		} else if (mWaitingOperator.equals(DIVIDE)) {
			if (mOperand != 0) {
				resultOperand = mWaitingOperand / mOperand;
			}
		}
		return;
	}
}
