package com.tf.calc.func.basic.math;

import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.basic.statistical.AVERAGE;
import com.tf.calc.func.basic.statistical.COUNT;
import com.tf.calc.func.basic.statistical.COUNTA;
import com.tf.calc.func.basic.statistical.MAX;
import com.tf.calc.func.basic.statistical.MIN;
import com.tf.calc.func.basic.statistical.STDEV;
import com.tf.calc.func.basic.statistical.VAR;
import com.tf.calc.func.standard.math.PRODUCT;
import com.tf.calc.func.standard.statistical.STDEVP;
import com.tf.calc.func.standard.statistical.VARP;
import com.tf.calc.util.FunctionArgs;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.ccutil.NumericValue;

/**
 * Returns a subtotal in a list or database.
 * 
 * 
 */
public class SUBTOTAL extends AbstractFunction {

    /** Identifies the use of AVERAGE() to calculate. */
    private static final int FUNC_AVERAGE = 1;

    /** Identifies the use of COUNT() to calculate. */
    private static final int FUNC_COUNT = 2;

    /** Identifies the use of COUNTA() to calculate. */
    private static final int FUNC_COUNTA = 3;

    /** Identifies the use of MAX() to calculate. */
    private static final int FUNC_MAX = 4;

    /** Identifies the use of MIN() to calculate. */
    private static final int FUNC_MIN = 5;

    /** Identifies the use of PRODUCT() to calculate. */
    private static final int FUNC_PRODUCT = 6;

    /** Identifies the use of STDEV() to calculate. */
    private static final int FUNC_STDEV = 7;

    /** Identifies the use of STDEVP() to calculate. */
    private static final int FUNC_STDEVP = 8;

    /** Identifies the use of SUM() to calculate. */
    private static final int FUNC_SUM = 9;

    /** Identifies the use of VAR() to calculate. */
    private static final int FUNC_VAR = 10;

    /** Identifies the use of VARP() to calculate. */
    private static final int FUNC_VARP = 11;

    /**
     * Default constructor.
     */
    public SUBTOTAL() {
        defaultParamType = 1;
        defaultValue = REFERENCE_LIST_VALUE;
        setFunctionId((byte) 82);
        setTableIndex((byte) 4);
    }

    /**
     * {@inheritDoc}
     */
    public int[] getParamClasses() {
        return new int[] {
        /* Function number */1,
        /* Reference */6 };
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
        return true;
    }

