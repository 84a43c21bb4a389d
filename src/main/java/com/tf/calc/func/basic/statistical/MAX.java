/*
 * Finds the largest number for the MAX function. compute expects its one argument to be a double[]
 * already and passes it to max. maxRange finds the largest value for a sheet and range list by
 * walking its numeric cells through a CellIterator.
 */
package com.tf.calc.func.basic.statistical;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calcview.util.CellIterator;
import com.tf.calcview.util.CellIteratorFactory;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.xcom.ccutil.NumericValue;

/**
 * <PRE>
 * MAX(): Returns the largest value in the expression list.
 * Syntax: MAX(expression list)
 * </PRE>
 **/
public class MAX extends AbstractFunction{
	
    public MAX(){
        defaultParamType = 1;
        setFunctionId((byte)0x4);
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
        
        double[] collector = (double[]) aArgs[0];
        
        return new Double(MAX.max(collector));
    }

    public static double max(double[] aValues){
        
        // Starting at -Double.MAX_VALUE lets any larger value replace it. When nothing does, as
        // with an empty array, the result is 0 instead of the sentinel: {} gives 0 and {-3, 7}
        // gives 7.
        double max = -Double.MAX_VALUE;
        
        for(int i=0;i<aValues.length ;i++ ){
            double value = aValues[i];
            if( max<value){
                max = value;
            }
            
        }
        
        if(max == -Double.MAX_VALUE){
            return 0;
        }
        return max;
    }
    
    public static double maxRange(ActiveSheet aSheet, CcDocumentRowRange[] aRangeAddress) {
        
        double max =0;
        
        // A null range list returns 0 without creating an iterator.
        if(aRangeAddress ==null){
            return max;
        }
        
        // The first numeric cell seeds max even when it is negative, so cells {-5, -2} give -2
        // rather than the initial 0. With no numeric cells, 0 is returned.
        boolean alreadyHasValue =false;

        
        CellIterator cursor = CellIteratorFactory.create(aSheet, aRangeAddress);
        while (cursor.hasNext()){
            NumericValue value = cursor.next();
            if(value.isNumber()){
                
                if(alreadyHasValue){
                    if(value.getNumber() >max){
                        max = value.getNumber();
                    }
                }else{
                    max = value.getNumber();
                    alreadyHasValue =true;
                }
            }
        }
        
        return max;
    }
}
