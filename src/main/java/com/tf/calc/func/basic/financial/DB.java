package com.tf.calc.func.basic.financial;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractSubtypedFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.format.LocaleSymbols;

/**
 * Returns the depreciation of an asset for a specified period using the
 * fixed-declining balance method. This form of depreciation is used if you want
 * to get a higher depreciation value at the beginning of the depreciation (as
 * opposed to linear depreciation). The depreciation is reduced step-by-step
 * with years of depreciation. period must use the same units as life. <br>
 * where: <br>
 * C = cost<br>
 * S = salvage<br>
 * F = life<br>
 * R = 1 - ((S / C) ^ (1 / F)) and is rounded to three decimal places. <br>
 */
public class DB extends AbstractSubtypedFunction {

    public DB() {
        defaultParamType = 1;
        LocaleSymbols localeSymbols = new LocaleSymbols();
        char separator = localeSymbols.getSeparator();
        setFunctionId((byte) 0x1B);
        setTableIndex((byte) 1);
        // The sub-type code depends on the locale's list separator character: 8 when it matches,
        // otherwise 6.
        if (separator == '\u0032') {
            setSubTypeCode((byte) 0x08);
        } else {
            setSubTypeCode((byte) 0x06);
        }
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
        try {
            double cost = ((Number) params[0]).doubleValue();
            double salvage = ((Number) params[1]).doubleValue();
            double life = ((Number) params[2]).doubleValue();
            double period = ((Number) params[3]).doubleValue();
            // Without a fifth argument the first year counts as a full 12 months.
            double months = 12;

            if (params.length == 5) {
                // get months.
                months = ((Number) params[4]).doubleValue();
            }
            return new Double(declineBalance(cost, salvage, life, period, months));
        } catch (CalcErrorValue ex) {
            return new ErrorValue(ex.getErrorCode());
        }
    }

    /**
     * Calculates the decline balance depreciation value of the asset.
     * 
     * @param cost
     *            the cost of the asset.
     * @param salvage
     *            the salvage value
     * @param life
     *            the lifetime of the asset.
     * @param period
     *            the period.
     * @param months
     *            the months. (for the first period) Ranges from 1 to 12;
     * @return the decline balance depreciation value of the asset.
     * @throws CalcErrorValue if an argument is out of range.
     */
    public static double declineBalance(double cost, double salvage, double life, double period,
            double months) throws CalcErrorValue
    {
		// Validate the arguments.
        if ((cost < 0 || salvage < 0 || life < 1 || period <= 0
				|| (period > life && months == 12)
				|| (months < 12 && period > life + 1) || months < 1) || months > 12)
        {
            // The rules are: cost and salvage at least 0; life at least 1; period above 0; period
            // no more than life for a full first year, or life + 1 for a partial one; months
            // within 1..12.
            throw new CalcErrorValue((byte) 5);
        }
		// A zero cost returns early, before salvage / cost would divide by zero.
		if (cost == 0)
		{
            return 0;
        }

        boolean negativeRate = false;
        // The rate is negative when salvage exceeds cost. For example, cost 1000000, salvage
        // 100000 and life 6 give 1 - 0.1^(1/6), about 0.3187, which rounds to 0.319.
        double rate = 1 - Math.pow(salvage / cost, (double) 1 / life);
        if (rate < 0) {
            negativeRate = true;
            // We have to get absolute value here before rounding it to three
            // decimal points.
            rate = Math.abs(rate);
        }

        // Round the rate to three decimal places (4 -> 0, 5 -> 1).
        rate = Math.floor(rate * 1000 + 0.5) / 1000;
        // Set the sign of the rate
        if (negativeRate) {
            rate = -rate;
        }

        // The first period is prorated by months / 12. With the numbers above and months 7, it is
        // 1000000 * 0.319 * 7 / 12, about 186083.33.
        double prevDep = cost * rate * months / 12;
        double currDep = prevDep;
        // prevDep accumulates the total depreciation, and each pass applies the rate to the value
        // still left. A fractional period such as 2.5 runs the same passes as 3.
        for (int i = 1; i < period; i++) {
            // When the period is the extra one after life (months < 12),
            // only the months not covered by the first period are depreciated.
            if (((i + 1) == period) && (period == life + 1) && months < 12) {
                currDep = (cost - prevDep) * rate * ((12 - months) / 12);
            } else {
                currDep = (cost - prevDep) * rate;
            }
            prevDep += currDep;
        }

        // Only the depreciation of the requested period is returned, not the running total.
        return currDep;
    }
}
