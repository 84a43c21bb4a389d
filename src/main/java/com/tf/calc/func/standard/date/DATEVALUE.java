/*
 * Implements a date-value spreadsheet function. compute takes the single string argument, reads
 * the document's 1904 date-system flag and passes both to parseDateValue. parseDateValue parses
 * the string into a serial number through DateTimeParser and keeps the whole-day part. A
 * CalcErrorValue raised there comes back as an ErrorValue with the same code.
 */
package com.tf.calc.func.standard.date;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.format.DateTimeParser;

public class DATEVALUE extends AbstractFunction {

    public DATEVALUE() {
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
            String dateString = (String) args[0];
            boolean date1904 = doc.getCalcOptions().isDate1904();            
            return new Double(parseDateValue(date1904, dateString));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    public static final synchronized int parseDateValue(boolean date1904, String dateString) throws CalcErrorValue {
        try {
            // The cast truncates toward zero and drops any time of day, so a parsed 45000.75
            // becomes 45000. Any exception the parser throws is reported as error code 2. Because
            // the method is static synchronized, concurrent calls run one at a time on the class
            // lock.
            return (int) DateTimeParser.parse(dateString, date1904);
        } catch (Exception e) {
            throw new CalcErrorValue((byte) 2);
        }
    }
}
