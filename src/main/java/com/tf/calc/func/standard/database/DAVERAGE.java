/*
 * Averages one column of a data range over the records that a criteria range selects. compute
 * first rejects either range if it spans more than one sheet. It then turns the second argument
 * into a column name or column number with resolveCellValue and passes everything to
 * computeDAverage. That method loads both ranges into DBTable objects, which do the matching and
 * the averaging. A CalcErrorValue raised anywhere on this path comes back as an ErrorValue with
 * the same code, so the error becomes the cell result instead of escaping.
 */
package com.tf.calc.func.standard.database;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.formula.FormulaEvaluator;
import com.tf.calc.formula.FormulaUtils;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DialogHost;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.ccutil.NumericValue;

// function category: database
public class DAVERAGE extends AbstractFunction {

    public DAVERAGE() {
        defaultParamType = 1;
        setFunctionId((byte) 77);
        setTableIndex((byte) 28);
    }

    public int[] getParamClasses() {
        return new int[] { 3, 3, 3 };
    }

    public int getArity() {
        return 1;
    }

    public boolean isVolatile() {
        return false;
    }

    protected final Object compute(CalcDocument sheetDoc, Object[] args, int sheetIndex, int row, int col) {

        try {
            validateRanges(args);

            CcDocumentRowRange dataRange = (CcDocumentRowRange) args[0];
            // args[1] picks the column to average, either by its header text or by its 1-based
            // position; the criteria rows come from args[2].
            Object criteria = resolveCellValue(sheetDoc, sheetIndex, args[1]);
            CcDocumentRowRange criteriaRange = (CcDocumentRowRange) args[2];

            return new Double(computeDAverage(sheetDoc, sheetIndex, dataRange, criteria,
                    criteriaRange));

        } catch (CalcErrorValue err) {
            return new ErrorValue(err.getCode());
        }
    }

    static final Object resolveCellValue(CalcDocument sheetDoc, int sheetIndex, Object arg)
            throws CalcErrorValue {
        // A null argument passes through unchanged and is later refused by computeDAverage,
        // because it is neither a String nor a Number.
        if (arg == null) {
            return null;
        }
        if (arg instanceof FormulaUtils) {
            throw new CalcErrorValue((byte) 2);
        }
        // Only the top-left cell of a range is read. A range that carries sheet bounds reads it
        // from its start sheet; any other range reads it from the sheet being calculated.
        if (arg instanceof CcDocumentRowRange) {
            SheetDocument sheet = null;
            if (arg instanceof DialogHost) {
                sheet = (SheetDocument) sheetDoc
                        .getSheet(((DialogHost) arg).getSheetStart());
            } else {
                sheet = (SheetDocument) sheetDoc.getSheet(sheetIndex);
            }
            if (sheet.isErrorCell(((CcDocumentRowRange) arg).getStartRow(),
                    ((CcDocumentRowRange) arg).getStartCol())) {
                throw new CalcErrorValue((byte) 2);
            }
            NumericValue value = sheet.getCellValue(((CcDocumentRowRange) arg).getStartRow(),
                    ((CcDocumentRowRange) arg).getStartCol());
            // Numbers come back as Double, text as String and booleans as 1.0 or 0.0; any other
            // kind of cell value is an error.
            if (value.isNumeric()) {
                return new Double(value.getNumber());
            } else if (value.isText()) {
                return value.getText();
            } else if (value.isBoolean()) {
                if (value.getBoolean()) {
                    return new Double(1.0);
                }
                return new Double(0.0);
            }
            throw new CalcErrorValue((byte) 2);
        }
        // An incoming error value is rethrown with its own code, so compute returns an error with
        // that same code.
        if (arg instanceof ErrorValue) {
            throw new CalcErrorValue(((ErrorValue) arg).getCode());
        }
        // Literal numbers and strings are returned as given.
        return arg;
    }

    static final void validateRanges(Object[] args) throws CalcErrorValue {

        // Only ranges with sheet bounds are checked: a start sheet that differs from the end sheet
        // throws, for the data range and for the criteria range alike.
        if (args[0] instanceof DialogHost) {
            if (((DialogHost) args[0]).getSheetStart() != ((DialogHost) args[0]).getSheetEnd()) {
                throw new CalcErrorValue((byte) 3);
            }
        }

        if (args[2] instanceof DialogHost) {
            if (((DialogHost) args[2]).getSheetStart() != ((DialogHost) args[2]).getSheetEnd()) {
                throw new CalcErrorValue((byte) 3);
            }
        }

    }

    // averages the selected column over the rows of the data range that match the criteria range
    public final static double computeDAverage(CalcDocument doc, int sheetIndex,
            CcDocumentRowRange dataRange, Object criteria, CcDocumentRowRange criteriaRange)
            throws CalcErrorValue {

        double returnVal = -1;
        DBTable dataTable = null;
        DBTable criteriaTable = null;

        // One evaluator serves both tables; the data table uses it when a condition compares
        // non-numeric text through a compiled formula.
        FormulaEvaluator evaluator = new FormulaEvaluator(doc);

        // Each table reads from the start sheet of its own range when that range carries sheet
        // bounds, and otherwise from the current sheet.
        dataTable = new DBTable(doc, ((dataRange instanceof DialogHost) ? ((DialogHost) dataRange)
                .getSheetStart() : sheetIndex), dataRange, evaluator);
        criteriaTable = new DBTable(doc, ((criteriaRange instanceof DialogHost) ? ((DialogHost) criteriaRange)
                .getSheetStart() : sheetIndex), criteriaRange, evaluator);

        // A String selects the column by exact header text. A Number goes through roundToInt and
        // is taken as a 1-based column number, so 2 averages the second column.
        if (criteria instanceof String) {
            returnVal = dataTable.computeAverage(((String) criteria), criteriaTable);
        } else if (criteria instanceof Number) {
            returnVal = dataTable.computeAverage(roundToInt((Number) criteria), criteriaTable);
        } else {
            throw new CalcErrorValue((byte) 2);
        }

        return returnVal;

    }

}
