package com.tf.calc.func.basic.lookup;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DialogHost;
import com.tf.ccformula.ErrorValue;

/**
 * The VLOOKUP function searches for a value in the leftmost column of a table, and then returns a value in the same row from a
 * column you specify.
 */
public class VLOOKUP extends AbstractFunction {

    /*
     * Default constructor
     */
    public VLOOKUP() {
        defaultParamType = 1;
        setFunctionId((byte) 58);
        setTableIndex((byte) 23);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tf.calc.func.AbstractFunction#getDefaultValue(int)
     */
    public Object getDefaultValue(int index) {
        switch (index) {
            case 0:
                return PLAIN_VALUE;
            case 1:
                return PLAIN_VALUE;
            case 2:
                return REFERENCE_VALUE;
            case 3:
                return BOOLEAN_VALUE;
            default:
                return PLAIN_VALUE;
        }
    }

    /**
     * @return The array of parameter classes that the function expects.
     */
    public int[] getParamClasses() {
        return new int[] { /* Value; Table array; col_index_num; Boolean range */
        1, 3, 3, 1 };
    }

    /**
     * Returns the number of arguments required by the function.
     */
    public int getArity() {
        return 1;
    }

    /**
     * Returns whether the function is volatile, i.e., not always guaranteed to return the same values for a given set of input
     * parameters.
     */
    public boolean isVolatile() {
        return true;
    }

    /**
     * Reduces the lookup value, the table, the column index and the range flag to plain values,
     * then delegates to lookup.
     */
    protected final Object compute(CalcDocument doc, Object[] argv, int sheetIdx, int row, int col) {
        Object lookupValue = null;
        Object[][] lookupArray = null;
        int colIndexNum = 1;
        boolean range = true;

        try {
            /*
             * Get the lookup_value
             */
            lookupValue = argv[0];
            if (lookupValue instanceof CalcErrorValue) {
                return new ErrorValue(((CalcErrorValue) lookupValue).getErrorCode());
            }
            // Doubles and Booleans are used unchanged as lookup values.
            if (lookupValue instanceof Double || lookupValue instanceof Boolean) {
                // keep it
            } else if (lookupValue instanceof String) {
                // keep it
                if (((String) lookupValue).trim().length() == 0) {
                    // An empty or whitespace-only string gives error 6.
                    return new ErrorValue((byte) 6);
                }
            } else if (lookupValue instanceof CcDocumentRowRange) {
                CcDocumentRowRange range2 = (CcDocumentRowRange) lookupValue;
                // A reference lookup value must be a single cell. Its value is read from the
                // reference's own sheet when it is a DialogHost, otherwise from the calling sheet.
                if (!range2.isSingleCell()) {
                    return new ErrorValue((byte) 2);
                }

                int sheet = sheetIdx;
                if (lookupValue instanceof DialogHost) {
                    sheet = ((DialogHost) lookupValue).getSheetIndex();
                }
                ActiveSheet sheetInstance = doc.getSheet(sheet);
                lookupValue = MATCH.toLookupValue(sheetInstance.getCellValue(range2.getFirstRow(), range2.getFirstCol()));
            } else if (lookupValue instanceof ErrorValue) {
                return (ErrorValue) lookupValue;
            } else {
                return new ErrorValue((byte) 2);
            }

            /*
             * Get the table array
             */
            Object tableArray = argv[1];
            if (tableArray instanceof CalcErrorValue) {
                return new ErrorValue(((CalcErrorValue) tableArray).getErrorCode());
            }
            if (tableArray instanceof Object[][]) {
                lookupArray = (Object[][]) tableArray;
            } else {
                if (tableArray instanceof CcDocumentRowRange) {
                    // A range is converted to an array against the calling sheet index, not the
                    // sheet of the reference.
                    lookupArray = MATCH.rangeToArray(doc, (CcDocumentRowRange) tableArray, sheetIdx);
                } else if (tableArray instanceof ErrorValue) {
                    return (ErrorValue) tableArray;
                } else {
                    return new ErrorValue((byte) 2);
                }
            }

            /*
             * Get the col_index_num
             */
            Object tempObj = argv[2];
            // A null column index gives error 2. Types other than a range or a Double leave the
            // index at its default of 1.
            if (tempObj == null) {
                return new ErrorValue((byte) 2);
            }
            if (tempObj instanceof CcDocumentRowRange) {
                CcDocumentRowRange range2 = (CcDocumentRowRange) tempObj;
                // A multi-cell range as the column index gives error 3.
                if (!range2.isSingleCell()) {
                    return new ErrorValue((byte) 3);
                }

                int sheet = sheetIdx;
                if (tempObj instanceof DialogHost) {
                    sheet = ((DialogHost) tempObj).getSheetIndex();
                }

                ActiveSheet sheetInstance = doc.getSheet(sheet);
                colIndexNum = HLOOKUP.toIndexValue(sheetInstance, sheetInstance.getCell(range2.getFirstRow(), range2.getFirstCol()));
            } else if (tempObj instanceof Double) {
                colIndexNum = roundToInt((Double) tempObj);
            }
            // The column index codes differ by side: below 1 gives error 2, above
            // the table's column count gives error 3.
            if (colIndexNum < 1) {
                return new ErrorValue((byte) 2);
            }
            if (lookupArray.length == 0 || colIndexNum > lookupArray[0].length) {
                return new ErrorValue((byte) 3);
            }
            /*
             * Get the range_lookup
             */
            if (argv.length == 4) {
                range = (Boolean) argv[3];
            }

            return lookup(lookupValue, lookupArray, colIndexNum, range);
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    /**
     * Searches the key column of the table and returns the value of the given column in the matching row.
     * 
     * @param oLookup_value
     *            The value to search for.
     * @param oTable_array
     *            The table.
     * @param iCol_index_num
     *            The 1-based column of the value to return.
     * @param oRange_lookup
     *            Whether an ascending (approximate) match is used instead of an exact one.
     * @return The found value, or null if there is none.
     * @throws CalcErrorValue
     */
    public static final Object lookup(Object oLookup_value, Object[][] oTable_array, int iCol_index_num, boolean oRange_lookup)
            throws CalcErrorValue {
        int iRow;
        // Only the first column is copied, so the MATCH helpers search a one-column table with one
        // row per table row.
        Object[][] iTemp = new Object[oTable_array.length][1];

        for (int i = 0; i < iTemp.length; i++) { // strip out the others data except key column
            iTemp[i][0] = oTable_array[i][0];
        }

        if (oRange_lookup) {
            iRow = MATCH.matchAscending(oLookup_value, iTemp);
        } else {
            iRow = MATCH.matchExact(oLookup_value, iTemp);
        }

        try {
            // iRow is 1-based. Any failure while indexing the table returns null instead of an
            // error value.
            return HLOOKUP.blankToZero(oTable_array[iRow - 1][iCol_index_num - 1]);
        } catch (Exception e) {
            return null;
        }
    }
}
