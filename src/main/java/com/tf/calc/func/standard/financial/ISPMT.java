/*
 * Computes the interest for one period as value * rate * (per - nper) / nper. compute reads the
 * four numeric arguments, returns error code 1 when nper is 0, and otherwise wraps the result of
 * interestSpecial in a Double.
 */
package com.tf.calc.func.standard.financial;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.ccformula.ErrorValue;

public class ISPMT extends AbstractFunction {

    public ISPMT() {
        defaultParamType = 1;
        setFunctionId((byte) 33);
        setTableIndex((byte) 0x01);
    }

    public int[] getParamClasses() {
        return new int[]{1, 1, 1, 1};
    }

    public int getArity() {
        return 1;
    }

    public boolean isVolatile() {
        return true;
    }

    protected final Object compute(CalcDocument doc,
                                   Object[] args, int sheetIndex, int cellRow, int cellColumn) {
        double rate = ((Number) args[0]).doubleValue();
        double per = ((Number) args[1]).doubleValue();
        double nper = ((Number) args[2]).doubleValue();

        // nper is the divisor below
        if (nper == 0) {
            return new ErrorValue((byte) 1);
        }

        double value = ((Number) args[3]).doubleValue();
        return new Double(interestSpecial(rate, per, nper, value));
    }

    public static double interestSpecial(double rate, double per, double nper, double value) {
        // For value 1000, rate 0.1, per 1 and nper 4, the result is 1000 * 0.1 * (1 - 4) / 4 =
        // -75.
        return value * rate * (per - nper) / nper;
    }
}
