package com.tf.calc.func.basic.financial;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractSubtypedFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.format.LocaleSymbols;

/**
 * Returns the present value of investment in effect today.
 */
public class PV extends AbstractSubtypedFunction {

    public PV() {
        defaultParamType = 1;
        LocaleSymbols localeSymbols = new LocaleSymbols();
        char separator = localeSymbols.getSeparator();
        setFunctionId((byte) 28);
        setTableIndex((byte) 1);
        // The sub-type code depends on the locale's list separator character: 8 when it matches,
        // otherwise 6.
        if (separator == '\u0032') {
            setSubTypeCode((byte) 8);
        } else {
            setSubTypeCode((byte) 6);
        }
    }

    public int[] getParamClasses() {
        return new int[] {
				1, 1, 1,
				1, 1
        };
    }

    public int getArity() {
        return 1;
    }

    public boolean isVolatile() {
        return true;
    }

    /**
     * Return the present value of an investment 
     * 
     * @return The present value of an investment 
     */
    protected final Object compute(CalcDocument doc, Object[] params, int sheet, int row, int col) {
        // declare the rate, nper, pmt, fv, and type of investment
        double rate = ((Number) params[0]).doubleValue();
        double nper = ((Number) params[1]).doubleValue();
        double pmt = ((Number) params[2]).doubleValue();
        double fv = 0;
        int type = 0;
        // set values to fv and type after checking the size of parameters
        if (params.length >= 4) {
            // The future value and type are optional and default to 0.
            fv = ((Number) params[3]).doubleValue();
        }
        if (params.length == 5) {
            type = roundToInt((Number) params[4]);
        }
        try {
            return new Double(presentValue(rate, nper, pmt, fv, type));
        } catch (CalcErrorValue ex) {
            return new ErrorValue(ex.getErrorCode());
        }
    }

    /**
     * Return the present value of an annuity.
     * 
     * @param rate 
     *           the mid-interval rate to keep constant for the life of the annuity
     * @param nper 
     *           the total number of payment intervals for the annuity
     * @param pmt 
     *           the constant payment per interval for the life of the annuity
     * @param fv 
     *           the balance at the end of the annuity in addition to the final pmt. 
     *           If not specified, fv = 0
     * @param type 
     *           annuity type- 0 = payments at the end of interval (default), 
     *           1 = payments at the beginning of the interval
     * @return the present value of an annuity
     * @throws CalcErrorValue if rate is less than or equal to -1, or nper is less than 0.
     *                        or the result is double infinite  or a NaN.
     */
    public static double presentValue(double rate, double nper, double pmt, double fv, int type)
            throws CalcErrorValue {
        // A rate of -1 or below makes 1 + rate non-positive, so it is rejected together with a
        // negative nper.
        if (rate <= -1 || nper < 0) {
            throw new CalcErrorValue((byte) 5);
        }
        double result;
        if (rate == 0) {
            // A zero rate uses the linear form, avoiding division by zero. Type has no effect
            // here.
            result = (-1) * (fv + pmt * nper);
        }
        else {
            // Any type other than 0 or 1 counts as 1, but only on this nonzero-rate path.
            if (type != 0 && type != 1) {
                type = 1;
            }
            double temp = (Math.pow((1 + rate), nper));
            // For example, rate 0.01, nper 12, pmt -100, fv 0 and type 0 give temp about 1.126825
            // and a result of about 1125.51.
            result = ((-pmt * (1 + rate * type) * ((temp - 1) / rate) - fv) / temp);
        }
        if (Double.isInfinite(result) || Double.isNaN(result)) {
            throw new CalcErrorValue((byte) 5);
        }
        return result;
    }
}
