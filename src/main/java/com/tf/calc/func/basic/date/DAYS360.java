package com.tf.calc.func.basic.date;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.format.FormatException;
import com.tf.xcom.format.NumberFormatUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Returns the number of days between two dates based on a 360-day year (twelve 30-day months), 
 * which is used in some accounting calculations.
 */
public class DAYS360 extends AbstractFunction {

    public DAYS360() {
        defaultParamType = 1;
        setFunctionId((byte) 12);
        setTableIndex((byte) 8);
    }

    /**
     * Parameter index 2 is the method flag and defaults to FALSE, the US method. Every other
     * parameter defaults to zero.
     */
    public Object getDefaultValue(int param_idx) {
        // The third parameter's data type is boolean.
        if (param_idx == 2) {
            return FALSE_BOOLEAN;
        }
        return ZERO_DOUBLE;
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
        	double start_date = ((Number) params[0]).doubleValue();
        	double end_date = ((Number) params[1]).doubleValue();
            // If the third paramter isn't specified, here we set the default value.
            boolean europe_method = false;
            if (params.length == 3) {
                europe_method = ((Boolean) params[2]).booleanValue();
            }
            boolean dateSystem = doc.getBookOptions().isDate1904();
            
            return new Double(days360(dateSystem, start_date, end_date, europe_method));
        } catch (CalcErrorValue ex) {
            return new ErrorValue(ex.getErrorCode());
        }

    }

    /**
     * Performs an actual date calculation using specified parameters.
     * 
     * @param dateSystem the date system
     * @param startDate  which specifies the start date
     * @param endDate  which specifies the end date
     * @param europeMethod indicating the use of a European day count method 
     * @return number of day
     * @throws CalcErrorValue if a date cannot be converted.
     */
    public static double days360(boolean dateSystem, double startDate, double endDate, boolean europeMethod) 
            throws CalcErrorValue {
        Calendar start = null;
        Calendar end = null;
        try {
            start = NumberFormatUtil.toCalendar(dateSystem, startDate);
            end = NumberFormatUtil.toCalendar(dateSystem, endDate);
        } catch (FormatException ex) {
            // An unconvertible serial gives code 2 here, not the code 5 used by the other date
            // functions.
            throw new CalcErrorValue((byte) 2);
        }

        // Retrieve Gregorian information.
        int s_year = start.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get 1..12.
        int s_month = start.get(Calendar.MONTH) + 1;
        int s_day = start.get(Calendar.DATE);

        int e_year = end.get(Calendar.YEAR);
        int e_month = end.get(Calendar.MONTH) + 1;
        int e_day = end.get(Calendar.DATE);
        // Only the start year is tested, because the February rule below applies only to the start
        // date.
        boolean leap = (new GregorianCalendar()).isLeapYear(s_year);

        if (!europeMethod) {
            // US method: a start on the 31st, or on the last day of February (the 29th in a leap
            // year, otherwise the 28th), counts as the 30th.
            if (s_day == 31) {
                s_day = 30;
            }
            if (s_month == 2) {
                if (leap) {
                    if (s_day == 29) {
                        s_day = 30;
                    }
                } else {
                    if (s_day == 28) {
                        s_day = 30;
                    }
                }
            }
            // A US end on the 31st moves to the 1st of the next month when the adjusted start is
            // before the 30th. Otherwise it becomes the 30th. Month 13 rolls into January of the
            // next year.
            if (e_day == 31) {
                if (s_day < 30) { // s_day is already adjusted here
                    e_month++;
                    e_day = 1;
                    if (e_month == 13) {
                        e_year++;
                        e_month = 1;
                    }
                } else {
                    e_day = 30;
                }
            }
        } 
        else {
            // European method: any 31st becomes the 30th, and there is no February rule.
            if (s_day == 31) {
                s_day = 30;
            }
            if (e_day == 31) {
                e_day = 30;
            }
        }

        // Days in January and February 1900 move back by one, after the method adjustments. For
        // example, a US start of 31 Jan 1900 ends as 29.
        if ((s_year == 1900) && (s_month < 3)) {
            s_day--;
        }

        if ((e_year == 1900) && (e_month < 3)) {
            e_day--;
        }

        // For example, 1 Jan 2020 to 31 Mar 2020 gives 90 with the US method (end moved to 1 Apr)
        // and 89 with the European method.
        double days = 12 * 30 * (e_year - s_year)
                      + 30 * (e_month - s_month)
                      + (e_day - s_day);

        return days;
    }
}
