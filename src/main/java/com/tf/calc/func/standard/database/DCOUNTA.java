/*
 * Evaluates a database-style count for a spreadsheet formula through countNonEmpty. compute
 * validates the arguments with DAVERAGE.validateRanges, resolves the second argument to a cell
 * value, and passes it on with the database and criteria ranges. countNonEmpty builds one DBTable
 * per range over a shared FormulaEvaluator and dispatches on the type of the resolved value.
 * compute turns any CalcErrorValue into an ErrorValue that carries the same code.
 */
package com.tf.calc.func.standard.database;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.formula.FormulaEvaluator;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DialogHost;
import com.tf.ccformula.ErrorValue;

public class DCOUNTA extends AbstractFunction
{

    public DCOUNTA()
    {
        defaultParamType = 1;
        setFunctionId((byte) 77);
        setTableIndex((byte) 28);
    }
    
    public Object getDefaultValue(int index)
    {
        // Only index 1 gets defaultArgValue, and all other indexes get ZERO_DOUBLE.
        if(index == 1)
            return defaultArgValue;
        else
            return ZERO_DOUBLE;
    }

    public int[] getParamClasses()
    {
        return (new int[] {
            3, 3, 3
        });
    }

    public int getArity()
    {
        return 1;
    }

    public boolean isVolatile()
    {
        return false;
    }

    protected final Object compute(CalcDocument book, Object function_args[], int sheetIndex, int row, int col)
    {
        try
        {
            DAVERAGE.validateRanges(function_args);
            CcDocumentRowRange database = (CcDocumentRowRange)function_args[0];
            Object criteria = DAVERAGE.resolveCellValue(book, sheetIndex, function_args[1]);
            CcDocumentRowRange criteria_range = (CcDocumentRowRange)function_args[2];
            return new Double(countNonEmpty(book, sheetIndex, database, criteria, criteria_range));
        }
        catch(CalcErrorValue calcerrorvalue)
        {
            // Errors from validation, resolution or the count reach the caller as a returned value
            // that keeps the error code, not as an exception.
            return new ErrorValue(calcerrorvalue.getErrorCode());
        }
    }

    public static final double countNonEmpty(CalcDocument book, int bookSequence, CcDocumentRowRange database, Object criterion, CcDocumentRowRange criteriaRange)
        throws CalcErrorValue
    {
        double result = -1.0D;
        FormulaEvaluator formula = new FormulaEvaluator(book);
        int sheetSequence_of_target_range = bookSequence;
        // The sheet for each table comes from the range itself when it is a DialogHost, and
        // otherwise from the calling sheet passed in as bookSequence.
        if(database instanceof DialogHost)
            sheetSequence_of_target_range = ((DialogHost)database).getSheetIndex();
        DBTable database_range = new DBTable(book, sheetSequence_of_target_range, database, formula);
        int sheetSequence_of_criteria_range = bookSequence;
        if(criteriaRange instanceof DialogHost)
            sheetSequence_of_criteria_range = ((DialogHost)criteriaRange).getSheetIndex();
        DBTable criteria_range = new DBTable(book, sheetSequence_of_criteria_range, criteriaRange, formula);
        if(criterion instanceof String)
        {
            String criteria = (String)criterion;
            result = database_range.countNonEmpty(criteria, criteria_range);
        } else
        if(criterion instanceof Number)
        {
            // A numeric value first goes through the inherited roundToInt, so the table method
            // receives an int rather than the Number.
            result = database_range.countNonEmpty(roundToInt((Number)criterion), criteria_range);
        } else
        if(criterion == null)
            result = database_range.countRecords(criteria_range);
        else
            throw new CalcErrorValue((byte)2);
        return result;
    }
}
