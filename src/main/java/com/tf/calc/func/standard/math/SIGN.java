/*
 * Returns the sign of a number as a double: 1 for positive, -1 for negative and 0 for zero.
 * compute casts the single parameter to Number and passes its double value to the static sign. Any
 * CalcErrorValue is converted to an ErrorValue, although sign itself never throws one.
 */
package com.tf.calc.func.standard.math;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.AbstractFunction;
import com.tf.ccformula.ErrorValue;

public class SIGN extends AbstractFunction {

    public int[] getParamClasses() {
        return new int[] { 1 };
    }

    public int getArity() {
        return 1;
    }

    public boolean isVolatile() {
        return true;
    }

    public SIGN() {
        super();
        super.setFunctionId((byte)0);
        super.setTableIndex((byte)1);
    }

    protected final Object compute(CalcDocument cDoc, Object[] paramQueue,
                                   int sheetIndex, int row, int col) {
        try {
            Number target = (Number)paramQueue[0];
            return new Double(sign(target.doubleValue()));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    public static final double sign(double value) throws CalcErrorValue {
        double sign = 0;
        if (value > 0){
            sign = 1;
        } else if( value != 0){
            sign = -1;
        }
        return sign;
    }
}
