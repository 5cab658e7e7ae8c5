/*
 * Checks CalculatorBrain directly, with no Android views. run feeds an operand, an operator, a
 * second operand and EQUAL in that order and returns the result, and each test then asserts the
 * stored value.
 */
package sg.eldaza.mobile.calculators;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalculatorBrainTest {

    private static double run(CalculatorBrain brain, double first, String operator, double second) {
        brain.setOperand(first);
        brain.performOperation(operator, 1);
        brain.setOperand(second);
        brain.performOperation(CalculatorBrain.EQUAL, 1);
        return brain.getResult();
    }

    @Test
    public void equalsAppliesTheWaitingOperatorAndRepeats() {
        CalculatorBrain brain = new CalculatorBrain();
        assertEquals(5, run(brain, 2, CalculatorBrain.ADD, 3), 0);
        // Another EQUAL applies + 3 to 5 again, giving 8.
        brain.performOperation(CalculatorBrain.EQUAL, 1);
        assertEquals(8, brain.getResult(), 0);
        assertEquals(6, run(new CalculatorBrain(), 2, CalculatorBrain.MULTIPLY, 3), 0);
        assertEquals(-1, run(new CalculatorBrain(), 2, CalculatorBrain.SUBTRACT, 3), 0);
    }

    @Test
    public void divisionByZeroKeepsTheLastResultAndClearResets() {
        CalculatorBrain brain = new CalculatorBrain();
        assertEquals(4, run(brain, 8, CalculatorBrain.DIVIDE, 2), 0);
        brain.setOperand(0);
        // Using the zero operand with DIVIDE and then EQUAL leaves the earlier 4 in place.
        brain.performOperation(CalculatorBrain.DIVIDE, 0);
        brain.performOperation(CalculatorBrain.EQUAL, 1);
        assertEquals(4, brain.getResult(), 0);
        // CLEAR brings the result back to 0.
        brain.performOperation(CalculatorBrain.CLEAR, 1);
        assertEquals(0, brain.getResult(), 0);
    }
}
