/*
 * Counts the rows of its argument through countRows. A reference reports getRowCount, a
 * two-dimensional array gives its outer length, and a single Double counts as one row. null or any
 * other type throws error code 2, which compute turns into an ErrorValue.
 */
package com.tf.calc.func.standard.lookup;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccformula.ErrorValue;

public class ROWS extends AbstractFunction {

    public ROWS() {

        setFunctionId((byte) 25);
        setTableIndex((byte) 26);

    }

    public int[] getParamClasses() {

        return new int[] {3};

    }

    public int getArity() {

        return 1;

    }

    public boolean isVolatile() {

        return false;

    }

    final public boolean isExternal() {

        return true;

    }

    final protected Object compute(CalcDocument cdoc, Object[] args, int sheetIndex, int row, int col) {
        Object retobj = null;

        try {
            Object obj = args[0];
            // The int count is returned to the formula as a Double.
            retobj = new Double(countRows(obj));
        } catch (CalcErrorValue ex) {
            retobj = new ErrorValue(ex.getErrorCode());
        }

        return retobj;
    } // end of compute()

    public static int countRows(Object obj) throws CalcErrorValue {
        if (obj == null) {
            throw new CalcErrorValue((byte) 2);
        }

        if (obj instanceof CcDocumentRowRange) {
            CcDocumentRowRange rsr = (CcDocumentRowRange) obj;
            return rsr.getRowCount();
        } else if (obj instanceof Object[][]) {
            Object[][] x = ((Object[][]) obj);
            return x.length;
        } else if (obj instanceof Double) {
            return 1;
        } else {
            throw new CalcErrorValue((byte) 2);
        }
    }

} // end of ROWS
