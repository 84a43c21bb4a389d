/*
 * Implements a second-of-minute function. compute treats the numeric argument as a date serial,
 * reads the document's 1904 date-system flag and wraps the result of secondFromSerial in a Double.
 * secondFromSerial validates the serial, converts it to a Calendar through NumberFormatUtil and
 * reads the seconds field, so results run from 0 to 59.
 */
package com.tf.calc.func.standard.date;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.format.FormatException;
import com.tf.xcom.format.NumberFormatUtil;

import java.util.Calendar;

public class SECOND extends AbstractFunction {

    public SECOND() {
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
            return new Double(secondFromSerial(date1904, serial));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    public static final synchronized double secondFromSerial(boolean date1904, double value) throws CalcErrorValue {
        try {
            // A serial that NumberFormatUtil rejects yields error code 5, and a FormatException
            // during the conversion yields code 2. The int field is widened to double on return.
            if (!NumberFormatUtil.isValidDate(date1904, value)) {
                throw new CalcErrorValue((byte) 5);
            }
            Calendar calendar = NumberFormatUtil.toCalendar(date1904, value);
            
            return calendar.get(Calendar.SECOND);
        } catch (FormatException e) {
            throw new CalcErrorValue((byte) 2);
        }
    }
}
