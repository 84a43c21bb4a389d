/*
 * Builds the FREQUENCY result: a column of counts with one row per distinct bin value, plus a
 * final row for values above the largest bin. compute collects the data and bin arguments into
 * doubles, substituting {0} for either when it is empty. frequencies tallies each data value into
 * the smallest bin that is at least as large. buildResultMatrix then writes those tallies back in
 * the order each bin value first appears in bins_array.
 */
package com.tf.calc.func.basic.statistical;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.FunctionArgumentCollector;
import com.tf.calc.func.standard.statistical.QSORT;
import com.tf.ccformula.ErrorValue;

import java.util.Vector;

/**
 * <PRE>
 * FREQUENCY(): Computes how frequently values occur within a range of values,
 *              and then returns a vertical array of numbers. Because
 *              FREQUENCY returns an array, it must be entered as an array
 *              formula.
 * Syntax: FREQUENCY(data_array, bins_array)
 * </PRE>
 **/
public final class FREQUENCY extends AbstractFunction {


    /* constructor */

    public FREQUENCY() {

        defaultParamType = 1;
        defaultValue = ERROR_VALUE_SECOND;

        setFunctionId((byte)0x5a);
        setTableIndex((byte)0x1a);
    }


    public int[] getParamClasses() {

        int[] params = new int[] {
            // data_array
            3,
            // bins_array
            3};

        return params;
    }


    public int getArity() {
        return 2;
    }


    public boolean isVolatile() {
        return false;
    }


    protected final Object compute(CalcDocument aDoc, Object[] aArgs, int aCurSheet, int aCurRow, int aCurCol) {
        try {
            FunctionArgumentCollector collector = new FunctionArgumentCollector(
                    aDoc,
                    aCurSheet,
                    aArgs[0],
                    0,
        			16384);
            double[] dataArgs = collector.collectValues();
            
            // An empty data set is replaced by a single zero, which is still counted: with bins
            // {5} the result is {1, 0}.
            if(dataArgs.length == 0) {
            	dataArgs = new double[]{0};
            }
            
            FunctionArgumentCollector collector2 = new FunctionArgumentCollector(
                    aDoc,
                    aCurSheet,
                    aArgs[1],
                    0,
        			16384);            
            double[] binArgs = collector2.collectValues();
            
            // frequencies reads the last element of the sorted bins, so the bins must not be
            // empty. The substitute {0} splits the data at zero.
            if(binArgs.length == 0) {
            	binArgs = new double[]{0};
           	}

            return frequencies(dataArgs, binArgs);
        } catch (CalcErrorValue e) {

            return new ErrorValue(e.getErrorIndex());
        }
    }


    /* methods */


    public final double[][] frequencies(double[] aDataArgs, double[] aBinArgs) throws CalcErrorValue {

        double[] binWithDups = copyArray(aBinArgs); // bins_array with duplicate
                                                    // data
        double[] binArgs = uniqueValues(aBinArgs); // bins_array with no
                                                    // duplicate data
        double[] uniqueBin = uniqueValues(binWithDups); // no duplicate bins,
                                                        // sorted

		QSORT.sort(uniqueBin);

        
        double[] counts = new double[uniqueBin.length + 1]; // needs one more to contain out of bin data

        
        // A value above the largest bin goes to the extra last slot. Otherwise it goes to the
        // first bin q with value <= uniqueBin[q], which is the tightest bin only when uniqueBin is
        // ascending. For example, bins {3, 1, 3} and data {0, 0.5, 2, 5} give sorted bins {1, 3}
        // and counts {2, 1, 1}.
        for (int i = 0; i < aDataArgs.length; i++) {
            if(uniqueBin[uniqueBin.length -1]<aDataArgs[i]){
                counts[uniqueBin.length] ++;
            }else{
                for(int q =0; q<uniqueBin.length; q++){
                    if(aDataArgs[i] <= uniqueBin[q]){
                        counts[q]++;
                        break;
                    }
                }
            }
            
        }


        // check to see if the returned values are valid .
        
        for(int ii =0; ii< counts.length;ii++){
            if(Double.isInfinite(counts[ii]) || Double.isNaN(counts[ii]) ){
            	throw new CalcErrorValue((byte) 5);
            }
        }
        
        
        // binArgs keeps the distinct bins in first-seen order, {3, 1} in the example above. The
        // result is therefore {1, 2, 1}: the row for bin 3, then the row for bin 1, then the
        // overflow row.
        return buildResultMatrix(binArgs, uniqueBin, counts);
    }


    private final double[][] buildResultMatrix(double[] aBinArgs, double[] aUniqueBin, double[] aCounts) {

        // The row count is the number of distinct bins plus one, so duplicate bins shrink the
        // output instead of producing repeated rows.
        double[][] result = new double[aCounts.length][1]; // needs one more to
                                                            // contain
                                                            // out-of-range
                                                            // value
        for (int k = 0; k < aUniqueBin.length; k++) {
            // Each sorted bin's count lands at the row where that bin value first appeared in the
            // caller's bins.
            result[indexOfValue(aBinArgs, aUniqueBin[k])][0] = aCounts[k];
        }
        // the upmost item has the value of out-of-range
        result[result.length - 1][0] = aCounts[aCounts.length - 1];

        return result;
    }


    /**
     * Returns the first position equal to aValue, or -1 when none matches.
     */
    private final int indexOfValue(double[] aBinArgs, double aValue) {
        for (int i = 0; i < aBinArgs.length; i++) {
            if (aBinArgs[i] == aValue)
                return i;
        }
        return -1;
    }


    /**
     * Keeps the first occurrence of each value and preserves input order. Values are compared with
     * ==, so 0.0 and -0.0 count as one value.
     */
    private final double[] uniqueValues(double[] aBinArgs) {
        Vector aux = new Vector();
        for (int j = 0; j < aBinArgs.length; j++) {
            if (containsValue(aux, aBinArgs[j]) == false)
                aux.addElement(new Double(aBinArgs[j]));
        }
        double[] result = new double[aux.size()];
        for (int a = 0; a < aux.size(); a++) {
            result[a] = ((Double)aux.elementAt(a)).doubleValue();
        }
        return result;
    }


    private final boolean containsValue(Vector aVector, double aValue) {
        for (int i = 0; i < aVector.size(); i++) {
            if (((Double)aVector.elementAt(i)).doubleValue() == aValue) {
                return true;
            }
        }
        return false;
    }


    private final double[] copyArray(double[] array) {
        double[] result = new double[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }
}
