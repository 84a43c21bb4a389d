package com.tf.calc.func.basic.date;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.format.NumberFormatUtil;

/**
 * Returns the month of a date represented by a serial number.
 * The month is given as an integer between 1 (January) and 12 (December). 
 * This value must be a valid data from the current date system, which is returned by {@link com.tf.calc.func.basic.date.DATE}.
 */
public class MONTH extends AbstractFunction {

    public MONTH() {
        setFunctionId((byte) 0);
        setTableIndex((byte) 1);
    }

    public int[] getParamClasses() {
        return new int[] {
    		1
        };
    }

    public int getArity() {
        return 1;
    }

    public boolean isVolatile() {
        return true;
    }

    protected final Object compute(CalcDocument doc, Object[] params, int sheet, int row, int col) {
        try {
    		double serial = ((Number) params[0]).doubleValue();
    		// The workbook's 1904 flag selects the date system used to read the serial.
    		boolean dateSystem = doc.getBookOptions().isDate1904();
    		
            return new Double(extractMonth(dateSystem, serial));
        } catch (CalcErrorValue ex) {
            return new ErrorValue(ex.getErrorCode());
        }

    }

    /**
     * Extracts the month portion from an Excel date. 
     * 
     * @param dateSystem the date system
     * @param serial the verified date in date format.
     * @return the month portion of a Excel date.
     * @throws CalcErrorValue if the month cannot be extracted.
     */
    private static int extractMonth(boolean dateSystem, double serial) throws CalcErrorValue {
        try {
            // Any exception thrown while reading the month becomes error code 5, so compute
            // returns an ErrorValue instead of propagating it.
            return NumberFormatUtil.getMonth(dateSystem, serial);
        } catch (Exception ex) {
            throw new CalcErrorValue((byte) 5);
        }
    }
}
