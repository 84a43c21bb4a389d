/*
 * Day-count helpers for the financial functions, selected by a basis code from 0 to 4.
 */
package com.tf.calc.func.standard.financial;

import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.basic.date.DAYS360;
import com.tf.xcom.format.FormatException;
import com.tf.xcom.format.NumberFormatUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateUtil {

    public static double daysInYear(boolean date1904, double settlement, double maturity, int basis)
            throws CalcErrorValue {
        // Bases 0, 2 and 4 use a 360-day year and basis 3 uses 365. Basis 1 uses 366 or 365
        // depending on whether the settlement date's year is a leap year. Other bases, and a
        // maturity not after settlement, give error code 5. A FormatException from the calendar
        // conversion returns 0.
        try {
            if (maturity <= settlement) {
                throw new CalcErrorValue((byte) 5);
            }

            if (basis == 0 || basis == 2 || basis == 4) {
                return 360;
            } 

            if (basis == 1) {
                GregorianCalendar cal = (GregorianCalendar) NumberFormatUtil.toCalendar(date1904, settlement);
    
                return (cal.isLeapYear(cal.get(Calendar.YEAR))) ? 366 : 365;
            } 

            if (basis == 3) {
                return 365;
            }
            
            throw new CalcErrorValue((byte) 5);
        } catch (FormatException e) {
            return 0;
        }
    }

    public static int daysBetween(boolean date1904, double settlement, double maturity, int basis)
            throws CalcErrorValue {
        if (maturity - settlement <= 0 || (basis < 0 || basis > 4)) {
            throw new CalcErrorValue((byte) 5);
        }
        // Bases 1 to 3 count actual days, truncated, so settlement 100 and maturity 130.7 give 30.
        // Only bases 0 and 4 reach DAYS360, so the flag passed there is true.
        if (basis >= 1 && basis <= 3) {
            return (int) (maturity - settlement);
        }
        return (int) DAYS360.days360(date1904, settlement, maturity, basis == 0 || basis == 4);
    }
}
