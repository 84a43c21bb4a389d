package com.tf.calc.func.basic.date;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.format.NumberFormatUtil;

/**
 * Returns a number in the range 1 - 7 identifying the day of the week of a date. 
 * The day is given as an integer ranging from 1 (Sunday) to 7 (Saturday)
 */
public class WEEKDAY extends AbstractFunction {

    /**
     * Rows are the return type minus 1. Columns are the day of week, 0 = Sunday to 6 = Saturday.
     * For example, Monday (1) gives 1 for type 2, and Sunday (0) gives 6 for type 3.
     */
    private static final int[][] weekdayTable = {
        { 
			1, 2, 3, 4, 5, 6, 7
		}, // return type 1
        { 
			7, 1, 2, 3, 4, 5, 6
		}, // return type 2
        { 
			6, 0, 1, 2, 3, 4, 5
		} // return type 3
    };

    public WEEKDAY() {
        defaultParamType = 1;
        setFunctionId((byte) 6);
        setTableIndex((byte) 1);
    }

    public int[] getParamClasses() {
        return new int[] {
				1, 1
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
            // If the second paramter isn't specified, here we set the default value.
            int rtnTypeIdx = 1;
            if (params.length == 2) {
                // A fractional type is rounded before its range is checked, so 2.4 acts as type 2.
                rtnTypeIdx = roundToInt((Number) params[1]);
            }
        	boolean dateSystem = doc.getBookOptions().isDate1904();
            
            return new Double(weekday(dateSystem, serial, rtnTypeIdx));
        } catch (CalcErrorValue ex) {
            return new ErrorValue(ex.getErrorCode());
        }
    }

    /**
     * Checks and calculates weekday.
     * 
     * @param dateSystem the date system
     * @param serial the verified date in date format
     * @param typeIdx the return type index
     * @return the day of the week of a date in int, according to the specific type.
     * @throws CalcErrorValue if the date or the type index is invalid.
     */
    private static int weekday(boolean dateSystem, double serial, int typeIdx)
            throws CalcErrorValue {
        // The serial is checked first, so an invalid date is reported even when the type is also
        // invalid.
        if (!NumberFormatUtil.isValidSerial(dateSystem, serial)) {
            throw new CalcErrorValue((byte) 5);
        }

		// The return type index, which specifies the type of weekday number:
		// 1 - Sunday (1) through Saturday (7); week starts from Sunday
        // 2 - Monday (1) through Sunday (7); week starts from Monday
		// 3 - Monday (0) through Sunday (6); week starts from Monday

        if((typeIdx > 3) || (typeIdx < 1)) {
			throw new CalcErrorValue((byte) 5);
		}

        // Get the 'day of week' information. 0 is Sunday, 1 is Monday, ... 6 is Saturday.
		// This is integer value.
        int dayOfWeek = NumberFormatUtil.getDayOfWeek(dateSystem, serial);
        // The range check above keeps the row index within 0..2.
        return weekdayTable[typeIdx - 1][dayOfWeek];
    }
}
