/*
 * Converts the raw arguments that spreadsheet functions receive into numbers, text, booleans, flat
 * lists and matrices. Those arguments can be scalars, Object[][] or double[][] arrays, cell
 * ranges, DialogHost references that carry sheet indices, or FormulaUtils values. Each public
 * entry point dispatches on the argument's runtime type. A reference becomes sheet coordinates,
 * either by picking one cell relative to the calling cell or by walking the stored rows, and each
 * cell is then read by the cellToNumber, cellText or cellLogical families. Failures surface as
 * thrown CalcErrorValue objects, and all text-to-number parsing shares one static NumberParser.
 */
package com.tf.calc.util;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.formula.FormulaUtils;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellNumber;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.CellReference;
import com.tf.ccdoc.CellRow;
import com.tf.ccdoc.DialogHost;
import com.tf.ccdoc.ExternalBook;
import com.tf.ccdoc.ExternalSheetRef;
import com.tf.ccdoc.LogicalValue;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.ccutil.NumberParser;
import com.tf.xcom.ccutil.NumericValue;
import com.tf.xcom.format.NumberFormatParser;
import com.tf.xcom.format.ParseResult;

import java.util.Locale;

/**
 * All members are static. The many near-identical variants differ in which cell kinds they accept
 * and which they coerce, and in what happens to a rejected cell: it is skipped, replaced by 0, NaN
 * or an empty string, or turned into a thrown error.
 */
public class FunctionArgs {
    /**
     * Shared by every parseNumber call. Its text is set and then read back in two separate steps,
     * so no other parse may begin between setText and getDouble.
     */
    private static NumberParser numberParser = new NumberParser();

