/*
 * Hyperbolic sine through the identity (e^x - e^-x) / 2. compute passes the single numeric
 * parameter to the static sinh and converts its CalcErrorValue, always code 5, into an ErrorValue.
 */
package com.tf.calc.func.standard.math;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.AbstractFunction;
import com.tf.ccformula.ErrorValue;

public class SINH extends AbstractFunction {

    public int[] getParamClasses() {
        return new int[] { 1 };
    }

    public int getArity() {
        return 1;
    }

    public boolean isVolatile() {
        return true;
    }

    public SINH() {
        super();
        super.setFunctionId((byte)0);
        super.setTableIndex((byte)1);
    }

    protected final Object compute(CalcDocument cDoc, Object[] paramQueue,
                                   int sheetIndex, int row, int col) {
        try {
            Number target = (Number)paramQueue[0];

            return new Double(sinh(target.doubleValue()));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    public static final synchronized double sinh(double target) throws CalcErrorValue
    {
        // Only the positive side is checked before computing. For a large negative target such as
        // -800, exp(800) is infinite and the result is negative infinity, which the isInfinite
        // test below turns into code 5.
        if (target > 709) {
            throw new CalcErrorValue((byte) 5);
        }
        double result = (Math.exp(target) - Math.exp(-target)) / 2;
        if (Double.isInfinite(result)) {
            throw new CalcErrorValue((byte) 5);
        }
        else if (Double.isNaN(result)) {
            throw new CalcErrorValue((byte) 5);
        }
        return result;
    }
}
