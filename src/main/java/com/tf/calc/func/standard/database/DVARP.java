/*
 * Computes a database population variance for a spreadsheet formula through DBTable.computeVarP.
 * compute validates the three arguments, resolves the second one to a cell value, and hands it
 * with both ranges to populationVariance. populationVariance wraps the database and criteria
 * ranges in DBTable objects sharing one FormulaEvaluator and dispatches on a String or a Number
 * value. The double result is boxed, and any CalcErrorValue is returned as an ErrorValue.
 */
package com.tf.calc.func.standard.database;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.formula.FormulaEvaluator;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DialogHost;
import com.tf.ccformula.ErrorValue;

public class DVARP extends AbstractFunction
{

    public DVARP()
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
            // The second argument is resolved against the calling sheet before the type dispatch
            // in populationVariance.
            Object criteria = DAVERAGE.resolveCellValue(book, sheetIndex, function_args[1]);
            CcDocumentRowRange criteria_range = (CcDocumentRowRange)function_args[2];
            return new Double(populationVariance(book, sheetIndex, database, criteria, criteria_range));
        }
        catch(CalcErrorValue calcerrorvalue)
        {
            return new ErrorValue(calcerrorvalue.getErrorCode());
        }
    }

    public static final double populationVariance(CalcDocument book, int bookSequence,
                                           CcDocumentRowRange database, Object criterion,
                                           CcDocumentRowRange criteriaRange)
        throws CalcErrorValue
    {
        // This is only a starting value, because the String and Number branches assign result and
        // everything else throws.
        double result = -1D;
        FormulaEvaluator formula = new FormulaEvaluator(book);
        int sheetSequence_of_target_range = bookSequence;
        // Each range picks its sheet independently: a DialogHost range reports its own index, and
        // a plain range uses bookSequence, the sheet compute was called for.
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
            result = database_range.computeVarP(criteria, criteria_range);
        } else
        if(criterion instanceof Number)
        {
            // roundToInt converts the Number to an int before computeVarP, while the String branch
            // passes the text unchanged.
            result = database_range.computeVarP(roundToInt((Number)criterion), criteria_range);
        } else
        {
            throw new CalcErrorValue((byte)2);
        }
        return result;
    }
}
