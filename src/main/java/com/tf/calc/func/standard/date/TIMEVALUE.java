/*
 * Implements a time-value function. compute takes the single string argument and the document's
 * 1904 date-system flag. parseTimeValue parses the string through DateTimeParser and keeps only
 * the fractional, time-of-day part of the resulting serial. A CalcErrorValue comes back as an
 * ErrorValue with the same code.
 */
package com.tf.calc.func.standard.date;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.format.DateTimeParser;

public class TIMEVALUE extends AbstractFunction {

    public TIMEVALUE() {
        setFunctionId((byte) 11);
        setTableIndex((byte) 1);
    }

    public int[] getParamClasses() {
        return new int[]{1};
    }

    public int getArity() {
        return 1;
    }

    public boolean isVolatile() {
        return true;
    }

    protected final Object compute(CalcDocument doc,
                                   Object[] args, int sheetIndex, int cellRow, int cellColumn) {
        try {
            String timeString = (String) args[0];
            boolean date1904 = doc.getCalcOptions().isDate1904();  
            return new Double(parseTimeValue(date1904, timeString));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    public static final synchronized double parseTimeValue(boolean date1904, String timeString) throws CalcErrorValue {
        try {
            double result = DateTimeParser.parse(timeString, date1904);

            // Subtracting the truncated whole part leaves only the fraction, so 45000.75 gives
            // 0.75. Any parser exception becomes error code 2.
            return result - (long) result;
        } catch (Exception e) {
            throw new CalcErrorValue((byte) 2);
        }
    }
}
