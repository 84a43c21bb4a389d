/*
 * Implements a function that builds a time serial from hours, minutes and seconds. compute rounds
 * each of the three numeric arguments to an int through roundToInt and passes them to timeSerial.
 * timeSerial range-checks them and delegates to NumberFormatUtil.toTimeSerial. A CalcErrorValue
 * from rounding or from the check comes back as an ErrorValue with the same code.
 */
package com.tf.calc.func.standard.date;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractSubtypedFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.format.NumberFormatUtil;

public class TIME extends AbstractSubtypedFunction {

    public TIME() {
        defaultParamType = 1;
        setFunctionId((byte) 10);
        setSubTypeCode((byte) 0x13);
        setTableIndex((byte) 1);
    }

    public int[] getParamClasses() {
        return new int[]{1, 1, 1};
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
            int hours = roundToInt((Number) args[0]);
            int minutes = roundToInt((Number) args[1]);
            int seconds = roundToInt((Number) args[2]);
            return new Double(timeSerial(hours, minutes, seconds));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    public static final double timeSerial(int hours, int minutes, int seconds) throws CalcErrorValue {
        try {
            // Each part is checked on its own against 0..32767, so 25 hours or 90 minutes pass
            // here. A negative or larger part, or any exception from toTimeSerial, falls through
            // to error code 5.
            if (hours >= 0 && hours <= 32767 && minutes >= 0 &&
                minutes <= 32767 && seconds >= 0 && seconds <= 32767) {
                return NumberFormatUtil.toTimeSerial(hours, minutes, seconds);
            }
        } catch (Exception e) {
        }
        throw new CalcErrorValue((byte) 5);
    }
}
