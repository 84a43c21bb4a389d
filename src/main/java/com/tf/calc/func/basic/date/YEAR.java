package com.tf.calc.func.basic.date;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.format.NumberFormatUtil;

/**
 * Returns the year of a date represented by a serial number.
 */
public class YEAR extends AbstractFunction {

    public YEAR() {
        setFunctionId((byte) 0);
        setTableIndex((byte) 1);
    }

    public int[] getParamClasses() {
        return new int[] {
            1
        };
    }

    protected final Object compute(CalcDocument doc, Object[] params, int sheet, int row, int col) {
        try {
            // The argument is read as a serial number in the workbook's date system.
            double serial = ((Number) params[0]).doubleValue();
            boolean dateSystem = doc.getBookOptions().isDate1904();

            return new Double(extractYear(dateSystem, serial));
        } catch (CalcErrorValue ex) {
            return new ErrorValue(ex.getErrorCode());
        }
    }

    public int getArity() {
        return 1;
    }

    public boolean isVolatile() {
        return true;
    }

    /**
     * Extracts the year value from the verified date.
     * 
     * @param dateSystem the date system
     * @param serial the positive date in date format
     * @return the year extracted
     * @throws CalcErrorValue if the year cannot be extracted.
     */
    public final static synchronized int extractYear(boolean dateSystem, double serial)
            throws CalcErrorValue {
        try {
            // The method is static and synchronized, so concurrent calls run one at a time. Any
            // exception becomes error code 5.
            return NumberFormatUtil.getYear(dateSystem, serial);
        } catch (Exception e) {
            throw new CalcErrorValue((byte) 5);
        }
    }
}
