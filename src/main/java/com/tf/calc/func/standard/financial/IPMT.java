/*
 * Implements an interest-per-period function. compute reads rate, period, number of periods and
 * present value, with future value and payment type defaulting to 0 when fewer than five or six
 * arguments are given. interestPayment derives the interest part from PMT.payment and
 * FV.futureValue. The constructor picks the subtype code from the locale code returned by
 * LocaleSymbols.
 */
package com.tf.calc.func.standard.financial;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractSubtypedFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.basic.financial.FV;
import com.tf.calc.func.basic.financial.PMT;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.format.LocaleSymbols;

public class IPMT extends AbstractSubtypedFunction {

    public IPMT() {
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
            double fv = 0;
            if (args.length >= 5) {
                fv = ((Number) args[4]).doubleValue();
            }
            int type = 0;
            if (args.length >= 6) {
                type = roundToInt((Number) args[5]);
            }
            return new Double(interestPayment(rate, per, nper, pv, fv, type));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    public static double interestPayment(double rate, double per, double nper, double pv, double fv,
                                         int type) throws CalcErrorValue {
        // Requires a positive nper and 1 <= per <= nper, otherwise error code 5.
        if (per < 1 || nper <= 0 || per > nper) {
            throw new CalcErrorValue((byte) 5);
        }
        // With type 1 the first period returns 0. This test treats any non-zero type as 1, so
        // every non-zero type returns early.
        if (type != 0 && (per < 2)) {
            return 0.0;
        }
        if (type != 0) {
            type = 1;
        }
        // The payment from PMT.payment is passed to FV.futureValue over per - 1 periods, and that
        // value times rate is the result. For type 1 the value is first divided by 1 + rate, so
        // with rate 0.1 it is divided by 1.1 and then multiplied by 0.1.
        double ipmt = FV.futureValue(rate, per - 1, PMT.payment(rate, nper, pv, fv, type), pv, type);
        if (type == 1) {
            ipmt /= rate + 1;
        }
        return ipmt * rate;
    }
}
