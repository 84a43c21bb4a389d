/*
 * Counts the columns of its argument. A reference gives last column minus first column plus one, a
 * two-dimensional array gives the length of its first row, an ErrorValue is returned unchanged,
 * and anything else gives error code 2.
 */
package com.tf.calc.func.standard.lookup;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccformula.ErrorValue;

public class COLUMNS extends AbstractFunction {

    public COLUMNS() {

        setFunctionId((byte) 25);
        setTableIndex((byte) 26);

    } // end of COLUMNS()

    public int[] getParamClasses() {

        return new int[] {3};

    } // end of getParamClasses()

    public int getArity() {

        return 1;
    }

    public boolean isVolatile() {

        return false;
    }

    final public boolean isExternal() {

        return true;

    } // end of is External()

    final protected Object compute(CalcDocument cdoc, Object[] args, int sheetIndex, int row, int col) {

        Object retobj = null;
        Object obj = args[0];

        if (obj instanceof CcDocumentRowRange) {
            CcDocumentRowRange rsr = (CcDocumentRowRange) obj;
            // For example, a range over columns 3 to 7 gives 5.
            retobj = new Double(rsr.getLastColumn() - rsr.getFirstColumn() + 1);
        } else if (obj instanceof Object[][]) {
            Object[][] x = ((Object[][]) obj);
            // The width is read from the first row only, so every row is taken to have that
            // length.
            retobj = new Double(x[0].length);
        } else if (obj instanceof ErrorValue) {
            retobj = obj;
        } else {
            retobj = new ErrorValue((byte) 2);
        }

        return retobj;

    } // end of compute()

} // end of COLUMNS
