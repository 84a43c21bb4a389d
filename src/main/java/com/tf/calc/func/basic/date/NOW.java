/*
 * Returns the current date and time as a serial number in the workbook's date system. compute
 * reads the 1904 flag from the document's book options and passes it to currentTime. currentTime
 * builds a Calendar for the default time zone and the locale from LocaleManager, logs its fields,
 * and converts it with NumberFormatUtil.calendarToSerial. Any exception there becomes
 * CalcErrorValue code 2, which compute returns as an ErrorValue instead of throwing.
 */
package com.tf.calc.func.basic.date;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractSubtypedFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;
import com.tf.common.debug.DebugFlags;
import com.tf.common.i18n.LocaleManager;
import com.tf.xcom.format.NumberFormatUtil;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Function for imoplementing NOW()
 */
public class NOW extends AbstractSubtypedFunction {

    public NOW() {
        setFunctionId((byte) 3);
        setSubTypeCode((byte) 22);
        setTableIndex((byte) 0);
    }

    public int[] getParamClasses() {
        // The function takes no arguments, so the parameter class list is empty.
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
    		// The flag is read on each call, so the result follows the workbook's current
    		// date-system setting.
    		boolean dateSystem = doc.getBookOptions().isDate1904();
            return new Double(currentTime(dateSystem));
        } catch (CalcErrorValue ex) {
            return new ErrorValue(ex.getErrorCode());
        }
    }

    /**
     * Calculates the serial value of the current date and time. 
     * 
     * @param dateSystem the date system
     * @return a value in date format
     * @throws CalcErrorValue if the current time cannot be converted.
     */
    public final static double currentTime(boolean dateSystem) throws CalcErrorValue {
        try {
            // get the Calendar instance ,default time zone , default locale.
            TimeZone timeZone = TimeZone.getDefault();
            // The time zone and locale are looked up on every call, so a changed default applies
            // at the next evaluation.
            Calendar dateTime = Calendar.getInstance(timeZone, LocaleManager.getLocale());

            DebugFlags.debug("TimeZone.getDefault()=" + TimeZone.getDefault());
            DebugFlags.debug("Locale.getDefault()=" + LocaleManager.getLocale());
            DebugFlags.debug("year=" + dateTime.get(Calendar.YEAR));
            DebugFlags.debug("month=" + dateTime.get(Calendar.MONTH));
            DebugFlags.debug("day=" + dateTime.get(Calendar.DAY_OF_MONTH));
            // Calendar.HOUR is the 12-hour field, so this logs 0 to 11 rather than the hour of the
            // day.
            DebugFlags.debug("hour=" + dateTime.get(Calendar.HOUR));
            DebugFlags.debug("minute=" + dateTime.get(Calendar.MINUTE));
            DebugFlags.debug("second=" + dateTime.get(Calendar.SECOND));
            DebugFlags.debug("milli second=" + dateTime.get(Calendar.MILLISECOND));

            return NumberFormatUtil.calendarToSerial(dateSystem, dateTime);
        } catch (Exception ex) {
            throw new CalcErrorValue((byte) 2);

        }
    }
}
