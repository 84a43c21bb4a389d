/*
 * Computes a database population standard deviation for a spreadsheet formula through
 * DBTable.computeStdevP. compute validates the arguments with DAVERAGE.validateRanges, resolves
 * the second one to a cell value, and passes it with both ranges to populationStandardDeviation.
 * That method builds one DBTable per range over a shared FormulaEvaluator and dispatches on
 * whether the value is a String or a Number. compute boxes the result, or returns any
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

public class DSTDEVP extends AbstractFunction
{

    public DSTDEVP()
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
            Object criteria = DAVERAGE.resolveCellValue(book, sheetIndex, function_args[1]);
            CcDocumentRowRange criteria_range = (CcDocumentRowRange)function_args[2];
            // The primitive double is boxed into a new Double because compute returns an Object.
            return new Double(populationStandardDeviation(book, sheetIndex, database, criteria, criteria_range));
        }
        catch(CalcErrorValue calcerrorvalue)
        {
            return new ErrorValue(calcerrorvalue.getErrorCode());
        }
    }

    public static final double populationStandardDeviation(CalcDocument book, int bookSequence,
                                            CcDocumentRowRange database, Object criterion,
                                            CcDocumentRowRange criteriaRange)
        throws CalcErrorValue
    {
        // The String or Number branch overwrites this value, and any other value throws, so -1 is
        // never returned.
        double result = -1D;
        FormulaEvaluator formula = new FormulaEvaluator(book);
        int sheetSequence_of_target_range = bookSequence;
        // Sheet choice works like this: DialogHost ranges report their own index, so a call from
        // sheet 2 over a plain range reads sheet 2.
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
            result = database_range.computeStdevP(criteria, criteria_range);
        } else
        if(criterion instanceof Number)
        {
            result = database_range.computeStdevP(roundToInt((Number)criterion), criteria_range);
        } else
        {
            throw new CalcErrorValue((byte)2);
        }
        return result;
    }
}
