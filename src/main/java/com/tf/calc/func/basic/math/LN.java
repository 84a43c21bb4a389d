/*
 * Computes the natural logarithm for a formula. compute casts the single argument to a Number and
 * passes its double value to naturalLog. naturalLog throws a CalcErrorValue with code 5 for input
 * that is not positive or for a result that is not finite. compute turns that exception into an
 * ErrorValue with the same code.
 */
package com.tf.calc.func.basic.math;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;

/**
 * Returns a number's natural logarithm.
 * 
 * 
 */
public class LN extends AbstractFunction {

    /**
     * Default constructor.
     */
    public LN() {
        setFunctionId((byte) 0);
        setTableIndex((byte) 1);
    }

    /**
     * {@inheritDoc}
     */
    public int[] getParamClasses() {
        return new int[] { /* Value */1 };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getArity() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isVolatile() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    protected final Object compute(CalcDocument doc, Object[] argv, int sheet, int row, int col) {
        try {
            Number number = (Number) argv[0];
            return new Double(naturalLog(number.doubleValue()));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    /**
     * Calculates the natural logarithm of a given number.
     * 
     * @param iValue
     *            The value.
     * @return The calculated result.
     */
    public static synchronized double naturalLog(double iValue) throws CalcErrorValue {
        // Zero and negatives are rejected before Math.log, which would give negative infinity for
        // 0 and NaN below it.
        if (iValue <= 0)
            throw new CalcErrorValue((byte) 5);
        double result = Math.log(iValue);

        // This check is still reached after the range test: a NaN argument passes it and positive
        // infinity gives an infinite log, so both end as code 5.
        if (Double.isInfinite(result) || Double.isNaN(result)) {
            throw new CalcErrorValue((byte) 5);
        }
        return result;
    }

}
