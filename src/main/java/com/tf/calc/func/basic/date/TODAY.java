package com.tf.calc.func.basic.date;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractSubtypedFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.format.NumberFormatUtil;

import java.util.Date;

/**
 * Returns the serial number of current date. The cell is evaluated as a date. 
 */
public class TODAY extends AbstractSubtypedFunction {

    public TODAY() {
        setFunctionId((byte) 3);
        setSubTypeCode((byte) 14);
        setTableIndex((byte) 0);
    }

    public int[] getParamClasses() {
        return new int[0];
    }

    public int getArity() {
        return 1;
    }

    public boolean isVolatile() {
        return false;
    }

    public final boolean isHidden() {
        return true;
    }

    protected final Object compute(CalcDocument doc, Object[] params, int sheet, int row, int col) {
        try {
    		boolean dateSystem = doc.getBookOptions().isDate1904();
            return new Double(today(dateSystem));
        } catch (CalcErrorValue ex) {
            return new ErrorValue(ex.getErrorCode());
        }
    }

    /**
     * Calculates the current date (serial) based on the system clock and calendar.
     * 
     * @param dateSystem the date system
     * @return the current date (serial) based on the system clock and calendar.
     * @throws CalcErrorValue if the current date cannot be converted.
     */
    public final static synchronized double today(boolean dateSystem) throws CalcErrorValue {
        // The method is static and synchronized, so concurrent calls run one at a time on the
        // class lock.
        try {
            Date dateTime = new Date(System.currentTimeMillis());
            // The Date getters use the default time zone. getYear counts from 1900 and getMonth is
            // zero-based, hence the +1900 and +1. The time of day is dropped.
            return NumberFormatUtil.dateToSerial(dateSystem, dateTime.getYear() + 1900,
                    dateTime.getMonth() + 1, dateTime.getDate());
        } catch (Exception e) {
            throw new CalcErrorValue((byte) 5);
        }
    }
}
