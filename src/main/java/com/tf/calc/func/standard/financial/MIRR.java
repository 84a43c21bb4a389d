/*
 * Implements a modified internal rate of return. compute takes the value array, a rate applied to
 * negative flows and a rate applied to the rest. modifiedIrr splits the flows by sign, discounts
 * the negative ones and compounds the others using NPV.netPresentValue. It then takes the (n -
 * 1)th root of their ratio, where n is the number of values.
 */
package com.tf.calc.func.standard.financial;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractSubtypedFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;

import java.util.Vector;

public class MIRR extends AbstractSubtypedFunction {

    public MIRR() {
        defaultParamType = 1;
        setFunctionId((byte) 71);
        setSubTypeCode((byte) 9);
        setTableIndex((byte) 0x1B);
    }

    public Object getDefaultValue(int paramNo) {
        if (paramNo == 0) {
            return ERROR_VALUE_SECOND;
        }
        return ZERO_DOUBLE;
    }

    public int[] getParamClasses() {
        return new int[]{3, 1, 1};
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
            double[] values = (double[]) args[0];
            double ratePay = ((Number) args[1]).doubleValue();
            double rateRecv = ((Number) args[2]).doubleValue();

            return new Double(modifiedIrr(values, ratePay, rateRecv));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    public static double modifiedIrr(double[] values, double ratePay, double rateRecv)
            throws CalcErrorValue {
        if (values.length == 0) {
            throw new CalcErrorValue((byte) 2);
        }
        Vector pays = new Vector(5);
        Vector recvs = new Vector(5);

        for (int i = 0; i < values.length; i++) {
            // Zero counts as a receipt. Each group keeps its order but loses the flows' original
            // positions, so the discounting below indexes each flow by its place within its group.
            if (values[i] < 0) {
                pays.addElement(new Double(values[i]));
            } else {
                recvs.addElement(new Double(values[i]));
            }
        }

        // Both groups must be non-empty, otherwise error code 1.
        if (pays.size() <= 0 || recvs.size() <= 0) {
            throw new CalcErrorValue((byte) 1);
        }

        double paysResult[] = new double[pays.size()];
        for (int i = 0; i < paysResult.length; i++) {
            paysResult[i] = ((Double) pays.elementAt(i)).doubleValue();
        }
        double recvsResult[] = new double[recvs.size()];
        for (int i = 0; i < recvsResult.length; i++) {
            recvsResult[i] = ((Double) recvs.elementAt(i)).doubleValue();
        }

        // Multiplying by 1 + ratePay cancels one period, so the payment at group index k ends up
        // divided by (1 + ratePay)^k. Likewise, the receipt at index k of m ends up multiplied by
        // (1 + rateRecv)^(m - 1 - k).
        double paysFactor = NPV.netPresentValue(ratePay, paysResult) * (1 + ratePay);
        double recvsFactor = NPV.netPresentValue(rateRecv, recvsResult) * Math.pow((1 + rateRecv), recvsResult.length);

        // With values {-100, 60, 60} and both rates 0, paysFactor is -100 and recvsFactor is 120,
        // so the result is sqrt(1.2) - 1, about 0.0954.
        double result =
                (Math.pow((-recvsFactor / paysFactor), 1 / (((double) values.length) - 1))) - 1;

        if (Double.isInfinite(result) || Double.isNaN(result)) {
            throw new CalcErrorValue((byte) 5);
        }

        return result;
    }
}
