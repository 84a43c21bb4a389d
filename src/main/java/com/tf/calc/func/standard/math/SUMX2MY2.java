/*
 * Sums x squared minus y squared over two paired arrays. compute casts the two parameters to
 * double arrays and passes them to sumX2MinusY2. Codes raised there come back as an ErrorValue.
 */
package com.tf.calc.func.standard.math;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.AbstractFunction;
import com.tf.ccformula.ErrorValue;

public class SUMX2MY2 extends AbstractFunction {

    public int[] getParamClasses() {
        return new int[] { 2, 2 };
    }

    public int getArity() {
        return 1;
    }

    public boolean isVolatile() {
        return false;
    }

    public SUMX2MY2() {
        super();
        defaultParamType = 1;
        defaultValue = ERROR_VALUE_SECOND_DEFAULT;
        super.setFunctionId((byte)9);
        super.setTableIndex((byte)17);
    }

    protected final Object compute(CalcDocument cDoc, Object[] paramQueue,
                                   int sheetIndex, int row, int col) {
        try {
            double[] array_x = (double[])paramQueue[0];
            double[] array_y = (double[])paramQueue[1];

            return new Double(sumX2MinusY2(array_x, array_y));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    private static synchronized double sumX2MinusY2(double[] array_x, double[] array_y) throws CalcErrorValue {
        double total = 0;
        // Length mismatch is checked first and gives code 6. Only equal-length arrays reach the
        // emptiness test, so two empty arrays give code 1.
        if(array_x.length != array_y.length){
            throw new CalcErrorValue((byte) 6);
        } else if(array_x.length == 0 || array_y.length == 0){
            throw new CalcErrorValue((byte) 1);
        }

        for (int i=0; i < array_x.length; i++) {
            // A pair is skipped when either side is NaN. For x = {2, 3} and y = {1, NaN} only the
            // first pair counts, giving 4 - 1 = 3.
            if( Double.isNaN(array_x[i]) || Double.isNaN(array_y[i])){
                continue;
            }
            total += (array_x[i]) * (array_x[i]) - (array_y[i]) * (array_y[i]);
        }

        return total;
    }
}
