package com.tf.calc.func.basic.math;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;

/**
 * Rounds a number down, toward zero, to the nearest multiple of significance.
 * 
 * 
 */
public class FLOOR extends AbstractFunction {

    public FLOOR() {
        defaultParamType = 1;
        setFunctionId((byte) 1);
        setTableIndex((byte) 1);
    }

    public int[] getParamClasses() {
        return new int[] { 1, 1 };
    }

    public int getArity() {
        return 1;
    }

    public boolean isVolatile() {
        return true;
    }

    protected final Object compute(CalcDocument doc, Object[] argv, int sheet, int row, int col) {
        try {
            Number number = (Number) argv[0];
            Number significance = (Number) argv[1];
            return new Double(this.floorMultiple(number.doubleValue(), significance.doubleValue()));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    /**
     * Rounds the number down to a multiple of the significance.
     * 
     * @param number
     *            The number to round.
     * @param significance
     *            The multiple to round to.
     * @return The rounded value.
     * @throws CalcErrorValue
     */
    public double floorMultiple(double number, double significance) throws CalcErrorValue {

        // The signs must match, and zero counts as non-negative, so a zero number with a negative
        // significance gives error 5.
        boolean negative = number < 0;
        boolean significanceNegative = significance < 0;
        if (negative != significanceNegative) {
            throw new CalcErrorValue((byte) 5);
        }

        // A zero significance returns 0 for a zero number and error 1 for any other number.
        if (significance == 0) {
            if (number == 0) {
                return 0;
            } else {
                throw new CalcErrorValue((byte) 1);
            }
        }

        // The division uses magnitudes and the sign is put back afterwards, so negatives round
        // toward zero. Examples: 7.5 with 2 gives 6, and -7.5 with -2 gives -6.
        double floor = Math.floor(Math.abs(number) / Math.abs(significance));
        if (!negative) {
            if (Math.abs(number) / Math.abs(significance) - floor < 0) {
                floor = floor + 1;
            }
        }
        double value = floor * Math.abs(significance);
        return (negative) ? -value : value;
    }
}
