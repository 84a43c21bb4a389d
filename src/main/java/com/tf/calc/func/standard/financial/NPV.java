/*
 * Implements a net-present-value function. compute reads the rate and the value array, and
 * netPresentValue discounts each value by its 1-based position. The constructor picks the subtype
 * code from the LocaleSymbols locale code.
 */
package com.tf.calc.func.standard.financial;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractSubtypedFunction;
import com.tf.xcom.format.LocaleSymbols;

public class NPV extends AbstractSubtypedFunction {

    public NPV() {
        defaultParamType = 1;
        char country = new LocaleSymbols().getLocaleCode();

        setFunctionId((byte) 37);
        setTableIndex((byte) 0x01);
        if (country == '2') {
            setSubTypeCode((byte) 8);
        } else {
            setSubTypeCode((byte) 6);
        }
    }

    public int[] getParamClasses() {
        return new int[]{1, 6};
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
        double[] values = (double[]) args[1];
        return new Double(netPresentValue(rate, values));
    }

    public static final double netPresentValue(double rate, double[] values) {
        double outValue = 0;

        // The first value is discounted a full period, so rate 0.1 with {110, 121} gives 100 + 100
        // = 200. An empty array gives 0.
        for (int i = 1; i <= values.length; i++) {
            outValue += values[i - 1] / Math.pow((1 + rate), (double) i);
        }
        return outValue;
    }
}
