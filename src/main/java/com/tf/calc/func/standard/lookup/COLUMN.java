package com.tf.calc.func.standard.lookup;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccformula.ErrorValue;

public class COLUMN extends AbstractFunction {

    public COLUMN() {

        setFunctionId((byte) 86);
        setTableIndex((byte) 26);

    } // end of COLUMN()

    public int[] getParamClasses() {

        return new int[] {3};

    } // end of getParamClasses()

    public int getArity() {

        return 1;

    } // end of getArity()

    public boolean isVolatile() {

        return false;

    } // end of is Volatile()

    public final boolean isExternal() {

        return true;

    } // end of is External()

    final protected Object compute(CalcDocument cdoc, Object[] args, int sheetIndex, int row, int col) {
        Object retobj = null;

        try {
            // With no argument the result is col + 1. Otherwise the argument is cast to
            // a reference, and a null reference becomes error code 3.
            retobj = (args.length == 0) ? new Double(col + 1) : (Object) (getColumnArray((CcDocumentRowRange) args[0]));
        } catch (CalcErrorValue ex) {
            retobj = new ErrorValue(ex.getErrorCode());
        }

        return retobj;
    } // end of compute()

    public static double[][] getColumnArray(CcDocumentRowRange rsr) throws CalcErrorValue {
        double[][] x = null;

        if (rsr == null) {
            throw new CalcErrorValue((byte) 3);
        }

        int fcol = rsr.getFirstColumn();
        int lcol = rsr.getLastColumn();

        // Taking min and max keeps the values ascending even when the first and last columns are
        // given in reverse order.
        int hcol = Math.max(fcol, lcol);
        int lowcol = Math.min(fcol, lcol);

        // The result is a single row with one entry per column, so zero-based columns 2..4 give
        // {{3, 4, 5}}.
        x = new double[1][hcol - lowcol + 1];

        int startCol = lowcol;

        for (int j = 0; j < hcol - lowcol + 1; j++) {
            x[0][j] = startCol + j + 1; // +1은 index를 1부터 시작하게 만들기 위해
        }

        return x;

    } // end of getColumnArray()

} // end of COLUMN
