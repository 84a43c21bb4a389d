/*
 * Sums the elementwise products of several equally sized ranges. compute treats the first
 * parameter as an array of two-dimensional double ranges and passes it to sumProduct. sumProduct
 * checks dimensions, multiplies cell by cell across every range and adds up the products. Its
 * CalcErrorValue codes come back as an ErrorValue.
 */
package com.tf.calc.func.standard.math;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.AbstractFunction;
import com.tf.ccformula.ErrorValue;

public class SUMPRODUCT extends AbstractFunction {

    public int[] getParamClasses() {
        return new int[] { 2, 2 };
    }

    public int getArity() {
        return 1;
    }

    public boolean isVolatile() {
        return false;
    }

    public SUMPRODUCT() {
        super();
        defaultParamType = 1;
        defaultValue = ERROR_VALUE_SECOND_DEFAULT;
        super.setFunctionId((byte)7);
        super.setTableIndex((byte)17);
    }

    protected final Object compute(CalcDocument cDoc, Object[] paramQueue,
                                   int sheetIndex, int row, int col) {
        try {
            double[][][] table = (double[][][])paramQueue[0];

            return new Double(sumProduct(table));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    public static final double sumProduct(Object[] paramQueue) throws CalcErrorValue {
        // The row count comes from the first range and the column count from that range's first
        // row; every range, including the first, is compared against these.
        int row = ((double[][]) paramQueue[0]).length;
        int col = ((double[][]) paramQueue[0])[0].length;
        double total = 0;
        try {
            Object[] range = paramQueue;
            // all ranges must have the same dimensions
            for (int a = 0; a < range.length; a++){
                if ( row != ((double[][]) range[a]).length
                     || col != ((double[][]) range[a])[0].length) {
                    throw new CalcErrorValue((byte) 2);
                }
            }
            double temp = 0;
            for (int r=0; r < row; r++) {
                for (int c=0; c < col; c++) {
                    // Example: ranges {{1,2}} and {{3,4}} give 1*3 + 2*4 = 11. If the 2 were NaN,
                    // that cell's product would count as 0, giving 3.
                    temp = 1.0;
                    for (int a=0; a < range.length; a++){
                        double tmp = ((double[][]) range[a])[r][c];
                        // a missing value makes the whole product zero
                        if(Double.isNaN(tmp)){
                            temp = 0;
                            break;
                        }
                        temp *= tmp;
                    }
                    total += temp;
                }
            }

            // A total that overflows to infinity, or becomes NaN through products such as infinity
            // times zero, gives code 5.
            if (Double.isInfinite(total)) {
                throw new CalcErrorValue((byte) 5);
            }
            else if (Double.isNaN(total)) {
                throw new CalcErrorValue((byte) 5);
            }
        } catch(CalcErrorValue e) {
            throw e;
        } catch(Exception e) {
            throw new CalcErrorValue((byte) 5);
        }
        return total;
    }
}