    public static final Object evaluateNumber(CalcDocument doc, int sheet, int row, int col,
                                              Object value, boolean matrix, Object fallback,
                                              CcDocumentRowRange cacheKey) throws CalcErrorValue {
        try {
            if (value instanceof FormulaUtils && matrix) {
                // The test is by identity, so only the very ERROR_VALUE_SECOND instance is thrown;
                // any other CalcErrorValue object passed as fallback is returned like an ordinary
                // value.
                if (fallback == AbstractFunction.ERROR_VALUE_SECOND) throw AbstractFunction.ERROR_VALUE_SECOND;
                return fallback;
            }
            return new Double(toDouble(doc, sheet, row, col, value, matrix, cacheKey));
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    public static final Object evaluateNumberAlt(CalcDocument doc, int sheet, int row, int col,
                                                 Object value, boolean matrix, Object fallback,
                                                 CcDocumentRowRange cacheKey) throws CalcErrorValue {
        try {
            if (value instanceof FormulaUtils && matrix) {
                if (fallback == AbstractFunction.ERROR_VALUE_SECOND) throw AbstractFunction.ERROR_VALUE_SECOND;
                return fallback;
            }
            return new Double(toDoubleStrict(doc, sheet, row, col, value, matrix, cacheKey));
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    public static final Object evaluateNumberChecked(CalcDocument doc, int sheet, int row, int col,
                                                     Object value, boolean matrix, Object fallback,
                                                     CcDocumentRowRange cacheKey) throws CalcErrorValue {
        try {
            if (value instanceof FormulaUtils && matrix) {
                if (fallback == AbstractFunction.ERROR_VALUE_SECOND) throw AbstractFunction.ERROR_VALUE_SECOND;
                return fallback;
            }
            return new Double(toDoubleChecked(doc, sheet, row, col, value, matrix, cacheKey));
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    /**
     * Hands a FormulaUtils value back untouched so the caller can inspect it. Any other argument
     * is evaluated by evaluateNumber with matrix forced to true.
     */
    public static final Object evaluateOrPass(CalcDocument doc, int sheet, int row, int col,
                                              Object value, Object fallback,
                                              CcDocumentRowRange cacheKey) throws CalcErrorValue {
        try {
            if (value instanceof FormulaUtils) return value;
            return evaluateNumber(doc, sheet, row, col, value, true, fallback, cacheKey);
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    /**
     * Reduces one argument to a double. An array contributes only its top-left element; an
     * Object[][] element must be a Number, CellNumber or ErrorValue, because toNumber is called
     * with its strict flag. A reference is resolved to one cell by resolveDouble, where blanks
     * read as 0, text is parsed and booleans become 1 or 0.
     */
    public static final double toDouble(CalcDocument doc, int sheet, int row, int col,
                                         Object value, boolean matrix,
                                         CcDocumentRowRange cacheKey) throws CalcErrorValue {
        try {
            if (value instanceof Object[][]) {
                // An empty outer or inner array is not guarded here, so the [0][0] access throws
                // ArrayIndexOutOfBoundsException rather than a CalcErrorValue.
                return toNumber(doc.getSettings().isDate1904(), true, ((Object[][]) value)[0][0]);
            } else if (value instanceof double[][]) {
                return ((double[][]) value)[0][0];
            } else if (value instanceof CcDocumentRowRange) {
                return resolveDouble(doc, sheet, row, col, (CcDocumentRowRange) value, matrix, cacheKey, false, true);
            } else if (value instanceof FormulaUtils) {
                // With matrix true a FormulaUtils value reads as 0.0; otherwise it is rejected
                // with ERROR_VALUE_FIRST.
                if (matrix) return 0.0;
                throw AbstractFunction.ERROR_VALUE_FIRST;
            } else {
                // Scalars pass through toNumber with the strict flag off: a String is parsed, TRUE
                // gives 1.0, and null or an unknown type raises ERROR_VALUE_SECOND.
                return toNumber(doc.getSettings().isDate1904(), false, value);
            }
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    public static final double toDoubleStrict(CalcDocument doc, int sheet, int row, int col,
                                               Object value, boolean matrix,
                                               CcDocumentRowRange cacheKey) throws CalcErrorValue {
        try {
            if (value instanceof Object[][]) {
                return toNumber(doc.getSettings().isDate1904(), true, ((Object[][]) value)[0][0]);
            } else if (value instanceof double[][]) {
                return ((double[][]) value)[0][0];
            } else if (value instanceof CcDocumentRowRange) {
                return resolveCellValue(doc, sheet, row, col, (CcDocumentRowRange) value, matrix, cacheKey);
            } else if (value instanceof FormulaUtils) {
                if (matrix) return 0.0;
                throw AbstractFunction.ERROR_VALUE_FIRST;
            } else {
                return toNumber(doc.getSettings().isDate1904(), false, value);
            }
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    public static final double toDoubleChecked(CalcDocument doc, int sheet, int row, int col,
                                               Object value, boolean matrix,
                                               CcDocumentRowRange cacheKey) throws CalcErrorValue {
        try {
            if (value instanceof Object[][]) {
                return toNumber(doc.getSettings().isDate1904(), true, ((Object[][]) value)[0][0]);
            } else if (value instanceof double[][]) {
                return ((double[][]) value)[0][0];
            } else if (value instanceof CcDocumentRowRange) {
                return resolveDouble(doc, sheet, row, col, (CcDocumentRowRange) value, matrix, cacheKey, true, true);
            } else if (value instanceof FormulaUtils) {
                if (matrix) return 0.0;
                throw AbstractFunction.ERROR_VALUE_FIRST;
            } else if (value instanceof Boolean) {
                throw AbstractFunction.ERROR_VALUE_SECOND;
            } else {
                return toNumber(doc.getSettings().isDate1904(), false, value);
            }
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    /**
     * Picks the single cell a reference stands for, relative to the calling cell at (row, col),
     * and converts it with cellToNumber. strictBlank and defaultBlankAsZero are passed as
     * cellToNumber's p5 and p6. p5 true makes a boolean cell raise ERROR_VALUE_SECOND, and p6 true
     * lets a text cell be parsed as a number. A blank cell reads as 0 on this path, because p3 is
     * passed as true.
     */
    private static double resolveDouble(CalcDocument doc, int sheet, int row, int col,
                                        CcDocumentRowRange range, boolean matrix,
                                        CcDocumentRowRange cacheKey,
                                        boolean strictBlank, boolean defaultBlankAsZero) throws CalcErrorValue {
        CcDocumentRowRange sourceRange = range;
        int sheetIdx = sheet;
        // Stays null unless the reference names an external book; it then decides which sheet
        // object the final read uses.
        ActiveSheet externalSheet = null;

        // Only a DialogHost carries sheet information; any other range is read on the caller's
        // sheet index.
        if (range instanceof DialogHost) {
            DialogHost ref = (DialogHost) range;
            int extBook = ref.getExternalIndex();
            // An external index of -1 selects a sheet of this document. Any other value indexes
            // the document's external sheet refs, which give the book index and the sheet index
            // inside that book.
            if (extBook != -1) {
                ExternalSheetRef eb = (ExternalSheetRef) doc.getExternalSheetRefs().get(extBook);
                ExternalBook fw = doc.getExternalBooks().get(eb.getBookIndex());
                externalSheet = fw.getSheet(eb.getSheetIndex(), doc);
            } else {
                // A reference spanning several sheets cannot be reduced to one cell, so it raises
                // ERROR_VALUE_THIRD. A single-sheet reference replaces the caller's sheet index
                // with its own.
                if (ref.getFirstSheet() != ref.getLastSheet()) throw AbstractFunction.ERROR_VALUE_THIRD;
                sheetIdx = ref.getFirstSheet();
            }
        }

        int queryRow, queryCol;

        // Without a cacheKey the cell is chosen by intersection with the calling cell. A single
        // cell is used directly, a one-row range uses the caller's column if the range contains
        // it, and a one-column range uses the caller's row. Example: for a one-column range over
        // rows 2..9 of column 4 and a caller at row 5, the query is (5, 4). A caller at row 12
        // fails every test and raises ERROR_VALUE_SECOND.
        if (cacheKey == null) {
            if (sourceRange.isSingleCell()) {
                queryRow = sourceRange.getFirstRow();
                queryCol = sourceRange.getFirstCol();
            } else if (sourceRange.containsCol(col) && sourceRange.isSingleRow()) {
                queryRow = sourceRange.getFirstRow();
                queryCol = col;
            } else if (sourceRange.containsRow(row) && sourceRange.isSingleColumn()) {
                queryRow = row;
                queryCol = sourceRange.getFirstCol();
            } else {
                throw AbstractFunction.ERROR_VALUE_SECOND;
            }
        } else {
            // map the cell's offset from cacheKey onto the referenced range
            int deltaRow = row - cacheKey.getFirstRow();
            int deltaCol = col - cacheKey.getFirstCol();
            // Example: cacheKey starts at (10, 2) and the caller sits at (12, 3), giving an offset
            // of (2, 1). A range starting at (0, 5) then yields the query cell (2, 6), which must
            // still lie inside the range or ERROR_VALUE_FIRST is raised.
            queryRow = range.getFirstRow() + deltaRow;
            queryCol = range.getFirstCol() + deltaCol;
            if (!range.contains(queryRow, queryCol)) {
                throw AbstractFunction.ERROR_VALUE_FIRST;
            }
        }

        // An external sheet is read directly; otherwise the sheet index, possibly replaced by the
        // reference's own, is looked up in the document.
        if (externalSheet == null) {
            return cellToNumber(doc.getSheet(sheetIdx), queryRow, queryCol, true, false, strictBlank, defaultBlankAsZero);
        } else {
            return cellToNumber(externalSheet, queryRow, queryCol, true, false, strictBlank, defaultBlankAsZero);
        }
    }

    /**
     * Same sheet and cell selection as resolveDouble, but the cell is read by cellNumberChecked,
     * which accepts only numeric cells. Blank and boolean cells raise ERROR_VALUE_FIRST, text
     * raises ERROR_VALUE_SECOND, and an error cell raises its own code.
     */
    private static double resolveCellValue(CalcDocument doc, int sheet, int row, int col,
                                           CcDocumentRowRange range, boolean matrix,
                                           CcDocumentRowRange cacheKey) throws CalcErrorValue {
        CcDocumentRowRange sourceRange = range;
        int sheetIdx = sheet;
        ActiveSheet externalSheet = null;

        if (range instanceof DialogHost) {
            DialogHost ref = (DialogHost) range;
            int extBook = ref.getExternalIndex();
            if (extBook != -1) {
                ExternalSheetRef eb = (ExternalSheetRef) doc.getExternalSheetRefs().get(extBook);
                ExternalBook fw = doc.getExternalBooks().get(eb.getBookIndex());
                externalSheet = fw.getSheet(eb.getSheetIndex(), doc);
            } else {
                if (ref.getFirstSheet() != ref.getLastSheet()) throw AbstractFunction.ERROR_VALUE_THIRD;
                sheetIdx = ref.getFirstSheet();
            }
        }

        int queryRow, queryCol;

        // These selection rules repeat those in resolveDouble, evaluateLogical, evaluateText and
        // resolveValue; only the two resolve methods apply the cacheKey offset.
        if (cacheKey == null) {
            if (sourceRange.isSingleCell()) {
                queryRow = sourceRange.getFirstRow();
                queryCol = sourceRange.getFirstCol();
            } else if (sourceRange.containsCol(col) && sourceRange.isSingleRow()) {
                queryRow = sourceRange.getFirstRow();
                queryCol = col;
            } else if (sourceRange.containsRow(row) && sourceRange.isSingleColumn()) {
                queryRow = row;
                queryCol = sourceRange.getFirstCol();
            } else {
                throw AbstractFunction.ERROR_VALUE_SECOND;
            }
        } else {
            // map the cell's offset from cacheKey onto the referenced range
            int deltaRow = row - cacheKey.getFirstRow();
            int deltaCol = col - cacheKey.getFirstCol();
            queryRow = range.getFirstRow() + deltaRow;
            queryCol = range.getFirstCol() + deltaCol;
            if (!range.contains(queryRow, queryCol)) {
                throw AbstractFunction.ERROR_VALUE_FIRST;
            }
        }

        if (externalSheet == null) {
            // cellNumberAt fetches the sheet by index and delegates to cellNumberChecked, so the
            // local and external paths apply the same rules.
            return cellNumberAt(doc, sheetIdx, queryRow, queryCol);
        } else {
            return cellNumberChecked(externalSheet, queryRow, queryCol);
        }
    }

    /**
     * Returns a reference argument as is, or raises an error. The DialogHost test comes first, so
     * a DialogHost is checked for a single sheet before the general range branch could accept it.
     * A multi-sheet DialogHost falls out of the if chain to the final ERROR_VALUE_SECOND. An
     * ErrorValue is rethrown with its own code.
     */
    public static final CcDocumentRowRange toReference(Object value, boolean matrix,
                                                       Object fallback) throws CalcErrorValue {
        if (value instanceof DialogHost) {
            if (((DialogHost) value).getFirstSheet() == ((DialogHost) value).getLastSheet())
                return (CcDocumentRowRange) value;
        } else if (value instanceof CcDocumentRowRange) {
            return (CcDocumentRowRange) value;
        } else if (value instanceof ErrorValue) {
            throw new CalcErrorValue(((ErrorValue) value).getCode());
        } else if (value instanceof FormulaUtils && matrix) {
            // With matrix true a FormulaUtils value yields the fallback cast to a range, unless
            // the fallback is the ERROR_VALUE_SECOND instance.
            if (fallback == AbstractFunction.ERROR_VALUE_SECOND)
                throw AbstractFunction.ERROR_VALUE_SECOND;
            return (CcDocumentRowRange) fallback;
        }
        throw AbstractFunction.ERROR_VALUE_SECOND;
    }

    /**
     * Converts args[start..end] inclusive into a new array of end - start + 1 references; for
     * example, start 1 and end 3 give three entries. A position counts as optional here when its
     * default param type is 1 or its index is at least getMinParams(). Only an optional position
     * may replace a FormulaUtils value with the function's default value.
     */
    public static final CcDocumentRowRange[] toReferences(Object[] args, int start, int end,
                                                          AbstractFunction func) throws CalcErrorValue {
        try {
            CcDocumentRowRange[] refs = new CcDocumentRowRange[end - start + 1];
            int idx = 0;
            for (int i = start; i <= end; i++) {
                refs[idx++] = toReference(args[i], func.getDefaultParamType(i) == 1 || func.getMinParams() <= i,
                        func.getDefaultValue(i));
            }
            return refs;
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    /**
     * Appends the numeric content of an array row by row. Numbers are appended, an ErrorValue
     * aborts with its code, and other types such as Boolean or null are skipped. With p3 true a
     * string adds 0.0 only if p4 is also true. With p3 false a string is parsed, with p3d
     * forwarded to parseNumber. The column count comes from row 0, so every row must be at least
     * that long.
     */
    public static final void addNumbers(DoubleList result, Object[][] values, boolean p3d,
                                        boolean p3, boolean p4) throws CalcErrorValue {
        int cols = values[0].length;
        int rows = values.length;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (values[row][col] instanceof Number) {
                    result.add(((Number) values[row][col]).doubleValue());
                } else if (values[row][col] instanceof ErrorValue) {
                    throw new CalcErrorValue(((ErrorValue) values[row][col]).getCode());
                } else if (values[row][col] instanceof String) {
                    if (p3) {
                        if (p4) result.add(0.0);
                    } else {
                        try {
                            result.add(parseNumber(p3d, (String) values[row][col]));
                        } catch (Exception e) {
                            // Any exception, including the CalcErrorValue that parseNumber throws,
                            // is absorbed here, so an unparsable string still takes one position
                            // as 0.0.
                            result.add(0.0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Identical to addNumbers, except that a string that fails to parse aborts the whole call with
     * parseNumber's ERROR_VALUE_SECOND instead of adding 0.0.
     */
    public static final void addValues(DoubleList result, Object[][] values, boolean p3d,
                                       boolean p3, boolean p4) throws CalcErrorValue {
        int cols = values[0].length;
        int rows = values.length;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (values[row][col] instanceof Number) {
                    result.add(((Number) values[row][col]).doubleValue());
                } else if (values[row][col] instanceof ErrorValue) {
                    throw new CalcErrorValue(((ErrorValue) values[row][col]).getCode());
                } else if (values[row][col] instanceof String) {
                    if (p3) {
                        if (p4) result.add(0.0);
                    } else {
                        result.add(parseNumber(p3d, (String) values[row][col]));
                    }
                }
            }
        }
    }

    /**
     * Appends every element in row-major order; the width of row 0 sets the column count for all
     * rows.
     */
    public static final void addDoubles(DoubleList result, double[][] values) throws CalcErrorValue {
        int cols = values[0].length;
        int rows = values.length;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                result.add(values[row][col]);
            }
        }
    }

    /**
     * Keeps exactly one slot per array element. Numbers are appended and an error aborts. Anything
     * else, including strings, booleans and null, becomes NaN, and pairDoubles relies on these NaN
     * placeholders to keep two lists aligned.
     */
    public static final void addObjectValues(DoubleList result, Object[][] values) throws CalcErrorValue {
        int cols = values[0].length;
        int rows = values.length;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (values[row][col] instanceof Number) {
                    result.add(((Number) values[row][col]).doubleValue());
                } else if (values[row][col] instanceof ErrorValue) {
                    throw new CalcErrorValue(((ErrorValue) values[row][col]).getCode());
                } else {
                    result.add(Double.NaN);
                }
            }
        }
    }

    /**
     * Builds a matrix of the same shape through toNumber with its strict flag set, so each element
     * must be a Number, CellNumber or ErrorValue. A string or boolean raises ERROR_VALUE_SECOND,
     * an error element raises its own code, and no partial result is returned.
     */
    public static double[][] toDoubleArray2D(Object[][] values, boolean numericText) throws CalcErrorValue {
        int rows = values.length;
        int cols = values[0].length;
        double[][] result = new double[rows][cols];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                try {
                    result[row][col] = toNumber(numericText, true, values[row][col]);
                } catch (CalcErrorValue e) {
                    throw e;
                }
            }
        }
        return result;
    }

    /**
     * Copies into a new array of the same shape, normalising each element with toValue. Numbers
     * and errors keep their object, a CellNumber becomes a Double, and anything else becomes an
     * ErrorValue with code 2.
     */
    public static Object[][] copyValues(Object[][] values) {
        int rows = values.length;
        int cols = values[0].length;
        Object[][] result = new Object[rows][cols];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                result[row][col] = toValue(values[row][col]);
            }
        }
        return result;
    }

    public static double[][] toDoubleArrayStrict(Object[][] values, boolean numericText) throws CalcErrorValue {
        int rows = values.length;
        int cols = values[0].length;
        double[][] result = new double[rows][cols];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                try {
                    result[row][col] = toDoubleValue(values[row][col]);
                } catch (CalcErrorValue e) {
                    throw e;
                }
            }
        }
        return result;
    }

    /**
     * Collects only String elements. Numbers, booleans, errors and null are skipped silently, so
     * an error inside the array does not abort the call as it does in addNumbers.
     */
    public static final void addStrings(StringChunkList result, Object[][] values) {
        int cols = values[0].length;
        int rows = values.length;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (values[row][col] instanceof String) {
                    result.add((String) values[row][col]);
                }
            }
        }
    }

    /**
     * Collects only Boolean elements and skips everything else, errors included.
     */
    public static final void addBooleans(BitList result, Object[][] values) {
        int cols = values[0].length;
        int rows = values.length;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (values[row][col] instanceof Boolean) {
                    result.addBit(((Boolean) values[row][col]).booleanValue());
                }
            }
        }
    }

    /**
     * Flattens args[start..end] into one double array, dispatching each argument on its type.
     * Array strings and reference cells that cannot become numbers are skipped. A scalar that
     * cannot become a number raises ERROR_VALUE_SECOND. An ErrorValue argument, or an error cell
     * inside a reference, aborts the whole collection with its own code.
     */
    public static final double[] collectDoubles(CalcDocument doc, int sheet, Object[] args,
                                                int start, int end, boolean p3d,
                                                AbstractFunction func) throws CalcErrorValue {
        try {
            DoubleList buffer = new DoubleList();
            for (int i = start; i <= end; i++) {
                if (args[i] instanceof ErrorValue) {
                    throw new CalcErrorValue(((ErrorValue) args[i]).getCode());
                } else if (args[i] instanceof double[][]) {
                    addDoubles(buffer, (double[][]) args[i]);
                } else if (args[i] instanceof Object[][]) {
                    // p3 true with p4 false makes addNumbers skip array strings entirely, rather
                    // than parsing them or adding zeros.
                    addNumbers(buffer, (Object[][]) args[i], doc.getSettings().isDate1904(), true, false);
                } else if (args[i] instanceof DialogHost) {
                    // p3d becomes cellToDouble's p4. When it is true, boolean cells are dropped;
                    // when it is false, they add 1.0 or 0.0. Blank cells within a row's stored
                    // span add 0.0.
                    appendReferenceValues(buffer, doc, (DialogHost) args[i], p3d);
                } else if (args[i] instanceof CcDocumentRowRange && !(args[i] instanceof CellRange)) {
                    appendRangeValues(buffer, doc, sheet, (CcDocumentRowRange) args[i], p3d);
                } else if (args[i] instanceof FormulaUtils) {
                    // A FormulaUtils value at a position that is not optional raises
                    // ERROR_VALUE_FIRST. Otherwise the function's default is used and must be a
                    // Double, unless it is the ERROR_VALUE_SECOND instance, which is thrown.
                    if (func.getDefaultParamType(i) != 1 && func.getMinParams() > i) {
                        throw AbstractFunction.ERROR_VALUE_FIRST;
                    }
                    if (func.getDefaultValue(i) == AbstractFunction.ERROR_VALUE_SECOND)
                        throw AbstractFunction.ERROR_VALUE_SECOND;
                    buffer.add(((Double) func.getDefaultValue(i)).doubleValue());
                } else if (args[i] instanceof CellRange) {
                    appendAreaValues(buffer, doc, sheet, (CellRange) args[i], p3d);
                } else {
                    try {
                        // A scalar goes through non-strict toNumber, so a String is parsed and a
                        // Boolean adds 1.0 or 0.0. A failure such as unparsable text or null is
                        // reported as ERROR_VALUE_SECOND.
                        buffer.add(toNumber(doc.getSettings().isDate1904(), false, args[i]));
                    } catch (CalcErrorValue e) {
                        throw AbstractFunction.ERROR_VALUE_SECOND;
                    }
                }
            }
            return buffer.toArray();
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    /**
     * Turns one argument into a flat list in which unconvertible positions are kept as NaN rather
     * than dropped. This keeps two same-shaped arguments index-aligned for pairDoubles. Reference
     * cells go through the Checked readers; within stored rows, blank, text and boolean cells
     * become NaN. A single-cell reference to text or a boolean raises code 2, and rows absent from
     * the sheet contribute nothing.
     */
    public static final double[] toDoubleList(CalcDocument doc, int sheet, Object arg, boolean p3d,
                                               Object fallback) throws CalcErrorValue {
        try {
            DoubleList buffer = new DoubleList();
            if (arg instanceof DialogHost) {
                appendReferenceValuesChecked(buffer, doc, (DialogHost) arg, true, false);
            } else if (arg instanceof CcDocumentRowRange) {
                appendRangeValuesChecked(buffer, doc, sheet, (CcDocumentRowRange) arg, true, false);
            } else if (arg instanceof Object[][]) {
                addObjectValues(buffer, (Object[][]) arg);
            } else if (arg instanceof ErrorValue) {
                // An ErrorValue argument is reported as ERROR_VALUE_SECOND, not with its own code.
                throw AbstractFunction.ERROR_VALUE_SECOND;
            } else if (arg instanceof FormulaUtils) {
                // With p3d false a FormulaUtils value is rejected; with p3d true the fallback is
                // used and must be a Double.
                if (!p3d) throw AbstractFunction.ERROR_VALUE_SECOND;
                if (fallback == AbstractFunction.ERROR_VALUE_SECOND)
                    throw AbstractFunction.ERROR_VALUE_SECOND;
                buffer.add(((Double) fallback).doubleValue());
            } else {
                try {
                    // The strict flag limits a scalar to Number or CellNumber; a string, boolean
                    // or null is caught and stored as NaN instead of failing the call.
                    buffer.add(toNumber(doc.getSettings().isDate1904(), true, arg));
                } catch (CalcErrorValue e) {
                    buffer.add(Double.NaN);
                }
            }
            return buffer.toArray();
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    public static final double[] toDoubleListStrict(CalcDocument doc, int sheet, Object arg, boolean p3d,
                                                     Object fallback) throws CalcErrorValue {
        try {
            DoubleList buffer = new DoubleList();
            if (arg instanceof DialogHost) {
                appendReferenceValues(buffer, doc, (DialogHost) arg, true);
            } else if (arg instanceof CcDocumentRowRange) {
                appendRangeValues(buffer, doc, sheet, (CcDocumentRowRange) arg, true);
            } else if (arg instanceof Object[][]) {
                addNumbers(buffer, (Object[][]) arg, doc.getSettings().isDate1904(), false, true);
            } else if (arg instanceof ErrorValue) {
                throw AbstractFunction.ERROR_VALUE_SECOND;
            } else if (arg instanceof FormulaUtils) {
                if (!p3d) throw AbstractFunction.ERROR_VALUE_FIRST;
                if (fallback == AbstractFunction.ERROR_VALUE_SECOND)
                    throw AbstractFunction.ERROR_VALUE_SECOND;
                buffer.add(((Double) fallback).doubleValue());
            } else {
                try {
                    buffer.add(toNumber(doc.getSettings().isDate1904(), false, arg));
                } catch (CalcErrorValue e) {
                    throw AbstractFunction.ERROR_VALUE_SECOND;
                }
            }
            return buffer.toArray();
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    /**
     * Variant in which any conversion failure aborts the call. Reference cells go through the
     * Strict readers, so a boolean cell or unparsable text raises ERROR_VALUE_SECOND. Array
     * strings go through addValues, where an unparsable string raises as well.
     */
    public static final double[] toDoubleListChecked(CalcDocument doc, int sheet, Object arg, boolean p3d,
                                                      Object fallback) throws CalcErrorValue {
        try {
            DoubleList buffer = new DoubleList();
            if (arg instanceof DialogHost) {
                appendReferenceValuesStrict(buffer, doc, (DialogHost) arg, true);
            } else if (arg instanceof CcDocumentRowRange) {
                appendRangeValuesStrict(buffer, doc, sheet, (CcDocumentRowRange) arg, true);
            } else if (arg instanceof Object[][]) {
                addValues(buffer, (Object[][]) arg, doc.getSettings().isDate1904(), false, true);
            } else if (arg instanceof ErrorValue) {
                throw AbstractFunction.ERROR_VALUE_SECOND;
            } else if (arg instanceof FormulaUtils) {
                if (!p3d) throw AbstractFunction.ERROR_VALUE_FIRST;
                if (fallback == AbstractFunction.ERROR_VALUE_SECOND)
                    throw AbstractFunction.ERROR_VALUE_SECOND;
                buffer.add(((Double) fallback).doubleValue());
            } else {
                try {
                    buffer.add(toNumber(doc.getSettings().isDate1904(), false, arg));
                } catch (CalcErrorValue e) {
                    throw AbstractFunction.ERROR_VALUE_SECOND;
                }
            }
            return buffer.toArray();
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    public static final double[][] pairDoubles(CalcDocument doc, int sheet, Object arg1, Object arg2,
                                                boolean p4d, Object fallback) throws CalcErrorValue {
        try {
            double[] list1 = toDoubleList(doc, sheet, arg1, p4d, fallback);
            double[] list2 = toDoubleList(doc, sheet, arg2, p4d, fallback);
            // Lengths are compared before any NaN filtering, so two references with different cell
            // counts fail even if their numeric cells alone would pair up.
            if (list1.length != list2.length) throw AbstractFunction.ERROR_VALUE_FIRST;

            double[][] pair = new double[2][list1.length];
            int count = 0;
            for (int i = 0; i < list1.length; i++) {
                if (!Double.isNaN(list1[i]) && !Double.isNaN(list2[i])) {
                    pair[0][count] = list1[i];
                    pair[1][count] = list2[i];
                    count++;
                }
            }

            double[][] result = new double[2][count];
            System.arraycopy(pair[0], 0, result[0], 0, count);
            System.arraycopy(pair[1], 0, result[1], 0, count);
            return result;
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    /**
     * Produces a numeric matrix shaped like the argument. A DialogHost is read from its first
     * sheet, or from the external book's sheet when its external index is not -1. Other ranges are
     * read on the caller's sheet. readNumbers fills every cell of the rectangle, treating blanks
     * as 0 and raising ERROR_VALUE_SECOND for text or booleans.
     */
    public static final double[][] toMatrix(CalcDocument doc, int sheet, Object arg,
                                             boolean p3d, Object fallback) throws CalcErrorValue {
        try {
            if (arg instanceof Object[][]) {
                return toDoubleArray2D((Object[][]) arg, doc.getSettings().isDate1904());
            } else if (arg instanceof DialogHost) {
                DialogHost ref = (DialogHost) arg;
                int extBook = ref.getExternalIndex();
                if (extBook == -1) {
                    return readNumbers(doc.getSheet(ref.getFirstSheet()), ref);
                } else {
                    ExternalSheetRef eb = (ExternalSheetRef) doc.getExternalSheetRefs().get(extBook);
                    ExternalBook fw = doc.getExternalBooks().get(eb.getBookIndex());
                    return readNumbers(fw.getSheet(eb.getSheetIndex(), doc), ref);
                }
            } else if (arg instanceof CcDocumentRowRange) {
                return readNumbers(doc.getSheet(sheet), (CcDocumentRowRange) arg);
            } else if (arg instanceof FormulaUtils) {
                // Only with p3d true may a FormulaUtils value take the fallback, which must be a
                // Double; otherwise a CalcErrorValue with code 6 is raised.
                if (p3d) {
                    if (fallback == AbstractFunction.ERROR_VALUE_SECOND)
                        throw AbstractFunction.ERROR_VALUE_SECOND;
                    return new double[][]{{(Double) fallback}};
                } else {
                    throw new CalcErrorValue((byte) 6);
                }
            } else {
                // The strict toNumber flag makes a scalar string or boolean raise
                // ERROR_VALUE_SECOND; a number becomes a 1 x 1 matrix.
                return new double[][]{{toNumber(doc.getSettings().isDate1904(), true, arg)}};
            }
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    /**
     * Object counterpart of toMatrix. Numbers are kept as Double and errors as ErrorValue elements
     * instead of being raised, because copyValues, readValues and toValue convert without
     * throwing. Text, booleans and blanks become an ErrorValue with code 2. A FormulaUtils value
     * with p3d true yields the fallback object unchanged in a 1 x 1 array.
     */
    public static final Object[][] toObjectMatrix(CalcDocument doc, int sheet, Object arg,
                                                   boolean p3d, Object fallback) throws CalcErrorValue {
        try {
            if (arg instanceof Object[][]) {
                return copyValues((Object[][]) arg);
            } else if (arg instanceof DialogHost) {
                DialogHost ref = (DialogHost) arg;
                int extBook = ref.getExternalIndex();
                if (extBook == -1) {
                    return readValues(doc.getSheet(ref.getFirstSheet()), ref);
                } else {
                    ExternalSheetRef eb = (ExternalSheetRef) doc.getExternalSheetRefs().get(extBook);
                    ExternalBook fw = doc.getExternalBooks().get(eb.getBookIndex());
                    return readValues(fw.getSheet(eb.getSheetIndex(), doc), ref);
                }
            } else if (arg instanceof CcDocumentRowRange) {
                return readValues(doc.getSheet(sheet), (CcDocumentRowRange) arg);
            } else if (arg instanceof FormulaUtils) {
                if (p3d) {
                    if (fallback == AbstractFunction.ERROR_VALUE_SECOND)
                        throw AbstractFunction.ERROR_VALUE_SECOND;
                    return new Object[][]{{fallback}};
                } else {
                    throw new CalcErrorValue((byte) 6);
                }
            } else {
                return new Object[][]{{toValue(arg)}};
            }
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    /**
     * Numeric matrix built through the stricter readers. Inline arrays must hold only Number,
     * CellNumber or ErrorValue elements. For references, readNumberGrid reads every cell of the
     * rectangle on the document sheet at the given index. A DialogHost is read on the document
     * sheet at its first-sheet index.
     */
    public static final double[][] toMatrixChecked(CalcDocument doc, int sheet, Object arg,
                                                    boolean p3d, Object fallback) throws CalcErrorValue {
        try {
            if (arg instanceof Object[][]) {
                return toDoubleArrayStrict((Object[][]) arg, doc.getSettings().isDate1904());
            } else if (arg instanceof DialogHost) {
                DialogHost ref = (DialogHost) arg;
                return readNumberGrid(doc, ref.getFirstSheet(), ref);
            } else if (arg instanceof CcDocumentRowRange) {
                return readNumberGrid(doc, sheet, (CcDocumentRowRange) arg);
            } else if (arg instanceof FormulaUtils) {
                if (p3d) {
                    if (fallback == AbstractFunction.ERROR_VALUE_SECOND)
                        throw AbstractFunction.ERROR_VALUE_SECOND;
                    return new double[][]{{(Double) fallback}};
                } else {
                    throw new CalcErrorValue((byte) 6);
                }
            } else {
                return new double[][]{{toDoubleValue(arg)}};
            }
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    /**
     * Returns an Object matrix only for array or reference arguments. A 1 x 0 array raises
     * ERROR_VALUE_FIRST, and references are read as in toObjectMatrix. A scalar ErrorValue raises
     * its code, a Double raises ERROR_VALUE_FIRST, and every other scalar raises
     * ERROR_VALUE_SECOND.
     */
    public static final Object[][] toValueMatrix(CalcDocument doc, int sheet, Object arg) throws CalcErrorValue {
        try {
            if (arg instanceof Object[][]) {
                Object[][] values = (Object[][]) arg;
                if (values.length == 1 && values[0].length == 0)
                    throw AbstractFunction.ERROR_VALUE_FIRST;
                return copyValues(values);
            } else if (arg instanceof DialogHost) {
                DialogHost ref = (DialogHost) arg;
                int extBook = ref.getExternalIndex();
                if (extBook == -1) {
                    return readValues(doc.getSheet(ref.getFirstSheet()), ref);
                } else {
                    ExternalSheetRef eb = (ExternalSheetRef) doc.getExternalSheetRefs().get(extBook);
                    ExternalBook fw = doc.getExternalBooks().get(eb.getBookIndex());
                    return readValues(fw.getSheet(eb.getSheetIndex(), doc), ref);
                }
            } else if (arg instanceof CcDocumentRowRange) {
                return readValues(doc.getSheet(sheet), (CcDocumentRowRange) arg);
            } else if (arg instanceof ErrorValue) {
                throw new CalcErrorValue(((ErrorValue) arg).getCode());
            } else if (arg instanceof Double) {
                throw AbstractFunction.ERROR_VALUE_FIRST;
            } else {
                throw AbstractFunction.ERROR_VALUE_SECOND;
            }
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    /**
     * Builds one matrix per argument in args[start..end]. FormulaUtils values are handled here
     * before toMatrixChecked is reached. At a position that is not optional they raise code 6; at
     * an optional one they become a 1 x 1 matrix holding the function's Double default. Other
     * arguments go to toMatrixChecked with the optional-position flag.
     */
    public static final double[][][] toMatrices(CalcDocument doc, int sheet, Object[] args,
                                                 int start, int end, AbstractFunction func) throws CalcErrorValue {
        try {
            double[][][] result = new double[end - start + 1][][];
            int idx = 0;
            for (int i = start; i <= end; i++) {
                if (args[i] instanceof FormulaUtils) {
                    if (func.getDefaultParamType(i) != 1 && func.getMinParams() > i) {
                        throw new CalcErrorValue((byte) 6);
                    }
                    if (func.getDefaultValue(i) == AbstractFunction.ERROR_VALUE_SECOND)
                        throw AbstractFunction.ERROR_VALUE_SECOND;
                    double[][] mat = {{(Double) func.getDefaultValue(i)}};
                    result[idx++] = mat;
                } else {
                    result[idx++] = toMatrixChecked(doc, sheet, args[i],
                            func.getDefaultParamType(i) == 1 || func.getMinParams() <= i,
                            func.getDefaultValue(i));
                }
            }
            return result;
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    /**
     * Reduces one argument to a boolean. An inline array contributes its top-left element with
     * strings rejected. A reference picks one cell by the intersection rules of resolveDouble,
     * without a cacheKey. A scalar goes through non-strict toLogical, so the string "true" is
     * accepted in any letter case.
     */
    public static final boolean evaluateLogical(CalcDocument doc, int sheet, int row, int col,
                                                Object value, boolean matrix, Object fallback) throws CalcErrorValue {
        try {
            if (value instanceof Object[][]) {
                return toLogical(true, ((Object[][]) value)[0][0]);
            } else if (value instanceof CcDocumentRowRange) {
                CcDocumentRowRange sourceRange = (CcDocumentRowRange) value;
                int sheetIdx = sheet;
                ActiveSheet externalSheet = null;

                if (value instanceof DialogHost) {
                    DialogHost ref = (DialogHost) value;
                    int extBook = ref.getExternalIndex();
                    if (extBook != -1) {
                        ExternalSheetRef eb = (ExternalSheetRef) doc.getExternalSheetRefs().get(extBook);
                        ExternalBook fw = doc.getExternalBooks().get(eb.getBookIndex());
                        externalSheet = fw.getSheet(eb.getSheetIndex(), doc);
                    } else {
                        if (ref.getFirstSheet() != ref.getLastSheet()) throw AbstractFunction.ERROR_VALUE_THIRD;
                        sheetIdx = ref.getFirstSheet();
                    }
                }

                int queryRow, queryCol;
                if (sourceRange.isSingleCell()) {
                    queryRow = sourceRange.getFirstRow();
                    queryCol = sourceRange.getFirstCol();
                } else if (sourceRange.containsCol(col) && sourceRange.isSingleRow()) {
                    queryRow = sourceRange.getFirstRow();
                    queryCol = col;
                } else if (sourceRange.containsRow(row) && sourceRange.isSingleColumn()) {
                    queryRow = row;
                    queryCol = sourceRange.getFirstCol();
                } else {
                    throw AbstractFunction.ERROR_VALUE_SECOND;
                }

                // cellLogical with (true, true): a blank reads false, a number is true when
                // non-zero, an error cell raises its code, and text raises ERROR_VALUE_SECOND.
                if (externalSheet == null) {
                    return cellLogicalAt(doc, sheetIdx, queryRow, queryCol, true, true);
                } else {
                    return cellLogical(externalSheet, queryRow, queryCol, true, true);
                }
            } else if (value instanceof FormulaUtils) {
                // With matrix true a FormulaUtils value takes the fallback, unboxed from Boolean;
                // with matrix false it raises ERROR_VALUE_FIRST.
                if (matrix) {
                    if (fallback == AbstractFunction.ERROR_VALUE_SECOND)
                        throw AbstractFunction.ERROR_VALUE_SECOND;
                    return (Boolean) fallback;
                } else {
                    throw AbstractFunction.ERROR_VALUE_FIRST;
                }
            } else {
                return toLogical(false, value);
            }
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    /**
     * Boxed form of evaluateLogical. The FormulaUtils fallback is returned before evaluateLogical
     * is reached, so a null fallback comes back as null here rather than being unboxed.
     */
    public static final Boolean evaluateBooleanObject(CalcDocument doc, int sheet, int row, int col,
                                                       Object value, boolean matrix, Object fallback) throws CalcErrorValue {
        try {
            if (value instanceof FormulaUtils && matrix) {
                if (fallback == AbstractFunction.ERROR_VALUE_SECOND) throw AbstractFunction.ERROR_VALUE_SECOND;
                return (Boolean) fallback;
            }
            return new Boolean(evaluateLogical(doc, sheet, row, col, value, matrix, fallback));
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    /**
     * For a FormulaUtils value with matrix true, returns the fallback object itself, of whatever
     * type; otherwise returns the boxed result of evaluateBooleanObject.
     */
    public static final Object evaluateOrValue(CalcDocument doc, int sheet, int row, int col,
                                                Object value, boolean matrix, Object fallback) throws CalcErrorValue {
        try {
            if (value instanceof FormulaUtils && matrix) {
                if (fallback == AbstractFunction.ERROR_VALUE_SECOND) throw AbstractFunction.ERROR_VALUE_SECOND;
                return fallback;
            }
            return evaluateBooleanObject(doc, sheet, row, col, value, matrix, fallback);
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    /**
     * Reduces one argument to text. A reference reads one cell by the intersection rules through
     * cellText(true, false): a blank gives "", a number goes through doubleToText and a boolean
     * becomes TRUE or FALSE. A FormulaUtils value takes the String fallback when matrix is true
     * and raises code 6 otherwise.
     */
    public static final String evaluateText(CalcDocument doc, int sheet, int row, int col,
                                             Object value, boolean matrix, Object fallback) throws CalcErrorValue {
        try {
            if (value instanceof Object[][]) {
                // toText with p3 false formats numbers and booleans, so a top-left element of 4.0
                // becomes "4".
                return toText(false, ((Object[][]) value)[0][0]);
            } else if (value instanceof CcDocumentRowRange) {
                CcDocumentRowRange sourceRange = (CcDocumentRowRange) value;
                int sheetIdx = sheet;
                ActiveSheet externalSheet = null;

                if (value instanceof DialogHost) {
                    DialogHost ref = (DialogHost) value;
                    int extBook = ref.getExternalIndex();
                    if (extBook != -1) {
                        ExternalSheetRef eb = (ExternalSheetRef) doc.getExternalSheetRefs().get(extBook);
                        ExternalBook fw = doc.getExternalBooks().get(eb.getBookIndex());
                        externalSheet = fw.getSheet(eb.getSheetIndex(), doc);
                    } else {
                        if (ref.getFirstSheet() != ref.getLastSheet()) throw AbstractFunction.ERROR_VALUE_THIRD;
                        sheetIdx = ref.getFirstSheet();
                    }
                }

                int queryRow, queryCol;
                if (sourceRange.isSingleCell()) {
                    queryRow = sourceRange.getFirstRow();
                    queryCol = sourceRange.getFirstCol();
                } else if (sourceRange.containsCol(col) && sourceRange.isSingleRow()) {
                    queryRow = sourceRange.getFirstRow();
                    queryCol = col;
                } else if (sourceRange.containsRow(row) && sourceRange.isSingleColumn()) {
                    queryRow = row;
                    queryCol = sourceRange.getFirstCol();
                } else {
                    throw AbstractFunction.ERROR_VALUE_SECOND;
                }

                if (externalSheet == null) {
                    return cellTextAt(doc, sheetIdx, queryRow, queryCol, true, false);
                } else {
                    return cellText(externalSheet, queryRow, queryCol, true, false);
                }
            } else if (value instanceof FormulaUtils) {
                if (matrix) {
                    if (fallback == AbstractFunction.ERROR_VALUE_SECOND)
                        throw AbstractFunction.ERROR_VALUE_SECOND;
                    return (String) fallback;
                } else {
                    throw new CalcErrorValue((byte) 6);
                }
            } else {
                return toText(false, value);
            }
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    /**
     * Flattens args[start..end] into one String array. Inline arrays contribute only their String
     * elements. References contribute every cell in their stored rows and column spans, with blank
     * cells added as "". A scalar that toText cannot convert is also added as "". An ErrorValue
     * argument or an error cell aborts with its own code.
     */
    public static final String[] collectStrings(CalcDocument doc, int sheet, Object[] args,
                                                 int start, int end, AbstractFunction func) throws CalcErrorValue {
        StringChunkList buffer = new StringChunkList();
        for (int i = start; i <= end; i++) {
            if (args[i] instanceof ErrorValue) {
                throw new CalcErrorValue(((ErrorValue) args[i]).getCode());
            } else if (args[i] instanceof Object[][]) {
                addStrings(buffer, (Object[][]) args[i]);
            } else if (args[i] instanceof DialogHost) {
                appendReferenceStrings(buffer, doc, (DialogHost) args[i], false);
            } else if (args[i] instanceof CcDocumentRowRange) {
                appendRangeStrings(buffer, doc, sheet, (CcDocumentRowRange) args[i], false);
            } else if (args[i] instanceof FormulaUtils) {
                // Uses the same optional-position test as collectDoubles, but a failing position
                // raises code 6, and the default must be a String.
                if (func.getDefaultParamType(i) != 1 && func.getMinParams() > i) {
                    throw new CalcErrorValue((byte) 6);
                }
                if (func.getDefaultValue(i) == AbstractFunction.ERROR_VALUE_SECOND)
                    throw AbstractFunction.ERROR_VALUE_SECOND;
                buffer.add((String) func.getDefaultValue(i));
            } else {
                try {
                    buffer.add(toText(false, args[i]));
                } catch (CalcErrorValue e) {
                    buffer.add("");
                }
            }
        }
        return buffer.toArray();
    }

    /**
     * Flattens args[start..end] into a boolean array. Arrays give only their Boolean elements.
     * Reference cells are read with text rejected and blanks not defaulted, and any failing cell
     * is left out, so only boolean and number cells (non-zero is true) contribute. A scalar goes
     * through strict toLogical, so a string argument raises ERROR_VALUE_SECOND rather than being
     * skipped.
     */
    public static final boolean[] collectBooleans(CalcDocument doc, int sheet, Object[] args,
                                                   int start, int end, AbstractFunction func) throws CalcErrorValue {
        BitList buffer = new BitList();
        for (int i = start; i <= end; i++) {
            if (args[i] instanceof ErrorValue) {
                throw new CalcErrorValue(((ErrorValue) args[i]).getCode());
            } else if (args[i] instanceof Object[][]) {
                addBooleans(buffer, (Object[][]) args[i]);
            } else if (args[i] instanceof DialogHost) {
                appendReferenceBooleans(buffer, doc, (DialogHost) args[i], true);
            } else if (args[i] instanceof CcDocumentRowRange) {
                appendRangeBooleans(buffer, doc, sheet, (CcDocumentRowRange) args[i], true);
            } else if (args[i] instanceof FormulaUtils) {
                if (func.getDefaultParamType(i) != 1 && func.getMinParams() > i) {
                    throw new CalcErrorValue((byte) 6);
                }
                if (func.getDefaultValue(i) == AbstractFunction.ERROR_VALUE_SECOND)
                    throw AbstractFunction.ERROR_VALUE_SECOND;
                buffer.addBit(((Boolean) func.getDefaultValue(i)).booleanValue());
            } else {
                buffer.addBit(toLogical(true, args[i]));
            }
        }
        return buffer.toArray();
    }

    /**
     * Returns args[start..end] as a new array, replacing each FormulaUtils value with the
     * function's default for that position. A position that is not optional raises code 6, and an
     * ERROR_VALUE_SECOND default is thrown. Other arguments are stored as the same object
     * references.
     */
    public static final Object[] copyArgs(CalcDocument doc, int sheet, Object[] args,
                                          int start, int end, AbstractFunction func) throws CalcErrorValue {
        Object[] result = new Object[end - start + 1];
        int idx = 0;
        for (int i = start; i <= end; i++) {
            result[idx] = args[i];
            if (args[i] instanceof FormulaUtils) {
                if (func.getDefaultParamType(i) != 1 && func.getMinParams() > i) {
                    throw new CalcErrorValue((byte) 6);
                }
                if (func.getDefaultValue(i) == AbstractFunction.ERROR_VALUE_SECOND)
                    throw AbstractFunction.ERROR_VALUE_SECOND;
                result[idx] = func.getDefaultValue(i);
            } else {
                result[idx] = args[i];
            }
            idx++;
        }
        return result;
    }

    /**
     * Counts how many values an argument spans without reading any cells. Arrays and ranges give
     * rows times columns, a DialogHost multiplies by its sheet count, and any scalar, null
     * included, counts as 1. Example: a DialogHost of 3 rows and 4 columns over 2 sheets gives 24.
     * Unlike the append readers, this counts the full rectangle.
     */
    public static final int countElements(Object arg) {
        if (arg instanceof Object[][]) {
            return ((Object[][]) arg).length * ((Object[][]) arg)[0].length;
        } else if (arg instanceof DialogHost) {
            return ((DialogHost) arg).getRowCount() * ((DialogHost) arg).getColumnCount()
                    * ((DialogHost) arg).getSheetCount();
        } else if (arg instanceof CcDocumentRowRange) {
            return ((CcDocumentRowRange) arg).getRowCount() * ((CcDocumentRowRange) arg).getColumnCount();
        } else {
            return 1;
        }
    }

    /**
     * Sums countElements over args[start..end] inclusive; a start greater than end yields 0.
     */
    public static final int countElementsRange(Object[] args, int start, int end) {
        int count = 0;
        for (int i = start; i <= end; i++) {
            count += countElements(args[i]);
        }
        return count;
    }

    /**
     * Reads each of the area's first size() sub-ranges with appendRangeValues on the same sheet,
     * so values follow the order of the area's ranges.
     */
    private static final void appendAreaValues(DoubleList buffer, CalcDocument doc, int sheet,
                                                CellRange area, boolean p3d) throws CalcErrorValue {
        int count = area.size();
        CcDocumentRowRange[] ranges = area.getRanges();
        for (int i = 0; i < count; i++) {
            appendRangeValues(buffer, doc, sheet, ranges[i], p3d);
        }
    }

    /**
     * Appends numbers from the stored part of a range. Rows are clamped to the sheet's first and
     * last row, and absent rows are skipped. Columns are clamped to each row's own column range.
     * An error cell aborts; any other failure from cellToDouble just drops that cell. Example: a
     * range over rows 0..100 on a sheet holding rows 3..5 visits only rows 3 to 5.
     */
    private static final void appendRangeValues(DoubleList buffer, CalcDocument doc, int sheet,
                                                CcDocumentRowRange range, boolean p3d) throws CalcErrorValue {
        ActiveSheet worksheet = doc.getSheet(sheet);
        int tabRow1 = Math.max(worksheet.getFirstRow(), range.getFirstRow());
        int tabRow2 = Math.min(worksheet.getLastRow(), range.getLastRow());
        int tabCol1 = range.getFirstCol();
        int tabCol2 = range.getLastCol();

        for (int row = tabRow1; row <= tabRow2; ++row) {
            CellRow rowData = worksheet.getRow(row);
            if (rowData != null) {
                int itemCol1 = Math.max(tabCol1, rowData.getColumnRange().getFirst());
                int itemCol2 = Math.min(tabCol2, rowData.getColumnRange().getLast());
                for (int col = itemCol1; col <= itemCol2; ++col) {
                    if (worksheet.isError(row, col)) {
                        throw new CalcErrorValue(ErrorValue.toErrorCode(worksheet.getError(row, col)));
                    }
                    try {
                        buffer.add(cellToDouble(worksheet, row, col, true, p3d));
                    } catch (CalcErrorValue e) {
                    }
                }
            }
        }
    }

    /**
     * Same walk as appendRangeValues, but a cell that cellToDouble rejects aborts the call instead
     * of being dropped.
     */
    private static final void appendRangeValuesStrict(DoubleList buffer, CalcDocument doc, int sheet,
                                                       CcDocumentRowRange range, boolean p3d) throws CalcErrorValue {
        ActiveSheet worksheet = doc.getSheet(sheet);
        int tabRow1 = Math.max(worksheet.getFirstRow(), range.getFirstRow());
        int tabRow2 = Math.min(worksheet.getLastRow(), range.getLastRow());
        int tabCol1 = range.getFirstCol();
        int tabCol2 = range.getLastCol();

        for (int row = tabRow1; row <= tabRow2; ++row) {
            CellRow rowData = worksheet.getRow(row);
            if (rowData != null) {
                int itemCol1 = Math.max(tabCol1, rowData.getColumnRange().getFirst());
                int itemCol2 = Math.min(tabCol2, rowData.getColumnRange().getLast());
                for (int col = itemCol1; col <= itemCol2; ++col) {
                    if (worksheet.isError(row, col)) {
                        throw new CalcErrorValue(ErrorValue.toErrorCode(worksheet.getError(row, col)));
                    }
                    buffer.add(cellToDouble(worksheet, row, col, true, p3d));
                }
            }
        }
    }

    /**
     * Walks the stored rows of the range, but every column of the range in each of them rather
     * than only the row's stored span. A missing cell inside an existing row is therefore visited
     * and, being read with p3 false, becomes NaN. p3d and p4 become cellToNumber's p4 and p6: p4
     * true rejects booleans and unparsed text, and p6 true lets text be parsed.
     */
    private static final void appendRangeValuesChecked(DoubleList buffer, CalcDocument doc, int sheet,
                                                        CcDocumentRowRange range, boolean p3d,
                                                        boolean p4) throws CalcErrorValue {
        // tabCol1 and tabCol3 hold the first and last row; tabCol2 and tabCol4 hold the first and
        // last column.
        int tabCol1 = range.getFirstRow();
        int tabCol2 = range.getFirstCol();
        int tabCol3 = range.getLastRow();
        int tabCol4 = range.getLastCol();
        ActiveSheet worksheet = doc.getSheet(sheet);
        int maxRow = Math.max(worksheet.getFirstRow(), tabCol1);
        int minRow = Math.min(worksheet.getLastRow(), tabCol3);

        for (int idx1 = maxRow; idx1 <= minRow; ++idx1) {
            if (worksheet.getRow(idx1) != null) {
                for (int idx2 = tabCol2; idx2 <= tabCol4; ++idx2) {
                    if (worksheet.isError(idx1, idx2)) {
                        throw new CalcErrorValue(ErrorValue.toErrorCode(worksheet.getError(idx1, idx2)));
                    }
                    // The text and boolean checks apply only to a single-cell range. In a larger
                    // range such cells go through the usual conversion, and a rejection becomes
                    // NaN in the catch below.
                    if (range.isSingleCell() && worksheet.isText(idx1, idx2)) {
                        throw new CalcErrorValue((byte) 2);
                    }
                    if (range.isSingleCell() && worksheet.isBoolean(idx1, idx2)) {
                        throw new CalcErrorValue((byte) 2);
                    }
                    try {
                        buffer.add(cellToDoubleWithFlag(worksheet, idx1, idx2, false, p3d, p4));
                    } catch (CalcErrorValue e) {
                        buffer.add(Double.NaN);
                    }
                }
            }
        }
    }

    /**
     * Reads the full rectangle into a matrix whose [0][0] is the range's first cell. Example: rows
     * 2..4 and columns 1..2 give a 3 x 2 matrix, with result[2][1] taken from cell (4, 2). Rows
     * missing from the sheet are still visited. Blanks read as 0, text parsing is off, and a text
     * or boolean cell raises ERROR_VALUE_SECOND.
     */
    private static final double[][] readNumbers(ActiveSheet worksheet, CcDocumentRowRange range) throws CalcErrorValue {
        int startRow = range.getFirstRow();
        int startCol = range.getFirstCol();
        int endRow = range.getLastRow();
        int colCount = range.getLastCol() - startCol + 1;
        int rowCount = endRow - startRow + 1;
        double[][] result = new double[rowCount][colCount];

        for (int row = 0; row < rowCount; ++row) {
            for (int col = 0; col < colCount; ++col) {
                if (worksheet.isError(startRow + row, startCol + col)) {
                    throw new CalcErrorValue(ErrorValue.toErrorCode(worksheet.getError(startRow + row, startCol + col)));
                }
                result[row][col] = cellToDoubleWithFlag(worksheet, startRow + row, startCol + col,
                        true, true, false);
            }
        }
        return result;
    }

    /**
     * Same rectangle walk as readNumbers, producing objects through cellValue, so no cell aborts
     * the read. Numbers become Double, errors become ErrorValue, and everything else becomes an
     * ErrorValue with code 2.
     */
    private static final Object[][] readValues(ActiveSheet worksheet, CcDocumentRowRange range) throws CalcErrorValue {
        int startRow = range.getFirstRow();
        int startCol = range.getFirstCol();
        int endRow = range.getLastRow();
        int colCount = range.getLastCol() - startCol + 1;
        int rowCount = endRow - startRow + 1;
        Object[][] result = new Object[rowCount][colCount];

        for (int row = 0; row < rowCount; ++row) {
            for (int col = 0; col < colCount; ++col) {
                if (worksheet.isError(startRow + row, startCol + col)) {
                    byte err = ErrorValue.toErrorCode(worksheet.getError(startRow + row, startCol + col));
                    result[row][col] = new ErrorValue(err);
                }
                result[row][col] = cellValue(worksheet, startRow + row, startCol + col);
            }
        }
        return result;
    }

    /**
     * Rectangle walk like readNumbers that fetches the sheet from the document for each cell. An
     * error cell raises its code; cellNumber returns numbers as stored and 0.0 for blank, text or
     * boolean cells.
     */
    private static final double[][] readNumberGrid(CalcDocument doc, int sheet, CcDocumentRowRange range) throws CalcErrorValue {
        int startRow = range.getFirstRow();
        int startCol = range.getFirstCol();
        int endRow = range.getLastRow();
        int colCount = range.getLastCol() - startCol + 1;
        int rowCount = endRow - startRow + 1;
        double[][] result = new double[rowCount][colCount];

        for (int row = 0; row < rowCount; ++row) {
            for (int col = 0; col < colCount; ++col) {
                if (doc.getSheet(sheet).isError(startRow + row, startCol + col))
                    throw new CalcErrorValue(ErrorValue.toErrorCode(doc.getSheet(sheet).getError(startRow + row, startCol + col)));
                try {
                    result[row][col] = cellNumber(doc.getSheet(sheet), startRow + row, startCol + col);
                } catch (CalcErrorValue e) {
                    throw e;
                }
            }
        }
        return result;
    }

    /**
     * Multi-sheet form of appendRangeValues. Sheets getFirstSheet() through getLastSheet() of this
     * document are visited in order, each with the same row and column clamping and the same
     * dropping of unconvertible cells. Values are appended sheet by sheet, then row by row.
     */
    private static final void appendReferenceValues(DoubleList buffer, CalcDocument doc, DialogHost ref,
                                                     boolean p3d) throws CalcErrorValue {
        int sheetBeg = ref.getFirstSheet();
        int sheetEnd = ref.getLastSheet();
        int row1 = ref.getFirstRow();
        int col1 = ref.getFirstCol();
        int row2 = ref.getLastRow();
        int col2 = ref.getLastCol();

        for (int i = sheetBeg; i <= sheetEnd; i++) {
            ActiveSheet worksheet = doc.getSheet(i);
            int tabRow1 = Math.max(worksheet.getFirstRow(), row1);
            int tabRow2 = Math.min(worksheet.getLastRow(), row2);

            for (int row = tabRow1; row <= tabRow2; ++row) {
                CellRow rowData = worksheet.getRow(row);
                if (rowData != null) {
                    int tabCol1 = Math.max(col1, rowData.getColumnRange().getFirst());
                    int tabCol2 = Math.min(col2, rowData.getColumnRange().getLast());
                    for (int col = tabCol1; col <= tabCol2; ++col) {
                        if (worksheet.isError(row, col))
                            throw new CalcErrorValue(ErrorValue.toErrorCode(worksheet.getError(row, col)));
                        try {
                            buffer.add(cellToDouble(worksheet, row, col, true, p3d));
                        } catch (CalcErrorValue e) { }
                    }
                }
            }
        }
    }

    /**
     * Multi-sheet form of appendRangeValuesStrict; a cell that cellToDouble rejects aborts the
     * call.
     */
    private static final void appendReferenceValuesStrict(DoubleList buffer, CalcDocument doc, DialogHost ref,
                                                           boolean p3d) throws CalcErrorValue {
        int sheetBeg = ref.getFirstSheet();
        int sheetEnd = ref.getLastSheet();
        int row1 = ref.getFirstRow();
        int col1 = ref.getFirstCol();
        int row2 = ref.getLastRow();
        int col2 = ref.getLastCol();

        for (int i = sheetBeg; i <= sheetEnd; i++) {
            ActiveSheet worksheet = doc.getSheet(i);
            int tabRow1 = Math.max(worksheet.getFirstRow(), row1);
            int tabRow2 = Math.min(worksheet.getLastRow(), row2);

            for (int row = tabRow1; row <= tabRow2; ++row) {
                CellRow rowData = worksheet.getRow(row);
                if (rowData != null) {
                    int tabCol1 = Math.max(col1, rowData.getColumnRange().getFirst());
                    int tabCol2 = Math.min(col2, rowData.getColumnRange().getLast());
                    for (int col = tabCol1; col <= tabCol2; ++col) {
                        if (worksheet.isError(row, col))
                            throw new CalcErrorValue(ErrorValue.toErrorCode(worksheet.getError(row, col)));
                        buffer.add(cellToDouble(worksheet, row, col, true, p3d));
                    }
                }
            }
        }
    }

    /**
     * Multi-sheet form of appendRangeValuesChecked. It reads the stored rows of each sheet across
     * every column of the reference, stores NaN for unconvertible cells, and raises code 2 for
     * text or a boolean behind a single-cell reference. Text is never parsed here, because
     * cellToNumber's p6 is passed as false.
     */
    private static final void appendReferenceValuesChecked(DoubleList buffer, CalcDocument doc, DialogHost ref,
                                                            boolean p3d, boolean p4) throws CalcErrorValue {
        int sheetBeg = ref.getFirstSheet();
        int sheetEnd = ref.getLastSheet();
        int row1 = ref.getFirstRow();
        int col1 = ref.getFirstCol();
        int row2 = ref.getLastRow();
        int col2 = ref.getLastCol();

        for (int i = sheetBeg; i <= sheetEnd; i++) {
            ActiveSheet worksheet = doc.getSheet(i);
            int tabRow1 = Math.max(worksheet.getFirstRow(), row1);
            int tabRow2 = Math.min(worksheet.getLastRow(), row2);

            for (int row = tabRow1; row <= tabRow2; ++row) {
                if (worksheet.getRow(row) != null) {
                    for (int col = col1; col <= col2; ++col) {
                        if (worksheet.isError(row, col))
                            throw new CalcErrorValue(ErrorValue.toErrorCode(worksheet.getError(row, col)));
                        if (ref.isSingleCell() && worksheet.isText(row, col))
                            throw new CalcErrorValue((byte) 2);
                        if (ref.isSingleCell() && worksheet.isBoolean(row, col))
                            throw new CalcErrorValue((byte) 2);
                        try {
                            buffer.add(cellToDoubleWithFlag(worksheet, row, col, false, p3d, false));
                        } catch (CalcErrorValue e) {
                            buffer.add(Double.NaN);
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects text from the stored part of a range on one sheet, with the usual row and column
     * clamping. cellText with p3 false rejects blanks, and p3d, passed as its p4, decides whether
     * numbers and booleans are rejected or formatted. Every rejected cell is added as "", while an
     * error cell aborts.
     */
    private static final void appendRangeStrings(StringChunkList buffer, CalcDocument doc, int sheet,
                                                  CcDocumentRowRange range, boolean p3d) throws CalcErrorValue {
        int startRow = range.getFirstRow();
        int startCol = range.getFirstCol();
        int endRow = range.getLastRow();
        int endCol = range.getLastCol();

        ActiveSheet worksheet = doc.getSheet(sheet);
        int tabRow1 = Math.max(worksheet.getFirstRow(), startRow);
        int tabRow2 = Math.min(worksheet.getLastRow(), endRow);

        for (int row = tabRow1; row <= tabRow2; ++row) {
            CellRow rowData = worksheet.getRow(row);
            if (rowData != null) {
                int tabCol1 = Math.max(rowData.getColumnRange().getFirst(), startCol);
                int tabCol2 = Math.min(rowData.getColumnRange().getLast(), endCol);
                for (int col = tabCol1; col <= tabCol2; ++col) {
                    if (worksheet.isError(row, col))
                        throw new CalcErrorValue(ErrorValue.toErrorCode(worksheet.getError(row, col)));
                    try {
                        buffer.add(cellText(worksheet, row, col, false, p3d));
                    } catch (CalcErrorValue e) {
                        buffer.add("");
                    }
                }
            }
        }
    }

    /**
     * Multi-sheet form of appendRangeStrings over sheets getFirstSheet() through getLastSheet().
     */
    private static final void appendReferenceStrings(StringChunkList buffer, CalcDocument doc, DialogHost ref,
                                                      boolean p3d) throws CalcErrorValue {
        int sheetBeg = ref.getFirstSheet();
        int sheetEnd = ref.getLastSheet();
        int row1 = ref.getFirstRow();
        int col1 = ref.getFirstCol();
        int row2 = ref.getLastRow();
        int col2 = ref.getLastCol();

        for (int i = sheetBeg; i <= sheetEnd; i++) {
            ActiveSheet worksheet = doc.getSheet(i);
            int tabRow1 = Math.max(worksheet.getFirstRow(), row1);
            int tabRow2 = Math.min(worksheet.getLastRow(), row2);

            for (int row = tabRow1; row <= tabRow2; ++row) {
                CellRow rowData = worksheet.getRow(row);
                if (rowData != null) {
                    int tabCol1 = Math.max(rowData.getColumnRange().getFirst(), col1);
                    int tabCol2 = Math.min(rowData.getColumnRange().getLast(), col2);
                    for (int col = tabCol1; col <= tabCol2; ++col) {
                        if (worksheet.isError(row, col))
                            throw new CalcErrorValue(ErrorValue.toErrorCode(worksheet.getError(row, col)));
                        try {
                            buffer.add(cellText(worksheet, row, col, false, p3d));
                        } catch (CalcErrorValue e) {
                            buffer.add("");
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects booleans from the stored part of a range. cellLogical with p3 false rejects blanks,
     * and p3d, passed as its p4, decides whether text is parsed as TRUE or FALSE. Rejected cells
     * are left out rather than padded, so the result can be shorter than the range; error cells
     * abort.
     */
    private static final void appendRangeBooleans(BitList buffer, CalcDocument doc, int sheet,
                                                   CcDocumentRowRange range, boolean p3d) throws CalcErrorValue {
        int startRow = range.getFirstRow();
        int startCol = range.getFirstCol();
        int endRow = range.getLastRow();
        int endCol = range.getLastCol();

        ActiveSheet worksheet = doc.getSheet(sheet);
        int tabRow1 = Math.max(worksheet.getFirstRow(), startRow);
        int tabRow2 = Math.min(worksheet.getLastRow(), endRow);

        for (int row = tabRow1; row <= tabRow2; ++row) {
            CellRow rowData = worksheet.getRow(row);
            if (rowData != null) {
                int tabCol1 = Math.max(rowData.getColumnRange().getFirst(), startCol);
                int tabCol2 = Math.min(rowData.getColumnRange().getLast(), endCol);
                for (int col = tabCol1; col <= tabCol2; ++col) {
                    if (worksheet.isError(row, col))
                        throw new CalcErrorValue(ErrorValue.toErrorCode(worksheet.getError(row, col)));
                    try {
                        buffer.addBit(cellLogical(worksheet, row, col, false, p3d));
                    } catch (CalcErrorValue e) { }
                }
            }
        }
    }

    /**
     * Multi-sheet form of appendRangeBooleans, gathering cells sheet by sheet in the same order as
     * appendReferenceValues.
     */
    private static final void appendReferenceBooleans(BitList buffer, CalcDocument doc, DialogHost ref,
                                                       boolean p3d) throws CalcErrorValue {
        int sheetBeg = ref.getFirstSheet();
        int sheetEnd = ref.getLastSheet();
        int row1 = ref.getFirstRow();
        int col1 = ref.getFirstCol();
        int row2 = ref.getLastRow();
        int col2 = ref.getLastCol();

        for (int i = sheetBeg; i <= sheetEnd; i++) {
            ActiveSheet worksheet = doc.getSheet(i);
            int tabRow1 = Math.max(worksheet.getFirstRow(), row1);
            int tabRow2 = Math.min(worksheet.getLastRow(), row2);

            for (int row = tabRow1; row <= tabRow2; ++row) {
                CellRow rowData = worksheet.getRow(row);
                if (rowData != null) {
                    int tabCol1 = Math.max(rowData.getColumnRange().getFirst(), col1);
                    int tabCol2 = Math.min(rowData.getColumnRange().getLast(), col2);
                    if (rowData != null) {
                        for (int col = tabCol1; col <= tabCol2; ++col) {
                            if (worksheet.isError(row, col))
                                throw new CalcErrorValue(ErrorValue.toErrorCode(worksheet.getError(row, col)));
                            try {
                                buffer.addBit(cellLogical(worksheet, row, col, false, p3d));
                            } catch (CalcErrorValue e) { }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads one cell as a number with text parsing on. Booleans give 1 or 0 unless p4 rejects
     * them, and p3 decides whether a blank reads as 0.
     */
    public static final double cellToDouble(ActiveSheet worksheet, int row, int col, boolean p3, boolean p4) throws CalcErrorValue {
        return cellToNumber(worksheet, row, col, p3, p4, false, true);
    }

    /**
     * Like cellToDouble, but p5 turns text parsing on or off. With it off, a text cell reads 0.0
     * unless p4 is true, in which case it raises ERROR_VALUE_SECOND.
     */
    public static final double cellToDoubleWithFlag(ActiveSheet worksheet, int row, int col, boolean p3,
                                                     boolean p4, boolean p5) throws CalcErrorValue {
        return cellToNumber(worksheet, row, col, p3, p4, false, p5);
    }

    /**
     * Central cell-to-number rules, checked in this order. Empty or blank gives 0.0 when p3 is
     * true and ERROR_VALUE_SECOND otherwise. A number is returned, an error cell raises its code,
     * and text is parsed when p6 is true. Next, if p4 is true or the cell is neither boolean nor
     * text, ERROR_VALUE_SECOND is raised. A boolean raises it when p5 is true and otherwise gives
     * 1.0 or 0.0. Unparsed text with p4 false gives 0.0.
     */
    public static final double cellToNumber(ActiveSheet worksheet, int row, int col, boolean p3,
                                             boolean p4, boolean p5, boolean p6) throws CalcErrorValue {
        try {
            if (worksheet.isEmpty(row, col) || worksheet.isBlank(row, col)) {
                if (p3) {
                    return 0.0;
                }
                throw AbstractFunction.ERROR_VALUE_SECOND;
            } else if (worksheet.isNumber(row, col)) {
                return worksheet.getNumber(row, col);
            } else if (worksheet.isError(row, col)) {
                throw new CalcErrorValue(ErrorValue.toErrorCode(worksheet.getError(row, col)));
            } else if (p6 && worksheet.isText(row, col)) {
                try {
                    return parseNumber(worksheet.getDocument().getSettings().isDate1904(), worksheet.getText(row, col));
                } catch (NumberFormatException e) {
                    ParseResult result = new ParseResult();
                    NumberFormatParser.parseFormatted(worksheet.getDocument().getFormatInfo(),
                            result, worksheet.getText(row, col),
                            worksheet.getDocument().getSettings().isDate1904());
                    return result.value;
                }
            } else if (p4 || (!worksheet.isBoolean(row, col) && !worksheet.isText(row, col))) {
                throw AbstractFunction.ERROR_VALUE_SECOND;
            } else if (worksheet.isBoolean(row, col)) {
                if (p5) {
                    throw AbstractFunction.ERROR_VALUE_SECOND;
                }
                return boolToDouble(worksheet.getBoolean(row, col));
            } else {
                return 0.0;
            }
        } catch (Exception e) {
            // Exceptions other than CalcErrorValue, from the sheet accessors or the formatted
            // parser, are mapped to ERROR_VALUE_SECOND, so callers see a CalcErrorValue for any
            // Exception.
            if (e instanceof CalcErrorValue) {
                throw (CalcErrorValue) e;
            }
            throw AbstractFunction.ERROR_VALUE_SECOND;
        }
    }

    /**
     * Object view of one cell, used by readValues. A number becomes a Double and an error cell
     * becomes an ErrorValue with its code. Any other cell, whether blank, text or boolean, becomes
     * an ErrorValue with code 2.
     */
    public static final Object cellValue(ActiveSheet worksheet, int row, int col) {
        if (worksheet.isNumber(row, col)) {
            return new Double(worksheet.getNumber(row, col));
        } else if (worksheet.isError(row, col)) {
            byte err = ErrorValue.toErrorCode(worksheet.getError(row, col));
            return new ErrorValue(err);
        }
        return new ErrorValue((byte) 2);
    }

    /**
     * Lenient reader used by readNumberGrid: anything that is neither a number nor an error,
     * including blank, text and boolean cells, reads as 0.0.
     */
    public static final double cellNumber(ActiveSheet worksheet, int row, int col) throws CalcErrorValue {
        if (worksheet.isNumber(row, col)) {
            return worksheet.getNumber(row, col);
        } else if (worksheet.isError(row, col)) {
            byte err = ErrorValue.toErrorCode(worksheet.getError(row, col));
            throw new CalcErrorValue(err);
        }
        return 0.0;
    }

    /**
     * Strict reader in which only a number cell yields a value. Blank and boolean cells raise
     * ERROR_VALUE_FIRST, text and any other cell raise ERROR_VALUE_SECOND, and an error cell
     * raises its own code.
     */
    public static final double cellNumberChecked(ActiveSheet worksheet, int row, int col) throws CalcErrorValue {
        if (worksheet.isEmpty(row, col) || worksheet.isBlank(row, col)) {
            throw AbstractFunction.ERROR_VALUE_FIRST;
        } else if (worksheet.isNumber(row, col)) {
            return worksheet.getNumber(row, col);
        } else if (worksheet.isError(row, col)) {
            throw new CalcErrorValue(ErrorValue.toErrorCode(worksheet.getError(row, col)));
        } else if (worksheet.isBoolean(row, col)) {
            throw AbstractFunction.ERROR_VALUE_FIRST;
        } else if (worksheet.isText(row, col)) {
            throw AbstractFunction.ERROR_VALUE_SECOND;
        }
        throw AbstractFunction.ERROR_VALUE_SECOND;
    }

    /**
     * Sheet-index form of cellToDoubleWithFlag with text parsing off, so a text cell reads 0.0
     * unless p5 is true.
     */
    public static final double cellToDoubleAt(CalcDocument doc, int sheetIndex, int row, int col,
                                               boolean p4, boolean p5) throws CalcErrorValue {
        return cellToDoubleWithFlag(doc.getSheet(sheetIndex), row, col, p4, p5, false);
    }

    /**
     * Sheet-index form of cellToNumber with text parsing off; p6 becomes the flag that makes
     * boolean cells raise ERROR_VALUE_SECOND.
     */
    public static final double cellToDoubleAtFlagged(CalcDocument doc, int sheetIndex, int row, int col,
                                                      boolean p4, boolean p5, boolean p6) throws CalcErrorValue {
        return cellToNumber(doc.getSheet(sheetIndex), row, col, p4, p5, p6, false);
    }

    /**
     * Sheet-index form of cellNumberChecked, used by resolveCellValue for cells of this document.
     */
    public static final double cellNumberAt(CalcDocument doc, int sheetIndex, int row, int col) throws CalcErrorValue {
        return cellNumberChecked(doc.getSheet(sheetIndex), row, col);
    }

    /**
     * Reads one cell as text. A blank gives "" when p3 is true, text is returned as stored, and an
     * error cell raises its code. With p4 true any other cell raises ERROR_VALUE_SECOND; otherwise
     * numbers go through doubleToText and booleans become TRUE or FALSE.
     */
    public static final String cellText(ActiveSheet worksheet, int row, int col, boolean p3, boolean p4) throws CalcErrorValue {
        try {
            if (worksheet.isEmpty(row, col) || worksheet.isBlank(row, col)) {
                if (p3) {
                    return "";
                }
                throw AbstractFunction.ERROR_VALUE_SECOND;
            } else if (worksheet.isText(row, col)) {
                return worksheet.getText(row, col);
            } else if (worksheet.isError(row, col)) {
                throw new CalcErrorValue(ErrorValue.toErrorCode(worksheet.getError(row, col)));
            } else if (p4) {
                throw AbstractFunction.ERROR_VALUE_SECOND;
            } else if (worksheet.isNumber(row, col)) {
                return doubleToText(worksheet.getNumber(row, col));
            } else if (worksheet.isBoolean(row, col)) {
                return boolToText(worksheet.getBoolean(row, col));
            }
            throw AbstractFunction.ERROR_VALUE_SECOND;
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    public static final String cellTextAt(CalcDocument doc, int sheetIndex, int row, int col,
                                           boolean p4, boolean p5) throws CalcErrorValue {
        return cellText(doc.getSheet(sheetIndex), row, col, p4, p5);
    }

    /**
     * Reads one cell as a boolean. A blank gives false when p3 is true, a number is true when
     * non-zero, a boolean is returned, and an error cell raises its code. Text is parsed by
     * parseBoolean only when p4 is false.
     */
    public static final boolean cellLogical(ActiveSheet worksheet, int row, int col, boolean p3, boolean p4) throws CalcErrorValue {
        try {
            if (worksheet.isEmpty(row, col) || worksheet.isBlank(row, col)) {
                if (p3) {
                    return false;
                }
                throw AbstractFunction.ERROR_VALUE_SECOND;
            } else if (worksheet.isNumber(row, col)) {
                return doubleToBool(worksheet.getNumber(row, col));
            } else if (worksheet.isBoolean(row, col)) {
                return worksheet.getBoolean(row, col);
            } else if (worksheet.isError(row, col)) {
                throw new CalcErrorValue(ErrorValue.toErrorCode(worksheet.getError(row, col)));
            } else if (!p4 && worksheet.isText(row, col)) {
                return parseBoolean(worksheet.getText(row, col));
            } else {
                throw AbstractFunction.ERROR_VALUE_SECOND;
            }
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    public static final boolean cellLogicalAt(CalcDocument doc, int sheetIndex, int row, int col,
                                               boolean p4, boolean p5) throws CalcErrorValue {
        return cellLogical(doc.getSheet(sheetIndex), row, col, p4, p5);
    }

    /**
     * Returns the raw value object stored for a cell, as given by NumericValue.getValue, with no
     * type conversion. A missing cell or a null value is reported as Double 0.0.
     */
    public static final Object cellValueAt(CalcDocument doc, int sheetIndex, int row, int col) {
        NumericValue cell = (doc.getSheet(sheetIndex)).getValue(row, col);
        Object val = cell == null ? null : cell.getValue();
        if (val == null) {
            return new Double(0.0);
        }
        return val;
    }

    /**
     * Returns a non-reference argument unchanged. A reference is reduced to one cell by the
     * intersection rules, and that cell's raw value is returned through cellValueAt. A DialogHost
     * must span one sheet, which then replaces the caller's sheet index; otherwise
     * ERROR_VALUE_THIRD is raised.
     */
    public static final Object resolveValue(CalcDocument doc, int sheet, int row, int col,
                                             Object value) throws CalcErrorValue {
        if (value instanceof CcDocumentRowRange) {
            CcDocumentRowRange range = (CcDocumentRowRange) value;
            int sheetIdx = sheet;

            if (value instanceof DialogHost) {
                DialogHost rng = (DialogHost) value;
                if (rng.getFirstSheet() != rng.getLastSheet()) {
                    throw AbstractFunction.ERROR_VALUE_THIRD;
                }
                sheetIdx = rng.getFirstSheet();
            }

            int queryRow, queryCol;
            if (range.isSingleCell()) {
                queryRow = range.getFirstRow();
                queryCol = range.getFirstCol();
            } else if (range.containsCol(col) && range.isSingleRow()) {
                queryRow = range.getFirstRow();
                queryCol = col;
            } else if (range.containsRow(row) && range.isSingleColumn()) {
                queryRow = row;
                queryCol = range.getFirstCol();
            } else {
                throw AbstractFunction.ERROR_VALUE_SECOND;
            }

            return cellValueAt(doc, sheetIdx, queryRow, queryCol);
        } else {
            return value;
        }
    }

    /**
     * Replaces a CellReference with the raw value of its first cell on its first sheet, so a
     * multi-cell reference yields only its top-left value; any other object is returned as is.
     */
    public static final Object dereference(CalcDocument doc, Object value) {
        if (value instanceof CellReference) {
            CellReference ca = (CellReference) value;
            return cellValueAt(doc, ca.getFirstSheet(), ca.getFirstRow(), ca.getFirstCol());
        }
        return value;
    }

    /**
     * Boxes each element into a Double in an array of the same shape; the width of row 0 is used
     * for every row.
     */
    public static Object[][] toObjectArray(double[][] values) {
        int rows = values.length;
        int cols = values[0].length;
        Object[][] result = new Object[rows][cols];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                result[row][col] = new Double(values[row][col]);
            }
        }
        return result;
    }

    /**
     * Scalar-to-number rules. Number and CellNumber give their value, and an ErrorValue raises its
     * code. With p3 true nothing else is accepted. With p3 false a String is parsed, with p3d
     * forwarded to parseNumber, and a Boolean gives 1.0 or 0.0. Null or any other type raises
     * ERROR_VALUE_SECOND.
     */
    public static final double toNumber(boolean p3d, boolean p3, Object arg) throws CalcErrorValue {
        try {
            if (arg instanceof Number) {
                return ((Number) arg).doubleValue();
            } else if (arg instanceof CellNumber) {
                return ((CellNumber) arg).getValue();
            } else if (arg instanceof ErrorValue) {
                throw new CalcErrorValue(((ErrorValue) arg).getCode());
            } else if (p3) {
                throw AbstractFunction.ERROR_VALUE_SECOND;
            } else if (arg instanceof String) {
                return parseNumber(p3d, (String) arg);
            } else if (arg instanceof Boolean) {
                return boolToDouble(((Boolean) arg).booleanValue());
            }
            throw AbstractFunction.ERROR_VALUE_SECOND;
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    /**
     * Non-throwing normaliser used by copyValues and toObjectMatrix. Numbers and errors are
     * returned as the same object, a CellNumber is boxed as a new Double, and anything else
     * becomes an ErrorValue with code 2.
     */
    public static final Object toValue(Object arg) {
        if (arg instanceof Number) {
            return arg;
        } else if (arg instanceof CellNumber) {
            return new Double(((CellNumber) arg).getValue());
        } else if (arg instanceof ErrorValue) {
            return arg;
        }
        return new ErrorValue((byte) 2);
    }

    /**
     * Throwing counterpart of toValue: the same three kinds are accepted, and anything else,
     * including strings and booleans, raises ERROR_VALUE_SECOND.
     */
    public static final double toDoubleValue(Object arg) throws CalcErrorValue {
        if (arg instanceof Number) {
            return ((Number) arg).doubleValue();
        } else if (arg instanceof CellNumber) {
            return ((CellNumber) arg).getValue();
        } else if (arg instanceof ErrorValue) {
            throw new CalcErrorValue(((ErrorValue) arg).getCode());
        }
        throw AbstractFunction.ERROR_VALUE_SECOND;
    }

    /**
     * Scalar-to-text rules. A String is returned as is, a NumericValue goes through getText, and
     * an ErrorValue raises its code. With p3 true nothing else is accepted. With p3 false whole
     * numbers print without a fraction (7.0 gives "7", 7.25 gives "7.25") and booleans give TRUE
     * or FALSE.
     */
    public static final String toText(boolean p3, Object arg) throws CalcErrorValue {
        try {
            if (arg instanceof String) {
                return (String) arg;
            } else if (arg instanceof NumericValue) {
                return ((NumericValue) arg).getText();
            } else if (arg instanceof ErrorValue) {
                throw new CalcErrorValue(((ErrorValue) arg).getCode());
            } else if (p3) {
                throw AbstractFunction.ERROR_VALUE_SECOND;
            } else if (arg instanceof Number) {
                Number num = (Number) arg;
                // The comparison uses longValue(), so NaN and values beyond the long range fall
                // through to Double.toString; for example, 1e20 gives "1.0E20".
                return (num.doubleValue() == (double) num.longValue()) ? Long.toString(num.longValue()) : Double.toString(num.doubleValue());
            } else if (arg instanceof Boolean) {
                return ((Boolean) arg).booleanValue() ? "TRUE" : "FALSE";
            } else {
                throw AbstractFunction.ERROR_VALUE_SECOND;
            }
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    /**
     * Scalar-to-boolean rules. Boolean and LogicalValue give their value, a Number is true when
     * non-zero, and an ErrorValue raises its code. Strings are parsed only when p3 is false. With
     * p3 true, and for null or other types in any case, ERROR_VALUE_SECOND is raised.
     */
    public static final boolean toLogical(boolean p3, Object arg) throws CalcErrorValue {
        try {
            if (arg instanceof Boolean) {
                return ((Boolean) arg).booleanValue();
            } else if (arg instanceof LogicalValue) {
                return ((LogicalValue) arg).getBoolean();
            } else if (arg instanceof Number) {
                return doubleToBool(((Number) arg).doubleValue());
            } else if (arg instanceof ErrorValue) {
                throw new CalcErrorValue(((ErrorValue) arg).getCode());
            } else if (p3 || !(arg instanceof String)) {
                throw AbstractFunction.ERROR_VALUE_SECOND;
            } else {
                return parseBoolean((String) arg);
            }
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    /**
     * Tries the shared NumberParser first. When it throws NumberFormatException,
     * NumberFormatParser.parseNumber is tried with p3 passed through. Any exception from either
     * step, including a NullPointerException for a null string, is reported as ERROR_VALUE_SECOND.
     */
    public static final double parseNumber(boolean p3, String str) throws CalcErrorValue {
        try {
            try {
                numberParser.setText(str.toCharArray());
                return numberParser.getDouble();
            } catch (NumberFormatException e) {
                return NumberFormatParser.parseNumber(str, p3);
            }
        } catch (Exception e) {
            throw AbstractFunction.ERROR_VALUE_SECOND;
        }
    }

    /**
     * Gives 1.0 for true and 0.0 for false, the numbers that cellToNumber and toNumber use for
     * booleans.
     */
    public static final double boolToDouble(boolean flag) {
        return (flag ? 1.0 : 0.0);
    }

    /**
     * Only zero is false: -0.0 compares equal to 0.0 and is also false, while NaN is true.
     */
    public static final boolean doubleToBool(double num) {
        return (num != 0.0);
    }

    /**
     * Case-insensitive match against TRUE and FALSE. Uppercasing uses Locale.US, so the result
     * does not depend on the default locale. Surrounding spaces are not trimmed, so " true" raises
     * ERROR_VALUE_SECOND, as does null.
     */
    public static final boolean parseBoolean(String str) throws CalcErrorValue {
        try {
            String upper = str.toUpperCase(Locale.US);
            if (upper.equals("TRUE")) return true;
            if (upper.equals("FALSE")) return false;
            throw AbstractFunction.ERROR_VALUE_SECOND;
        } catch (Exception e) {
            throw AbstractFunction.ERROR_VALUE_SECOND;
        }
    }

    /**
     * Formats numbers the same way toText does: -3.0 gives "-3" and 0.5 gives "0.5". The long cast
     * saturates outside the long range, so such values and NaN take the Double.toString path.
     */
    public static final String doubleToText(double num) {
        long longVal = (long) num;
        return (num == (double) longVal) ? Long.toString(longVal) : Double.toString(num);
    }

    public static final String boolToText(boolean flag) {
        return flag ? "TRUE" : "FALSE";
    }

    /**
     * Returns the value that a single-sheet DialogHost stands for, via rangeValue. A first-sheet
     * index of 65535 raises a CalcErrorValue with code 3 before anything else is checked. A
     * multi-sheet reference raises ERROR_VALUE_SECOND.
     */
    public static final Object referenceValue(CalcDocument doc, DialogHost ref) throws CalcErrorValue {
        if (ref.getFirstSheet() == 65535) {
            throw new CalcErrorValue((byte) 3);
        } else if (ref.getFirstSheet() == ref.getLastSheet()) {
            return rangeValue(doc, ref.getFirstSheet(), ref);
        }
        throw AbstractFunction.ERROR_VALUE_SECOND;
    }

    /**
     * A single-cell range yields its raw cell value directly. A larger range yields an Object[][]
     * of raw values, with [0][0] at the range's first cell and missing cells as Double 0.0.
     * Example: a range over rows 5..6 and columns 0..2 gives a 2 x 3 array.
     */
    public static final Object rangeValue(CalcDocument doc, int sheetIndex, CcDocumentRowRange ref) {
        int startRow = ref.getFirstRow();
        int startCol = ref.getFirstCol();
        int endRow = ref.getLastRow();
        int endCol = ref.getLastCol();

        if (!ref.isSingleCell()) {
            int rowCount = endRow - startRow + 1;
            int colCount = endCol - startCol + 1;
            Object[][] values = new Object[rowCount][colCount];

            for (int row = 0; row < rowCount; ++row) {
                for (int col = 0; col < colCount; ++col) {
                    values[row][col] = cellValueAt(doc, sheetIndex, startRow + row, startCol + col);
                }
            }
            return values;
        } else {
            return cellValueAt(doc, sheetIndex, startRow, startCol);
        }
    }
}
