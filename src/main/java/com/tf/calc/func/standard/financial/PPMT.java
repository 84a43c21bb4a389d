/*
 * Implements a principal-per-period function. compute reads rate, period, number of periods and
 * present value, with future value and type defaulting to 0. principalPayment returns the full
 * payment from PMT.payment minus the interest part from IPMT.interestPayment. The constructor
 * picks the subtype code from the LocaleSymbols locale code in the same way as IPMT.
 */
package com.tf.calc.func.standard.financial;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractSubtypedFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.basic.financial.PMT;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.format.LocaleSymbols;

public class PPMT extends AbstractSubtypedFunction {

    public PPMT() {
        defaultParamType = 1;
        char country = new LocaleSymbols().getLocaleCode();

        setFunctionId((byte) 29);
        setTableIndex((byte) 0x01);
        if (country == '2') {
            setSubTypeCode((byte) 8);
        } else {
            setSubTypeCode((byte) 6);
        }
    }

    public int[] getParamClasses() {
        return new int[]{1, 1, 1, 1, 1, 1};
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
            double rate = ((Number) args[0]).doubleValue();
            double per = ((Number) args[1]).doubleValue();
            double nper = ((Number) args[2]).doubleValue();
            double pv = ((Number) args[3]).doubleValue();
            double fv = 0.0;
            if (args.length >= 5) {
                fv = ((Number) args[4]).doubleValue();
            }
            int type = 0;
            if (args.length >= 6) {
                type = roundToInt((Number) args[5]);
            }
            return new Double(principalPayment(rate, per, nper, pv, fv, type));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    public static final double principalPayment(double rate, double period, double nper,
                                                double pv, double fv, int type) throws CalcErrorValue {

        // These checks reject every input that IPMT.interestPayment would reject, because period
        // >= 1 and period <= nper together imply nper >= 1. Failures throw the inherited
        // ERROR_VALUE_FOURTH.
        if (nper < 0 || nper > 85528 || period > nper || period < 1) {
            throw ERROR_VALUE_FOURTH;
        }

        if (type != 0) {
            type = 1;
        }

        // With type 1 and period 1 the interest part is 0, so the result equals the whole payment.
        return PMT.payment(rate, nper, pv, fv, type) -
                IPMT.interestPayment(rate, period, nper, pv, fv, type);
    }
}
