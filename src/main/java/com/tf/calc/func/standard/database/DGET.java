/*
 * Looks up a value in a database range for a spreadsheet formula through DBTable.getSingleValue.
 * compute validates the three arguments, resolves the second one to a cell value, and calls
 * getSingleRecord. It returns that Object result as is, without wrapping it in a Double.
 * getSingleRecord builds a DBTable for the database and one for the criteria range over a shared
 * FormulaEvaluator, then dispatches on the resolved value's type. compute returns any
 * CalcErrorValue as an ErrorValue.
 */
package com.tf.calc.func.standard.database;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.formula.FormulaEvaluator;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DialogHost;
import com.tf.ccformula.ErrorValue;

public class DGET extends AbstractFunction {

    public DGET() {
        defaultParamType = 1;
        setFunctionId((byte) 0x4d);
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

    protected final Object compute(com.tf.calc.doc.CalcDocument book, Object function_args[], int sheetIndex, int row,
            int col) {
        try {
            DAVERAGE.validateRanges(function_args);
            CcDocumentRowRange database = (CcDocumentRowRange) function_args[0];
            Object criteria = DAVERAGE.resolveCellValue(book, sheetIndex, function_args[1]);
            CcDocumentRowRange criteria_range = (CcDocumentRowRange) function_args[2];
            return getSingleRecord(book, sheetIndex, database, criteria, criteria_range);
        } catch (CalcErrorValue calcerrorvalue) {
            return new ErrorValue(calcerrorvalue.getErrorCode());
        }
    }

    public static final Object getSingleRecord(CalcDocument book, int bookSequence, CcDocumentRowRange database, Object criterion,
            CcDocumentRowRange criteriaRange) throws CalcErrorValue {
        // Both non-throwing branches overwrite this null with the table's answer.
        Object result = null;
        FormulaEvaluator formula = new FormulaEvaluator(book);
        int sheetSequence_of_target_range = bookSequence;
        if (database instanceof DialogHost) {
            sheetSequence_of_target_range = ((DialogHost) database).getSheetIndex();
        }
        DBTable database_range = new DBTable(book, sheetSequence_of_target_range, database, formula);

        int sheetSequence_of_criteria_range = bookSequence;
        // The sheet is chosen the same way as for the database: a DialogHost supplies its own
        // index, and otherwise the caller's sheet is used.
        if (criteriaRange instanceof DialogHost) {
            sheetSequence_of_criteria_range = ((DialogHost) criteriaRange).getSheetIndex();
        }
        DBTable criteria_range = new DBTable(book, sheetSequence_of_criteria_range, criteriaRange, formula);

        if (criterion instanceof String) {
            String criteria = (String) criterion;
            result = database_range.getSingleValue(criteria, criteria_range);
        } else if (criterion instanceof Number) {
            result = database_range.getSingleValue(roundToInt((Number) criterion), criteria_range);
        } else {
            throw new CalcErrorValue((byte) 2);
        }
        return result;
    }
}