    /**
     * {@inheritDoc}
     */
    protected final Object compute(CalcDocument doc, Object[] argv, int sheet, int row, int col) {
        try {
            // The function number is rounded to an int. The second argument must already be an
            // array of ranges.
            int functionNumber = roundToInt((Number) argv[0]);
            CcDocumentRowRange[] refs = (CcDocumentRowRange[]) argv[1];
            return new Double(this.evaluateFunction(doc, sheet, functionNumber, refs));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    /**
     * Evaluates the function with the given number directly on the sheet.
     * 
     * @param sheetObj
     *            The source sheet.
     * @param functionNumber
     *            The function number.
     * @param refs
     *            The references to process.
     * @return The result, or 0 for unsupported function numbers.
     */
    public static final double dispatchFunction(ActiveSheet sheetObj, int functionNumber, CcDocumentRowRange[] refs) {
        // Reads values straight from the sheet without the row filter. Only codes 1-5 and 9 are
        // handled; any other number returns 0.
        double result = 0;
        switch (functionNumber) {
            case FUNC_AVERAGE:
                result = AVERAGE.averageRange(sheetObj, refs);
                break;
            case FUNC_COUNT:
                result = COUNT.count(sheetObj, refs);
                break;
            case FUNC_COUNTA:
                result = COUNTA.countNonEmpty(sheetObj, refs);
                break;
            case FUNC_MAX:
                result = MAX.maxRange(sheetObj, refs);
                break;
            case FUNC_MIN:
                result = MIN.minRange(sheetObj, refs);
                break;
            case FUNC_SUM:
                result = SUM.sumRange(sheetObj, refs);
                break;
        }
        return result;
    }

    /**
     * Evaluates the right function for the given function number.
     * 
     * @param functionNumber
     * @param refs
     * @return
     */
    private final double evaluateFunction(CalcDocument doc, int sheet, int functionNumber, CcDocumentRowRange[] refs)
            throws CalcErrorValue {
        try {
            switch (functionNumber) {
                case FUNC_COUNT:
                    // COUNT collects with includeEvaluateNullAsZero true, so type-4 cells are
                    // skipped and not counted.
                    return collectValues(doc, sheet, refs, false, true).length;

                case FUNC_COUNTA:
                    // COUNTA collects with includeEvaluateNullAsZero false, so each type-4 cell
                    // adds a 0.0 entry and is counted.
                    return collectValues(doc, sheet, refs, false, false).length;

                default: {
                    // With includeNulls true, every cell that is not filtered out goes through
                    // cellToDoubleAt, type-4 cells included.
                    double[] dbls = collectValues(doc, sheet, refs, true, true);

                    switch (functionNumber) {
                        case FUNC_AVERAGE:
                            return AVERAGE.average(dbls);
                        case FUNC_SUM:
                            return SUM.sum(dbls);
                        case FUNC_MAX:
                            return MAX.max(dbls);
                        case FUNC_MIN:
                            return MIN.min(dbls);
                        case FUNC_PRODUCT:
                            return PRODUCT.product(dbls);
                        case FUNC_STDEV:
                            return STDEV.stdev(dbls);
                        case FUNC_STDEVP:
                            return STDEVP.stdevp(dbls);
                        case FUNC_VAR:
                            return VAR.var(dbls);
                        case FUNC_VARP:
                            return VARP.varp(dbls);
                        default:
                            // Function numbers outside 1-11 give error 2.
                            throw new CalcErrorValue((byte) 2);
                    }
                }
            }
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    /**
     * Collects values from the specified ranges.
     * 
     * @param iSheet
     *            The source sheet.
     * @param refs
     *            All references to process.
     * @param includeNulls
     *            Whether cells of every type are converted.
     * @return The collected values as double values.
     */
    private final double[] collectValues(CalcDocument doc, int iSheet, CcDocumentRowRange[] refs, boolean includeNulls,
            boolean includeEvaluateNullAsZero) throws CalcErrorValue {
        // The array is sized for every element of all refs. Filtered and unreadable cells leave
        // slots unused, and those are trimmed below. Example: two 3x2 ranges give 12 slots; with 4
        // cells skipped, 8 values remain.
        double dbls[] = new double[FunctionArgs.countElementsRange(refs, 0, refs.length - 1)];

        int i = 0;
        for (int j = 0; j < refs.length; j++) {
            // The fill index carries across ranges, so the values of all ranges are stored one
            // after another.
            i = collectCells(dbls, i, doc, iSheet, refs[j], includeNulls, includeEvaluateNullAsZero);
        }

        // return the collected data
        double newDbls[] = new double[i];
        System.arraycopy(dbls, 0, newDbls, 0, i);
        return newDbls;
    }

    /**
     * Collects the cells of the specified range that are not filtered out to the array.
     * 
     * @param dbls
     *            The target array.
     * @param i
     *            The start index for fill up to the array.
     * @param iSheet
     *            The source sheet.
     * @param range
     *            The range to fetch.
     * @param includeNulls
     *            Whether cells of every type are converted.
     * @return The next index for the range.
     */
    private final int collectCells(double[] dbls, int i, CalcDocument doc, int iSheet, CcDocumentRowRange range, boolean includeNulls,
            boolean includeEvaluateNullAsZero) throws CalcErrorValue {
        int iStartRow = range.getFirstRow();
        int iStartCol = range.getFirstCol();
        int iEndRow = range.getLastRow();
        int iEndCol = range.getLastCol();

        for (int iRow = iStartRow; iRow <= iEndRow; iRow++) {
            for (int iCol = iStartCol; iCol <= iEndCol; iCol++) {
                try {
                    // Formula cells the document's row filter reports as filtered (nested
                    // subtotals) are skipped before the type test, so they count for no function.
                    NumericValue number = doc.getSheet(iSheet).getCell(iRow, iCol);
                    short type = (short) number.getType();

                    if (number.isCalcCell()) {
                        byte[] data = ((CalcCell) number).getFormula();
                        if (doc.getRowFilter().isFiltered(data)) {
                            continue;
                        }
                    }

                    // cells of type 4 are skipped or counted as zero unless all cells are converted
                    if (!includeNulls && type == 4) {
                        if (!includeEvaluateNullAsZero) {
                            dbls[i++] = 0.0;
                        }
                    } else {
                        // i is advanced only after the conversion succeeds, so a cell that throws
                        // leaves no slot behind.
                        dbls[i] = FunctionArgs.cellToDoubleAt(doc, iSheet, iRow, iCol, false, includeEvaluateNullAsZero);
                        i++;
                    }
                } catch (CalcErrorValue e) {
                    // an error cell makes the total that error; text cells are still skipped
                    if (doc.getSheet(iSheet).isError(iRow, iCol)) {
                        throw e;
                    }
                } catch (Exception e) {
                    // cells that cannot be read are skipped
                }
            }
        }
        return i;
    }

}
