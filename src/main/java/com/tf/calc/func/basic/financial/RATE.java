package com.tf.calc.func.basic.financial;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractSubtypedFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.standard.financial.Bisect;
import com.tf.calc.func.standard.financial.LinearFunction;
import com.tf.ccformula.ErrorValue;

/**
 * Returns the interest rate per period of an annuity. RATE is calculated by
 * iteration and can have zero or more solutions. The equation solved for R is
 * shown below. <br>
 * 
 * <code>
 * PV * (1 + R)^NPER + PMT * (1 + R * TYPE) * ((1 + R)^NPER - 1) / R + FV = 0
 * </code> <br>
 * 
 * PV = the present value of the annuity FV = the future value of the annuity
 * <br>
 * PMT = the annuity payment per period NPER = the number of periods <br>
 * 
 * TYPE = 0 if the end of period payment, or 1 if the beginning of period
 * payment. R = the periodiuc interest rate calculated.
 */

public class RATE extends AbstractSubtypedFunction implements LinearFunction {
    /**
     * These fields hold the equation parameters that evaluate reads. rate() fills them on a fresh
     * instance for each call.
     */
    private double futureValue;
    private double periods;
    private double payment;
    private double presentValue;
    private int paymentType;

    public RATE() {
        defaultParamType = 1;
        setFunctionId((byte) 0x20);
        setSubTypeCode((byte) 0x9);
        setTableIndex((byte) 1);
    }

    public int[] getParamClasses() {
		return new int[] {
				1, 1, 1,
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
        double nPeriods = ((Number) params[0]).doubleValue();
        double pPayment = ((Number) params[1]).doubleValue();
        double pPresentValue = ((Number) params[2]).doubleValue();
        // fv and type default to 0, and the guess defaults to 0.1.
        double pFutureValue = params.length >= 4 ? ((Number) params[3]).doubleValue() : 0;
        int pType = params.length >= 5 ? roundToInt((Number) params[4]) : 0;
        double pGuess = params.length == 6 ? ((Number) params[5]).doubleValue() : 0.1;

        try {
            return new Double(rate(nPeriods, pPayment, pPresentValue, pFutureValue, pType, pGuess));
        } catch (CalcErrorValue ex) {
            return new ErrorValue(ex.getErrorCode());
        }
    }

    /**
     * Set parameters of the equation to solve for the RATE function
     */
    public void setParams(double pPeriods, double pPayment, double pPresentValue,
            double pFutureValue, int pPayemntType) {
        periods = pPeriods;
        payment = pPayment;
        presentValue = pPresentValue;
        futureValue = pFutureValue;
        paymentType = pPayemntType;
    }

    /**
     * This method evaluates the RATE equation at the given rate. It represents a
     * function in the LinearFunction interface. The Bisect algorithm uses this
     * function to calculate the actual RATE.
     * 
     * @param pRate
     *            the rate per period .
     * @return the value of the equation at the given rate .
     */
    public double evaluate(double pRate) {
        if (pRate == 0) {
            // At a zero rate, ((1 + r)^n - 1) / r tends to n, so the equation is evaluated without
            // the 0/0.
            return payment * periods + presentValue + futureValue;
        }
        double tempRate1 = Math.pow(1 + pRate, periods);

        return presentValue * tempRate1 + payment * (1 + pRate * paymentType)
        * ((tempRate1 - 1) / pRate) + futureValue;
    }

    public static final double rate(double nper, double pmt, double pv, double fv, int type,
            double guess) throws CalcErrorValue {
        double result = 0;
        // Any nonzero type counts as payment at the start of the period, and is stored that way
        // for evaluate.
        if (type != 0) {
            type = 1;
        }

        // A separate instance holds the parameters, so concurrent calls do not share equation
        // state.
        RATE rate = new RATE();

        rate.setParams(nper, pmt, pv, fv, type);

        Bisect bisect = new Bisect(rate);
        // Search interval, initial guess and tolerance of the bisection.
        bisect.setLowerBound(-1.1);
        bisect.setUpperBound(1.0);
        bisect.setValue(guess);
        bisect.setTolerance(0.000001);
        try {
            // A bracket is found first and then solved within it. If either step cannot compute,
            // the result is code 5.
            double[] bounds = bisect.findBracket();
            result = bisect.solve(bounds[0], bounds[1]);
        } catch (Bisect.NonComputableException e) {
            throw new CalcErrorValue((byte) 5);
        }

        return result;
    }
}
