/*
 * Truncates a number toward zero at a given count of decimal digits. compute reads the value as a
 * double and rounds the digit count with the inherited roundToInt. roundDown does the work, and
 * any CalcErrorValue it throws becomes an ErrorValue with the same code.
 */
package com.tf.calc.func.standard.math;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.AbstractFunction;
import com.tf.ccformula.ErrorValue;

public class ROUNDDOWN extends AbstractFunction {


    public int[] getParamClasses() {
        return new int[] { 1, 1 };
    }

    public int getArity() {
        return 1;
    }

    public boolean isVolatile() {
        return true;
    }

    public ROUNDDOWN() {
        super();
        defaultParamType = 1;
        super.setFunctionId((byte)1);
        super.setTableIndex((byte)1);
    }

    protected final Object compute(CalcDocument cDoc, Object[] paramQueue,
                                   int sheetIndex, int row, int col) {
        try {
            double value = ((Number)paramQueue[0]).doubleValue();
            int roundInt = roundToInt((Number)paramQueue[1]);

            return new Double(roundDown(value, roundInt));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    /**
     * Rounds toward zero to the given number of digits, using at most 15.
     */
    public static synchronized double roundDown(double value, int roundInt) throws CalcErrorValue {

        // Digit counts above 15 are clamped, so roundDown(x, 20) behaves like roundDown(x, 15).
        // Negative counts truncate left of the decimal point, for example 1234 at -2 gives 1200.
        if (roundInt > 15)
        {
        	roundInt = 15;
        }

        double result;

        // The floor/ceil pass only tests whether scaling overflows or yields NaN. When its result
        // is finite it is replaced by the BigDecimal result, which cuts the digits of the double's
        // decimal string.
        if (value > 0)
        {
        	result = Math.floor(value * Math.pow(10, roundInt)) * Math.pow(10, -roundInt);
        }
        else
        {
        	result = Math.ceil(value * Math.pow(10, roundInt)) * Math.pow(10, -roundInt);
        }
        if (!Double.isInfinite(result) && !Double.isNaN(result)) {
            // BigDecimal.valueOf is reached only for finite inputs. For example, 3.14159 at 2
            // digits gives 3.14 and -2.567 at 1 gives -2.5.
            result = BigDecimal.valueOf(value).setScale(roundInt, RoundingMode.DOWN).doubleValue();
        }

        // NaN or infinite inputs, and scalings that overflow, give code 5.
        if (Double.isInfinite(result) || Double.isNaN(result)) {
            throw new CalcErrorValue((byte) 5);
        }
        return result;
    }
}
