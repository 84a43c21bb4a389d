package com.tf.calc.func.basic.financial;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.formula.FormulaUtils;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;

/**
 * Returns the number of periods for an investment based on periodic,
 * constant payments and a constant interest rate.
 */
public class NPER extends AbstractFunction {

    public NPER() {
        defaultParamType = 1;
        setFunctionId((byte) 79);
        setTableIndex((byte) 1);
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
     * Returns the number of periods for an investment based on periodic,
     * constant payments and a constant interest rate.
     * 
     * @param params
     *            the specified parameters.
     * @return the number of periods for an investment based on periodic,
     *         constant payments and a constant interest rate.
     */
    protected final Object compute(CalcDocument doc, Object[] params, int sheet, int row, int col) {
        try {
            double rate = ((Number) params[0]).doubleValue();
            // A FormulaUtils object in the payment slot counts as a zero payment and so reaches
            // the checks below.
            double payment = params[1] instanceof FormulaUtils ? 0.0
                    : ((Number) params[1]).doubleValue();
            double pv = ((Number) params[2]).doubleValue();
            double fv = 0;
            int type = 0;

            // Both zero-payment checks run before fv and type are read. A zero payment gives code
            // 5 with a nonzero rate and a zero present value, and code 1 when the rate is also zero.
            if (rate != 0 && payment == 0 && pv == 0) {
                throw new CalcErrorValue((byte) 5);
            }

            if (rate == 0 && payment == 0) {
                throw new CalcErrorValue((byte) 1);
            }

            if (params.length >= 4) {
                fv = ((Number) params[3]).doubleValue();
            }

            if (params.length == 5) {
                type = roundToInt((Number) params[4]);
            }
            return new Double(solvePeriods(rate, payment, pv, fv, type));
        } catch (CalcErrorValue ex) {
            return new ErrorValue(ex.getErrorCode());
        }
    }

    /**
     * Solve the number of periods for an investment based on periodic,
     * constant payments and a constant interest rate.
     * 
     * @param rate
     *            the interest rate per period.
     * @param pmt
     *            the payment made in each period during the life of the
     *            annuity. Normally, payment includes principal and interest
     *            but no other fees or taxes.If this argument is omitted, you
     *            must include the fv argument.
     * @param pv
     *            the present value, or the lump-sum amount that a series of
     *            future payments is worth right now.
     * @param fv
     *            the if you omit the fv argument, it is assumed to be 0
     *            (the future value of a loan, for example, is 0)
     * @param type
     *            the if you omit the type argument, it is assumed to be 0.
     * @return the number of periods for an investment
     * @throws CalcErrorValue
     *                if the number of periods cannot be computed.
     */
    public double solvePeriods(double rate, double pmt, double pv, double fv, int type)
            throws CalcErrorValue {
        double tmp = 0;

        if (rate == 0) {
            // With a zero rate the periods are linear. For example, pv 1000, pmt -100 and fv 0
            // give 10.
            return (((-1) * (fv + pv)) / pmt);
        }

        // Any nonzero type counts as payment at the start of the period.
        if (type != 0) {
            type = 1;
        }

        // numerator = PMT * (1 + R * TYPE) - FV * R
        // denominator = PV * R + PMT(1 + R * TYPE)
        tmp = (pmt * (1 + rate * type) - fv * rate)
                / (pv * rate + pmt * (1 + rate * type));

        // The logarithm needs a positive argument, so a zero or negative ratio gives code 5.
        if (tmp <= 0) {
            throw new CalcErrorValue((byte) 5);
        }

        // For example, rate 0.01, pmt -100, pv 1000, fv 0 and type 0 give the ratio -100 / -90,
        // about 1.1111, and ln(1.1111) / ln(1.01) is about 10.59.
        tmp = Math.log(tmp) / Math.log(1 + rate);
        return tmp;
    }
}
