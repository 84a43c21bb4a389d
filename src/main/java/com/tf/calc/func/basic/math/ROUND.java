/*
 * Rounds a number to a given count of decimal digits. compute takes the value as a double and
 * converts the digit count with roundToInt before calling the static round. A CalcErrorValue
 * thrown by round becomes an ErrorValue with the same code.
 */
package com.tf.calc.func.basic.math;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;

/**
 * Rounds a number to a specified number of digits.
 * 
 * 
 */
public class ROUND extends AbstractFunction {

    public ROUND() {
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
            double xValue = ((Number) argv[0]).doubleValue();
            int yValue = roundToInt((Number) argv[1]);
            return new Double(ROUND.round(xValue, yValue));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    public static final double round(double dValue, int digits) throws CalcErrorValue {

        // Digit counts above 15 are capped at 15. Negative counts round left of the point: 1234
        // with -2 scales to 12.34, becomes 12, then 1200.
        if (digits > 15) {
            digits = 15;
        }
        double i = 0;
        // Positive values add 0.5 and floor, all others subtract 0.5 and ceil, so halves round
        // away from zero: 2.5 gives 3 and -2.5 gives -3.
        if (dValue > 0) {
            i = Math.floor((dValue * Math.pow(10, digits)) + 0.5) * Math.pow(10, -digits);
        } else {
            i = Math.ceil((dValue * Math.pow(10, digits)) - 0.5) * Math.pow(10, -digits);
        }
        if (Double.isInfinite(i) || Double.isNaN(i)) {
            throw new CalcErrorValue((byte) 5);
        }
        return i;
    }
}
