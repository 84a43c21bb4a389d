package com.tf.calc.func.basic.math;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;

/**
 * Returns the result of a number raised to a power.
 * 
 * 
 */
public class POWER extends AbstractFunction {

    public POWER() {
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
            Number power = (Number) argv[1];
            return new Double(this.power(number.doubleValue(), power.doubleValue()));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    private double power(double number, double power) throws CalcErrorValue {

        // 0 raised to 0 gives error 5, although Math.pow would return 1.
        if ((number == 0) && (power == 0)) {
            throw new CalcErrorValue((byte) 5);
        }
        double value = Math.pow(number, power);

        // Overflow to infinity, for example 10^400, and NaN results, such as a
        // negative base with a fractional exponent, are rejected.
        if (Double.isInfinite(value) || Double.isNaN(value)) {
            throw new CalcErrorValue((byte) 5);
        }
        return value;
    }
}
