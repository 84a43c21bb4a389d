/*
 * Finds a database maximum for a spreadsheet formula. compute validates the arguments with
 * DAVERAGE.validateRanges, resolves the second argument to a cell value, and passes it with both
 * ranges to maxValue, boxing the double it gets back. maxValue wraps each range in a DBTable
 * sharing one FormulaEvaluator, then calls computeMax with either the String or the rounded
 * Number. compute returns any CalcErrorValue as an ErrorValue.
 */
package com.tf.calc.func.standard.database;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.formula.FormulaEvaluator;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DialogHost;
import com.tf.ccformula.ErrorValue;

public class DMAX extends AbstractFunction
{

    public DMAX()
    {
        defaultParamType = 1;
        setFunctionId((byte) 0x4d);
        setTableIndex((byte) 28);
    }

    public int[] getParamClasses()
    {
        return new int[] {
            3, 3,3
        };
    }

    public int getArity()
    {
        return 1;
    }

    public boolean isVolatile()
    {
        return false;
    }

    protected final Object compute(com.tf.calc.doc.CalcDocument book, Object function_args[], int sheetIndex, 
        int row, int col)
    {
        try
        {
        	// Validation runs before the casts below, so a CalcErrorValue it raises is returned
        	// before the arguments are cast.
        	DAVERAGE.validateRanges(function_args);
            CcDocumentRowRange database = (CcDocumentRowRange)function_args[0];
            Object criteria = DAVERAGE.resolveCellValue(book, sheetIndex, function_args[1]);
            CcDocumentRowRange criteria_range = (CcDocumentRowRange)function_args[2];
            return new Double(maxValue(book, sheetIndex, database, criteria, criteria_range));
        }
        catch(CalcErrorValue calcerrorvalue)
        {
            return new ErrorValue(calcerrorvalue.getErrorCode());
        }
    }

    public static final double maxValue(CalcDocument book, int bookSequence,
                                        CcDocumentRowRange database, Object criterion,
                                        CcDocumentRowRange criteriaRange)
        throws CalcErrorValue
    {
        // This value cannot escape, because each branch below either assigns result or throws.
        double result = -1D;
        FormulaEvaluator formula = new FormulaEvaluator(book);
        int sheetSequence_of_target_range = bookSequence;
        // For a DialogHost range the sheet index comes from the range itself. For example, a call
        // from sheet 1 over a DialogHost range on sheet 3 reads sheet 3.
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
            result = database_range.computeMax(criteria, criteria_range);
        } else
        if(criterion instanceof Number)
        {
            result = database_range.computeMax(roundToInt((Number)criterion), criteria_range);
        } else
        {
            throw new CalcErrorValue((byte)2);
        }
        return result;
    }
}
