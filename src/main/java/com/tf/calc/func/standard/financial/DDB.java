package com.tf.calc.func.standard.financial;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractSubtypedFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.format.LocaleSymbols;

public class DDB extends AbstractSubtypedFunction {

    public DDB() {
        defaultParamType = 1;
        // The subtype code depends on the locale code: '2' selects 8, anything else selects 6.
        char country = new LocaleSymbols().getLocaleCode();

        setFunctionId((byte) 27);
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
        double cost = ((Number) args[0]).doubleValue();
        double salvage = ((Number) args[1]).doubleValue();
        double life = ((Number) args[2]).doubleValue();
        double period = ((Number) args[3]).doubleValue();
        // Without a fifth argument the factor is 2.
        double factor = 2.0;
        if (args.length == 5) {
            factor = ((Number) args[4]).doubleValue();
        }
        // A zero factor is rejected here with error 5, because ddb itself only rejects a negative
        // factor.
        if (factor == 0.0) {
            return new ErrorValue((byte) 5);
        }
        try {
            return new Double(ddb(cost, salvage, life, period, factor));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    /**
     * Each period depreciates the remaining value at factor/life, capped at cost minus salvage and
     * floored at 0. Example: cost 1000, salvage 100, life 5, factor 2 gives a rate of 0.4. Period
     * 1 is 400 and period 2 is 240.
     */
    public static double ddb(double cost, double salvage, double life, double period, double factor)
            throws CalcErrorValue {
        if (cost < 0 || salvage < 0 || life < 1 || period <= 0 || factor < 0) {
            throw new CalcErrorValue((byte) 5);
        }
        double lastCost = 0;
        double salsum = cost - salvage;
        double priRate = factor / life;
        // The loop covers periods 1 to life-1 and matches with period - 1 == i, so a fractional
        // period never matches. Such a period, or one at or past life, gets the remaining value
        // minus salvage, clamped.
        for (int i = 0; i < life - 1; i++) {
            double ddbDepr = (cost - lastCost) * priRate;

            if (period - 1 == i) {
                return Math.max(0, Math.min(ddbDepr, salsum));
            }
            lastCost += ddbDepr;
        }
        return Math.max(0, Math.min(salsum, cost - lastCost - salvage));
    }
}
