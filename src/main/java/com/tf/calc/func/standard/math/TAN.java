/*
 * Tangent of an angle in radians as a spreadsheet function. compute passes the single numeric
 * parameter to the static tan, which maps out-of-range arguments and non-finite results to code 5.
 * compute returns that code as an ErrorValue.
 */
package com.tf.calc.func.standard.math;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.AbstractFunction;
import com.tf.ccformula.ErrorValue;

public class TAN extends AbstractFunction {

    public int[] getParamClasses() {
        return new int[] { 1 };
    }

    public int getArity() {
        return 1;
    }

    public boolean isVolatile() {
        return true;
    }

    public TAN() {
        super();
        super.setFunctionId((byte)0);
        super.setTableIndex((byte)1);
    }

    protected final Object compute(CalcDocument cDoc, Object[] paramQueue,
                                   int sheetIndex, int row, int col) {
        try {
            Number target = (Number)paramQueue[0];
            return new Double(tan(target.doubleValue()));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    public static final synchronized double tan(double target) throws CalcErrorValue
    {
        // Arguments whose magnitude is above this limit give error code 5, on either side of zero.
        if (Math.abs(target) > 1.34217727E8) {
            throw new CalcErrorValue((byte) 5);
        }
        // Infinite arguments are already excluded by the magnitude check. A NaN argument slips
        // past it, because comparisons with NaN are false, and its NaN result then gives code 5
        // below.
        double result = Math.tan(target);
        if (Double.isInfinite(result)) {
            throw new CalcErrorValue((byte) 5);
        }
        else if (Double.isNaN(result)) {
            throw new CalcErrorValue((byte) 5);
        }
        return result;
    }
}
