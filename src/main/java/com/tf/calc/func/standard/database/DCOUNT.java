/*
 * Evaluates a database-style count for a spreadsheet formula. compute validates the three
 * arguments with DAVERAGE.validateRanges, resolves the second one to a cell value, and passes it
 * with both ranges to countRecords. countRecords wraps each range in a DBTable, with both tables
 * sharing one FormulaEvaluator, and picks a counting method by the runtime type of the resolved
 * value. Any CalcErrorValue raised on the way comes back as an ErrorValue.
 */
package com.tf.calc.func.standard.database;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.formula.FormulaEvaluator;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DialogHost;
import com.tf.ccformula.ErrorValue;

public class DCOUNT extends AbstractFunction {

    public DCOUNT() {
        defaultParamType = 1;
        setFunctionId((byte) 0x4d);
        setTableIndex((byte) 28);
    }

    /**
     * Index 1 falls back to the inherited defaultArgValue, and every other index falls back to
     * ZERO_DOUBLE.
     */
    public Object getDefaultValue(int index) {
        if (index == 1) {
            return defaultArgValue;
        } else {
            return ZERO_DOUBLE;
        }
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
            // The resolved value decides the branch in countRecords: String, Number, null, or
            // anything else, which becomes error code 2.
            Object criteria = DAVERAGE.resolveCellValue(book, sheetIndex, function_args[1]);
            CcDocumentRowRange criteria_range = (CcDocumentRowRange) function_args[2];
            return new Double(countRecords(book, sheetIndex, database, criteria, criteria_range));
        } catch (CalcErrorValue calcerrorvalue) {
            return new ErrorValue(calcerrorvalue.getErrorCode());
        }
    }

    public static final double countRecords(CalcDocument book, int bookSequence,
            CcDocumentRowRange database, Object criterion,
            CcDocumentRowRange criteriaRange)
            throws CalcErrorValue {
        // Every branch below either assigns result or throws, so this -1 is never returned.
        double result = -1.0D;
        FormulaEvaluator formula = new FormulaEvaluator(book);
        int sheetSequence_of_target_range = bookSequence;
        // A DialogHost range names its own sheet, and other ranges use the caller's sheet. For
        // example, when called from sheet 0 with a DialogHost database on sheet 2, the table reads
        // sheet 2.
        if (database instanceof DialogHost) {
            sheetSequence_of_target_range = ((DialogHost) database).getSheetIndex();
        }
        DBTable database_range = new DBTable(book, sheetSequence_of_target_range, database, formula);
        
        int sheetSequence_of_criteria_range = bookSequence;
        if (criteriaRange instanceof DialogHost) {
            sheetSequence_of_criteria_range = ((DialogHost) criteriaRange).getSheetIndex();
        }
        DBTable criteria_range = new DBTable(book, sheetSequence_of_criteria_range, criteriaRange, formula);
        
        if (criterion instanceof String) {
            String criteria = (String) criterion;
            result = database_range.countNumbers(criteria, criteria_range);
        } else if (criterion instanceof Number) {
            result = database_range.countNumbers(roundToInt((Number) criterion), criteria_range);
        } else if (criterion == null) {
            result = database_range.countMatching(criteria_range);
        } else {
            throw new CalcErrorValue((byte) 2);
        }
        return result;
    }
}
