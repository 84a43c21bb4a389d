/*
 * Computes a database sum for a spreadsheet formula. compute validates the three arguments through
 * DAVERAGE.validateRanges, resolves the second one to a cell value, and hands it with both ranges
 * to sum. sum wraps each range in a DBTable sharing one FormulaEvaluator and calls computeSum with
 * the String or the rounded Number. The double result is boxed, and any CalcErrorValue becomes the
 * returned ErrorValue.
 */
package com.tf.calc.func.standard.database;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.formula.FormulaEvaluator;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DialogHost;
import com.tf.ccformula.ErrorValue;

public class DSUM extends AbstractFunction
{

    public DSUM()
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
        	DAVERAGE.validateRanges(function_args);
            CcDocumentRowRange database = (CcDocumentRowRange)function_args[0];
            // resolveCellValue turns the raw second argument into the value that picks the branch
            // in sum.
            Object criteria = DAVERAGE.resolveCellValue(book, sheetIndex, function_args[1]);
            CcDocumentRowRange criteria_range = (CcDocumentRowRange)function_args[2];
            return new Double(sum(book, sheetIndex, database, criteria, criteria_range));
        }
        catch(CalcErrorValue calcerrorvalue)
        {
            return new ErrorValue(calcerrorvalue.getErrorCode());
        }
    }

    public static final double sum(CalcDocument book, int bookSequence,
                                   CcDocumentRowRange database, Object criterion,
                                   CcDocumentRowRange criteriaRange)
        throws CalcErrorValue
    {
        double result = -1D;
        // A fresh FormulaEvaluator is made for each call and shared by the database and criteria
        // tables.
        FormulaEvaluator formula = new FormulaEvaluator(book);
        int sheetSequence_of_target_range = bookSequence;
        if(database instanceof DialogHost)
            sheetSequence_of_target_range = ((DialogHost)database).getSheetIndex();
        DBTable database_range = new DBTable(book, sheetSequence_of_target_range, database, formula);
        
        int sheetSequence_of_criteria_range = bookSequence;
        // The criteria range is checked for DialogHost on its own, so it can come from a different
        // sheet than the database range.
        if(criteriaRange instanceof DialogHost)
            sheetSequence_of_criteria_range = ((DialogHost)criteriaRange).getSheetIndex();
        DBTable criteria_range = new DBTable(book, sheetSequence_of_criteria_range, criteriaRange, formula);
        if(criterion instanceof String)
        {
            String criteria = (String)criterion;
            result = database_range.computeSum(criteria, criteria_range);
        } else
        if(criterion instanceof Number)
        {
            // Only the rounded int reaches computeSum, while the String branch passes the text as
            // given.
            result = database_range.computeSum(roundToInt((Number)criterion), criteria_range);
        } else
        {
            // Everything else, null included, becomes error code 2 here and then an ErrorValue in
            // compute.
            throw new CalcErrorValue((byte)2);
        }
        return result;
    }
}
