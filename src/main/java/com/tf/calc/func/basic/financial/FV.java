package com.tf.calc.func.basic.financial;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractSubtypedFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.format.LocaleSymbols;

/**
 * Returns the future value of an investment based on periodic, 
 * constant payments and a constant interest rate.
 * 
 * Algorithm:
 *  FV(rate,nper,pmt,[pv],[type]) = 
 *  	if rate == 0:=> -(pv + pmt * nper)
 *  	else		 => -(pv * (1 + rate) ^ nper + pmt * (1 + rate * type) * (((1 + rate) ^ nper - 1) /rate)) 
 */
public class FV extends AbstractSubtypedFunction {

    public FV() {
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

    protected final Object compute(CalcDocument doc, Object[] params, int sheet, int row, int col) {
        double rate = ((Number) params[0]).doubleValue();
        double period = ((Number) params[1]).doubleValue();
        double periodicPayment = ((Number) params[2]).doubleValue();
        double principal = 0;
        double type = 0;

        // The present value and type are optional and default to 0.
        if (params.length >= 4) {
            principal = ((Number) params[3]).doubleValue();
        }

        if (params.length == 5) {
            type = ((Number) params[4]).doubleValue();
        }

        try {
            return new Double(futureValue(rate, period, periodicPayment, principal, type));
        } catch (CalcErrorValue ex) {
            return new ErrorValue(ex.getErrorCode());
        }
    }

    /**
     * Calculates future value of an investment.
     * 
     * @param rate
     *            the rate per period
     * @param nper
     *            the number of period
     * @param payment
     *            the payment in each period
     * @param principal
     *            the present value
     * @param type
     *            the type, which indicates whether a payment is due at the
     *            beginning (type = 1 or any nonzero number) or end (type=0 or
     *            omitted) of each period
     * @return the future value
     * @throws CalcErrorValue
     */
    public final static double futureValue(double rate, double nper, double payment,
            double principal, double type) throws CalcErrorValue {
        double fv;

        // Any nonzero type counts as payment at the start of the period.
        if (type != 0) {
            type = 1;
        }

        // A zero rate uses the linear form, avoiding division by zero in the annuity term. For
        // example, pmt -100 over 10 periods gives 1000.
        if (rate == 0) {
            fv = (-1) * (principal + payment * nper);
        }
        else{
		//fv = -(pv(1+rate)^nper+pmt(1+rate*type)[((1+rate)^nper-1)/rate]) //when rate is not zero 
			fv = (-1)
					* (principal * Math.pow(1 + rate, nper) + payment * (1 + rate * type)
							* ((Math.pow(1 + rate, nper) - 1) / rate));
        }

        // Overflow or an undefined power, such as a negative base with a fractional nper, is
        // reported as code 5.
        if (Double.isInfinite(fv) || Double.isNaN(fv)) {
            throw new CalcErrorValue((byte) 5);
        }
        return fv;
    }
}
