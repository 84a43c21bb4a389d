package com.tf.calc.func.standard.lookup;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccformula.ErrorValue;

public class ROW extends AbstractFunction {

    public ROW() {

        setFunctionId((byte) 86);
        setTableIndex((byte) 26);

    } // end of ROW()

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

    final protected Object compute(CalcDocument cdoc, Object[] args, int sheetIndex, int row,
                    int col) {
        Object retobj = null;

        try {
            // With no argument the result is row + 1. Otherwise the argument is cast to a
            // reference, and a null reference becomes error code 3.
            retobj = (args.length == 0) ? new Double(row + 1) : (Object) (getRowArray((CcDocumentRowRange) args[0]));
        } catch (CalcErrorValue ex) {
            retobj = new ErrorValue(ex.getErrorCode());
        }

        return retobj;
    } // end of compute()

    public static double[][] getRowArray(CcDocumentRowRange rsr) throws CalcErrorValue {
        double[][] x = null;

        if (rsr == null) {
            throw new CalcErrorValue((byte) 3);
        }

        int frow = rsr.getFirstRow();
        int lrow = rsr.getLastRow();

        // Taking min and max keeps the values ascending even when the first and last rows are
        // given in reverse order.
        int hrow = Math.max(frow, lrow);
        int lowrow = Math.min(frow, lrow);

        // The result is a single column with one entry per row, so zero-based rows 4..6 give {{5},
        // {6}, {7}}.
        x = new double[hrow - lowrow + 1][1];

        int startRow = lowrow;

        for (int j = 0; j < hrow - lowrow + 1; j++) {
            x[j][0] = startRow + j + 1; // +1은 index를 1부터 시작하게 만들기 위해
        }

        return x;

    } // end of getRowArray()

} // end of ROW
