/*
 * Counts the areas in a reference argument. A single range that is not a CellRange counts as 1, a
 * CellRange reports getRangeCount, and any other value gives error code 2.
 */
package com.tf.calc.func.standard.lookup;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccformula.ErrorValue;

public class AREAS extends AbstractFunction {

    public AREAS() {

        setFunctionId((byte) 25);
        setTableIndex((byte) 26);

    } // end of AREAS()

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

        // Excluding CellRange here sends a CellRange on to the branch below, where its areas are
        // counted instead of being reported as 1.
        if (obj instanceof CcDocumentRowRange && !(obj instanceof CellRange)) {
            retobj = new Double(1);
        } else if (obj instanceof CellRange) {
            CellRange rsr = (CellRange) obj;
            retobj = new Double(rsr.getRangeCount());
        } else {
            retobj = new ErrorValue((byte) 2);
        }

        return retobj;

    } // end of compute()

} // end of AREAS
