package com.tf.calc.func.basic.statistical;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.FunctionArgumentCollector;
import com.tf.calc.func.standard.statistical.QSORT;
import com.tf.ccformula.ErrorValue;

/**
 * <PRE>
 * MEDIAN(): Returns the median of the given numbers. The median is the number in the middle of
 		a set of numbers; that is, half the numbers have values that are greater than the median, and 
 		half the numbers have values that are less.
 * Syntax: MEDIAN(number1, number2, ...)
 * </PRE>
 **/
public class MEDIAN extends AbstractFunction{
	
    public MEDIAN(){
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

            // A CalcErrorValue from collecting or from median itself becomes an ErrorValue with
            // the same index.
            return new Double(median(collector.collectValues()));
        }catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorIndex());
        }
        
    }

    public double median(double[] aValues) throws CalcErrorValue{
        
        // An empty list raises error index 5.
        if(aValues.length == 0){
            throw new CalcErrorValue((byte) 5);
        }
        
        // Works on the array that QSORT.sort returns.
        double[] values = QSORT.sort(aValues);
        
        // For an even length, 4 values give half 2.0 and half2 2, and the result averages
        // values[1] and values[2]. For an odd length, 5 values give 2.5 and 2, and the result is
        // values[2].
        double half = values.length/2.0;
        int half2 = (int) half;
        
        if(half == (double)half2){
            // average of the two middle values
            return (values[half2 -1] + values[half2]) /2;
        }else{
            // return the middle
            return values[half2]; 
        }
    }
}
