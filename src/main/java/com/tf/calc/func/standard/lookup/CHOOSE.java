/*
 * Picks one of several values by a 1-based index. compute takes the index from a Double, or from a
 * single-cell reference whose cell holds a number, checks it against the number of choices, and
 * lets pickValue return that element of the second argument.
 */
package com.tf.calc.func.standard.lookup;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccformula.ErrorValue;

public class CHOOSE extends AbstractFunction {

    public CHOOSE() {

        defaultParamType = 1;
        setFunctionId((byte) 56);
        setTableIndex((byte) 5);

    }

    public int[] getParamClasses() {

        return new int[] {1, 6 };
    }

    public int getArity() {

        return 1;
    }

    public boolean isVolatile() {

        return true;
    }

    final protected Object compute(CalcDocument cdoc, Object[] args, int sheetIndex, int row, int col) {
        Object retobj = null;
        Object index = args[0];
        // The second argument arrives as an array holding all the candidate values.
        Object[] arr = (Object[]) args[1];

        int i;

        if (index instanceof Double) {
            // The fraction is truncated, so an index of 2.7 picks the second value.
            i = (int) ((Number) index).doubleValue();
        } else if (index instanceof CcDocumentRowRange) {
            CcDocumentRowRange rsr = (CcDocumentRowRange) index;

            int frow = rsr.getFirstRow();
            int lrow = rsr.getLastRow();
            int fcol = rsr.getFirstColumn();
            int lcol = rsr.getLastColumn();

            // Only a one-cell reference can supply an index; any larger range gives error code 2.
            if (frow == lrow &&
                fcol == lcol ) { /* single cell */

                // The cell is read from the sheet given by sheetIndex, and it must hold a number.
                if (cdoc.getSheet(sheetIndex).hasNumericValue(rsr.getFirstRow(), rsr.getFirstColumn())) {
                    i = (int) cdoc.getSheet(sheetIndex).getNumericValue(rsr.getFirstRow(), rsr.getFirstColumn());
                } else {
                    return new ErrorValue((byte) 2);
                }
            } else {
                return new ErrorValue((byte) 2);
            }
        } else {
            return new ErrorValue((byte) 2);
        }

        // With three choices, an index of 0, a negative index or an index of 4 gives error code 2.
        if (i <= 0 || i > arr.length) {
            return new ErrorValue((byte) 2);
        }

        retobj = pickValue(i, arr);

        return retobj;

    } // end of compute()

    /**
     * Converts the 1-based index to a 0-based one without checking it, so callers must keep i in
     * 1..arr.length.
     */
    public static Object pickValue(int i, Object[] arr) {
        return arr[i - 1];
    }

} // end of CHOOSE
