package com.tf.calc.func.basic.math;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calcview.util.CellIterator;
import com.tf.calcview.util.CellIterators;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.ccutil.NumericValue;

/**
 * Adds all the numbers in a range of cells.
 * 
 * 
 */
public class SUM extends AbstractFunction {

    /**
     * Default constructor.
     */
    public SUM() {
        defaultParamType = 1;
        setFunctionId((byte) 4);
        setTableIndex((byte) 1);
    }

    /**
     * {@inheritDoc}
     */
    public int[] getParamClasses() {
        return new int[] { /* Array */6 };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getArity() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isVolatile() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    protected final Object compute(CalcDocument doc, Object[] argv, int sheet, int row, int col) {
        try {
            // The argument must already be a double[]. A wrong type throws ClassCastException,
            // which is not caught here.
            double[] dbls = (double[]) argv[0];
            return new Double(sum(dbls));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    /**
     * Sums an array of values.
     * 
     * @param values
     *            The values.
     * @return The sum.
     */
    public static double sum(double[] values) throws CalcErrorValue {
        double result = 0;
        // NaN entries are skipped rather than making the whole sum NaN, so {1, NaN, 2} gives 3. An
        // infinite total, whether from overflow or from an infinite entry, gives error 5.
        for (int i = 0, n = values.length; i < n; i++)
            if (!Double.isNaN(values[i]))
                result += values[i];
        if (Double.isInfinite(result) || Double.isNaN(result)) {
            throw new CalcErrorValue((byte) 5);
        }
        return result;
    }

    /**
     * Sums all elements in the specified ranges.
     * 
     * @param sheet
     *            The source sheet.
     * @param ranges
     *            The ranges to sum up.
     * @return The result.
     */
    public static double sumRange(ActiveSheet sheet, CcDocumentRowRange[] ranges) {
        // A null ranges array returns 0. Only elements reporting isNumeric are added. There is no
        // infinity check here, so an overflowing total is returned as it is.
        double result = 0;
        if (ranges == null) {
            return result;
        }
        CellIterator iterator = CellIterators.create(sheet, ranges);
        NumericValue element;
        while (iterator.hasNext()) {
            element = iterator.next();
            if (element.isNumeric())
                result += element.getNumericValue();
        }
        return result;
    }
}
