/*
 * Adds the squares of a flat list of numbers. compute casts the single parameter to a double array
 * and sumSquares does the summing. Any CalcErrorValue is turned into an ErrorValue with the same
 * code.
 */
package com.tf.calc.func.standard.math;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.AbstractFunction;
import com.tf.ccformula.ErrorValue;

public class SUMSQ extends AbstractFunction {

    public int[] getParamClasses() {
        return new int[] { 6 };
    }

    public int getArity() {
        return 1;
    }

    public boolean isVolatile() {
        return false;
    }

    public SUMSQ() {
        super();
        defaultParamType = 1;
        super.setFunctionId((byte)4);
        super.setTableIndex((byte)1);
    }

    protected final Object compute(CalcDocument cDoc, Object[] paramQueue,
                                   int sheetIndex, int row, int col) {
        try {
            double[] values = (double[])paramQueue[0];

            return new Double(sumSquares(values));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    public static synchronized double sumSquares(double[] values) throws CalcErrorValue {
        double total = 0;

        for (int i=0, end = values.length; i < end; i++) {
            // NaN entries are skipped, so {3, NaN, 4} gives 9 + 16 = 25. An empty array leaves the
            // total at 0.
            if (!Double.isNaN(values[i])) {
                total += values[i] * values[i];
            }
        }
        // A sum that overflows to infinity gives code 5, as does one that becomes NaN when an
        // entry is itself infinite and another square cancels it.
        if (Double.isInfinite(total)) {
            throw new CalcErrorValue((byte) 5);
        }
        else if (Double.isNaN(total)) {
            throw new CalcErrorValue((byte) 5);
        }

        return total;
    }
}
