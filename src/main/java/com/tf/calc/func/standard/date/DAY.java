/*
 * Implements a day-of-month function over a date serial number. compute reads the numeric argument
 * and the document's 1904 date-system flag, and dayFromSerial asks NumberFormatUtil for the day of
 * the month under that date system. Errors travel as CalcErrorValue and leave compute as an
 * ErrorValue with the same code.
 */
package com.tf.calc.func.standard.date;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.format.NumberFormatUtil;

public class DAY extends AbstractFunction {

    public DAY() {
        setFunctionId((byte) 0);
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
            double serial = ((Number) args[0]).doubleValue();
            boolean date1904 = doc.getCalcOptions().isDate1904();
            return new Double(dayFromSerial(date1904, serial));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    private static int dayFromSerial(boolean date1904, double value) throws CalcErrorValue {
        try {
            // Every exception from the lookup becomes error code 5.
            return NumberFormatUtil.getDayOfMonth(date1904, value);
        } catch (Exception e) {
            throw new CalcErrorValue((byte) 5);
        }
    }
}
