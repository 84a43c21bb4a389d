package com.tf.calc.func.basic.financial;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractSubtypedFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.standard.financial.Util;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.format.LocaleSymbols;

/**
 * Returns the periodic payment for an annuity based on constant payments and
 * a constant interest rate.<br>
 */
public class PMT extends AbstractSubtypedFunction {

    public PMT() {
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
     * Calculates the result of payment depends on specific parameters for PMT.
     * 
     * @param params
     *            a series of parameters for deciding the result of payment
     *            for PMT. All of the parameters must be positive number. but
     *            this method do not make sure the parameters are all valid.
     * @return the result of payment for PMT
     */
    protected final Object compute(CalcDocument doc, Object[] params, int sheet, int row, int col) {
        try {
            double rate = ((Number) params[0]).doubleValue();
            double nper = ((Number) params[1]).doubleValue();
            // A zero number of periods is reported as a division by zero.
			if(nper == 0)
			{
                // This returns directly, before pv, fv and type are read.
                return new ErrorValue((byte) 1);
			}
            double pv = ((Number) params[2]).doubleValue();
            double fv = 0;
            // The future value and type are optional and default to 0.
            int type = 0;

            if (params.length >= 4) {
                fv = ((Number) params[3]).doubleValue();
            }

            if (params.length == 5) {
                type = roundToInt((Number) params[4]);
            }

            return new Double(payment(rate, nper, pv, fv, type));
        } catch (CalcErrorValue ex) {
            // Formats the CalcErrorValue thrown.
            return new ErrorValue(ex.getErrorCode());
        }
    }

    /**
     * Calculates the result of payment depends on specific parameters for PMT.
     * 
     * @param rate
     *            the interest rate per period.
     * @param nper
     *            the total number of payments in the annuity.
     * @param pv
     *            the present value, or the lump-sum amount that a series of
     *            future payments is worth right now.
     * @param fv
     *            the future value, or a cash balance you want to attain after
     *            the last payment is made. If fv is omitted, it is assumed
     *            it to be 0 (the future value of a loan, for example, is 0).
     * @param type
     *            the number 0 or 1 and indicates when payments are due.If
     *            type is omitted, it is assumed to be 0.
     * @return the calculation result of payment depends on the parameters of
     *         the specific annuity.
     * @throws CalcErrorValue
     *                if the payment cannot be computed.
     */
    public static double payment(double rate, double nper, double pv, double fv, int type)
            throws CalcErrorValue {
        double res;

        // PMT(rate,nper,pv,fv,type) = (-1*pv*(1+rate)^nper-fv) /
		//(1+rate*type)*(((1+rate)^nper-1)/rate))
        if (type != 0) {
            // Any nonzero type counts as payment at the start of the period.
            type = 1;
        }

        double compound = Util.compoundFactor(rate, nper);
        double annuity = Util.annuityFactor(rate, nper);

        // A zero annuity factor gives code 1 before the division, matching the zero-nper case in
        // compute.
        if (annuity == 0) {
            throw new CalcErrorValue((byte) 1);
        }
        // For example, compound 1.126825 and annuity 12.6825 (rate 0.01, nper 12) with pv 1000, fv
        // 0 and type 0 give about -88.85.
        res = ((-1 * pv * compound) - fv) / ((1 + rate * type) * annuity);
        // An infinite or undefined result is reported as code 5.
        if (Double.isInfinite(res) || Double.isNaN(res)) {
            throw new CalcErrorValue((byte) 5);
        }
        return res;
    }
}
