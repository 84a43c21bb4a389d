/*
 * Computes the arithmetic mean for the AVERAGE function. compute flattens its one argument list
 * into doubles through FunctionArgumentCollector and passes them to the static average. average
 * turns an empty list or a non-finite mean into a CalcErrorValue, which compute maps to an
 * ErrorValue. averageRange gets a mean for a sheet and a range list by dividing SUM.sumRange by
 * COUNT.count.
 */
package com.tf.calc.func.basic.statistical;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.FunctionArgumentCollector;
import com.tf.calc.func.basic.math.SUM;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccformula.ErrorValue;

/**
 * <PRE>
 * AVERAGE(): Returns the average of the values in the expression list.
 * Syntax: AVERAGE(expression list)
 * </PRE>
 **/
public class AVERAGE extends AbstractFunction{
	
	public AVERAGE(){
        defaultParamType = 1;
        setFunctionId((byte)0x5);
        setTableIndex((byte)1);
    }

    public int[] getParamClasses() {

        return new int[]{6};
    }

    /**
     * The count of arguments is always 1.
     **/
    public int getArity() {
        return 1;
    }

    public boolean isVolatile() {
        return false;
    }
    
    protected final Object compute(CalcDocument aDoc, Object[] aArgs, int aCurSheet, int aCurRow, int aCurCol) {
        try {
            FunctionArgumentCollector collector = new FunctionArgumentCollector(
                	aDoc,
                    aCurSheet,
                    (Object[]) aArgs[0],
                    0,
                    0);

            // Any CalcErrorValue raised while collecting or averaging is caught below and returned
            // as an ErrorValue with the same error index, rather than thrown.
            return new Double(AVERAGE.average(collector.collectValues()));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorIndex());
        }
    }

    /* static methods */

    public static double average(double[] aValues) throws CalcErrorValue{
    	double sum = 0;
        
        for(int i=0;i<aValues.length ;i++ ){
            sum = sum + aValues[i];
        }
        
        // With zero values the loop above does nothing, and this check raises error index 1 before
        // the division by zero.
        if(aValues.length ==0){
            throw new CalcErrorValue((byte) 1);
        }
        
               
        double avg = sum/aValues.length;
        
        // This catches overflow of the sum: two values of Double.MAX_VALUE add up to Infinity, so
        // the mean is Infinity and error index 5 is thrown.
        if(Double.isInfinite(avg) || Double.isNaN(avg)){
            throw new CalcErrorValue((byte) 5);
        }

        return avg;
    }

    public static double averageRange(ActiveSheet aSheet, CcDocumentRowRange[] aRangeAddress) {
        
        double sum = SUM.sumRange(aSheet, aRangeAddress);
        double count = COUNT.count(aSheet, aRangeAddress);

        // Unlike average, the quotient is returned unchecked, so a range with no numeric cells
        // gives a NaN or infinite double instead of an error.
        return sum / count;
    }
}
