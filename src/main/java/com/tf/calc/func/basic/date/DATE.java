package com.tf.calc.func.basic.date;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractSubtypedFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.format.NumberFormatUtil;

/**
 * Returns the serial number of a particular date. 
 * The cell is evaluated as a date. 
 */
public class DATE extends AbstractSubtypedFunction {

    /**
     * the upper bound of a valid serial number
     */
    private final static double maxSerial = 2.958465857869699E06;

    /**
     * Function id, sub-type code and table index identify this function; all three parameters are
     * of class 1.
     */
    public DATE() {
        defaultParamType = 1;
        setFunctionId((byte) 10);
        setSubTypeCode((byte) 14);
        setTableIndex((byte) 1);
    }

    public int[] getParamClasses() {
        return new int[] {
				1, 1, 1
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
    		// Year, month and day are rounded to whole numbers before toSerial checks their
    		// ranges.
    		int year = roundToInt((Number) params[0]);
    		int month = roundToInt((Number) params[1]);
    		int day = roundToInt((Number) params[2]);
    		// The workbook's 1904 flag picks the date system the serial is counted in.
    		boolean dateSystem = doc.getBookOptions().isDate1904();
    		
            return new Double(toSerial(dateSystem, year, month, day));
        } catch (CalcErrorValue ex) {
            return new ErrorValue(ex.getErrorCode());
        }
    }

    /**
     * Calculates a number in date format corresponding to the year, month, and date values given.
     * 
     * @param dateSystem the date system
     * @param year the year portion value
     * @param month the month portion value
     * @param day  the day portion value
     * @return a number in date format
     * @throws CalcErrorValue if the values do not give a valid date.
     */
    public static double toSerial(boolean dateSystem, int year, int month, int day)
            throws CalcErrorValue {
        // Check the ranges of year and month.
        if ((year < 0) || (year > 9999) || (month > 32766) || (month < -32768)) {
            throw new CalcErrorValue((byte) 5);
        }

        if ((day > 32767) || (day < -32768)) {
			// An out-of-range day is clamped; the final range check
			// decides whether the total serial number is valid.
			day = (day < 0) ? -32768 : 32767;
        }

        // Check for years between 0-1900, and set the correct value if necessary
        int year_for_a = year < 1900? (year + 1900): year;

        // The year part truly needed in NumberFormatUtil.toSerial() is not year,
        // but year + floor((month-1)/12).
        // Manually calculate this value.
        if (year_for_a > 9999) {
            throw new CalcErrorValue((byte) 5);
        }

        try {
            int total_year = 0;
            int total_month = 0;
            // This yields total_month in [1, 12] and total_year = floor((month - 1) / 12). For
            // example, 14 gives (1, 2), 12 gives (0, 12) and 0 gives (-1, 12), which is December
            // of the year before.
            if (month >= 0) {
                total_year = month / 12;
                total_month = month % 12;
                if (total_month == 0) {
                    total_month = 12;
                    total_year--;
                }
            } else {
                // Java division truncates toward zero, so negative months need a different
                // correction. For example, -1 gives (-1, 11), which is November of the year
                // before, and -12 gives (-2, 12).
                total_year = month / 12;
                total_month = month % 12;
                if (total_month == 0) {
                    total_month = 12;
                    total_year--;
                } else {
                    total_month += 12;
                    total_year--;
                }
            }

            // At this time, the month is already in [1, 12].
            // The day is set to 1 here and added below.
            double base = NumberFormatUtil.toSerial(dateSystem,
                    year_for_a + total_year, total_month, 1, 0, 0, 0, 0);
            // Deduct 1 from day to reflect the exact total serial.
            int total_serial = (int) base + (day - 1);

            // A day of 0 lands on the last day of the month before, and larger days spill into
            // later months. Only the total serial is range-checked.
            if (total_serial < 0 || total_serial > maxSerial) {
                throw new CalcErrorValue((byte) 5);
            }
            return total_serial;
        } catch (Exception e) {
            // Any exception from the conversion is reported with the same code as the range
            // checks.
            throw new CalcErrorValue((byte) 5);
        }
    }
}
