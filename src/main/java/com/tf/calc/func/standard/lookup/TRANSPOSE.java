/*
 * Swaps the rows and columns of a range or array. compute reads a reference into a two-dimensional
 * array with INDEX.readRange, or takes an array argument, and hands it to transpose. A single
 * non-array value is returned unchanged. transpose builds a new array of swapped size, and
 * toPlainValue converts each NumericValue cell into a Double, String, Boolean or ErrorValue.
 */
package com.tf.calc.func.standard.lookup;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.basic.lookup.INDEX;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.ccutil.NumericValue;

public class TRANSPOSE extends AbstractFunction {

    public TRANSPOSE() {

        setFunctionId((byte) 25);
        setTableIndex((byte) 19);

    }

    public int[] getParamClasses() {

        return new int[] {1 };
    }

    public int getArity() {

        return 2;
    }

    public boolean isVolatile() {

        return false;
    }

    final protected Object compute(CalcDocument cdoc, Object[] args, int sheetIndex, int row, int col) {
        Object retobj = null;

        try {
            if (args[0] instanceof CcDocumentRowRange) {
                retobj = transpose(INDEX.readRange(cdoc, (CcDocumentRowRange) args[0], sheetIndex));
            } else if (args instanceof Object[][]) {
                retobj = transpose((Object[][]) args);
            } else if (args instanceof Object[]) {
                if (args[0] instanceof Object[][]) {
                    retobj = transpose((Object[][]) args[0]);
                } else {
                    // A single value has nothing to swap, so it is returned as it is.
                    retobj = args[0];
                }
            }
        } catch (CalcErrorValue ex) {
            ex.printStackTrace();
            // The error code of a failed read is kept in the returned ErrorValue.
            retobj = new ErrorValue(ex.getErrorCode());
        }
        return retobj;
    }

    private final Object transpose(Object[][] src) throws CalcErrorValue {
        // The result size comes from the first source row, so a 2x3 source gives a 3x2 result with
        // dst[i][j] = src[j][i].
        Object[][] dst = new Object[src[0].length][src.length];
        for (int i = 0; i < dst.length; ++i) {
            for (int j = 0; j < dst[i].length; ++j) {
                dst[i][j] = toPlainValue(src[j][i]);
            }
        }
        return dst;

    } // end of transpose()

    private Object toPlainValue(Object src) {
        if (src instanceof NumericValue) {
            NumericValue nv = (NumericValue) src;
            // Types 17 and 33 give a Double, 2 gives the text, 3 gives a Boolean, and 4 gives the
            // error for its code; any other type becomes 0.0.
            switch (((NumericValue) src).getType()) {
            case 17:
            case 33:
                return new Double(nv.getNumber());
            case 2:
                return nv.getText();
            case 3:
                return new Boolean(nv.getBoolean());
            case 4:
                return ErrorValue.of(nv.getErrorCode());
            default:
                return new Double(0);
            }
        } else {
            // Values that are not NumericValue objects are copied into the result unchanged.
            return src;
        }
    }

}
