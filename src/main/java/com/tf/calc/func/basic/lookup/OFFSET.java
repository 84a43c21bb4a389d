package com.tf.calc.func.basic.lookup;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccformula.ErrorValue;

/**
 * The OFFSET function returns a range of cells.
 */
public class OFFSET extends AbstractFunction {

    public OFFSET() {
        defaultParamType = 1;
        setFunctionId((byte) 75);
        setTableIndex((byte) 27);
    }

    /**
     * @return The array of parameter classes that the function expects.
     */
    public int[] getParamClasses() {
        // The parameter classes list five operands, but getArity returns 3, so height and width
        // are optional.
        return new int[] { /* Range; Offset rows; Offset columns; New height; New width */
        3, 1, 1, 1, 1 };
    }

    /**
     * Returns the number of arguments required by the function.
     */
    public int getArity() {
        return 3;
    }

    public boolean isVolatile() {
        return false;
    }

    public final boolean isExternal() {
        return true;
    }

    /**
     * OFFSET(reference,rows,cols [,height] [,width]) - Get a new grid reference offset from a previous reference.
     */
    protected final Object compute(CalcDocument doc, Object[] argv, int sheetIdx, int orig_row, int orig_col) {
        CcDocumentRowRange rangeRef, newrange;
        int rowOffset, colOffset, height, width;
        rowOffset = colOffset = height = width = 0;

        /*
         * Convert 1st 3 operands (reference, row offset, column offset)
         */
        try {
            // If any of the first three operands has the wrong type or fails to convert, the
            // result is error 2.
            rangeRef = (CcDocumentRowRange) argv[0];
            rowOffset = roundToInt((Number) argv[1]);
            colOffset = roundToInt((Number) argv[2]);
        } catch (Exception e) {
            return new ErrorValue((byte) 2);
        }

        /*
         * Convert other arguments (new height and width)
         */
        try {
            // An explicit zero height becomes 1. A missing or unconvertible height becomes -1,
            // which resolveRange reads as "keep the source height".
            height = roundToInt((Number) argv[3]);
            if (height == 0)
                height = 1;
        } catch (Exception e) {
            height = -1;
        }
        try {
            // Width follows the same rule as height: zero becomes 1, and missing becomes -1, which
            // keeps the source width.
            width = roundToInt((Number) argv[4]);
            if (width == 0)
                width = 1;
        } catch (Exception e) {
            width = -1;
        }

        try {
            newrange = resolveRange(doc, rangeRef, rowOffset, colOffset, height, width);
        } catch (CalcErrorValue ex) {
            // Errors raised by resolveRange keep their own code: 3 for a negative corner, 2 for an
            // empty size.
            return new ErrorValue(ex.getErrorCode());
        }

        return newrange;

    }

    /**
     * Moves the top-left corner by the offsets and builds a range of the given size, using the
     * source size where -1 is passed. Example: a 2x2 range at row 2, col 3 with offsets 1 and -1
     * gives rows 3-4, cols 2-3.
     */
    public static final CcDocumentRowRange resolveRange(CalcDocument doc, CcDocumentRowRange range, int offRows, int offCols, int newHeight,
            int newWidth) throws CalcErrorValue {
        int i = range.getFirstRow();
        int j = range.getFirstCol();
        int row = i + offRows;
        int col = j + offCols;
        // the offset refers to an invalid (negative) cell?
        if ((col < 0) || (row < 0)) {
            throw new CalcErrorValue((byte) 3);
        }

        // calculate the dimensions of the new range
        int height = newHeight == -1 ? range.getRowCount() : newHeight;
        int width = newWidth == -1 ? range.getColCount() : newWidth;

        // the number of rows or columns is zero?
        if ((height <= 0) || (width <= 0)) {
            throw new CalcErrorValue((byte) 2);
        }

        // create the new range
        int right = col + width - 1;
        int bottom = row + height - 1;
        return new CcDocumentRowRange(true, row, true, col, true, bottom, true, right);
    }

}
