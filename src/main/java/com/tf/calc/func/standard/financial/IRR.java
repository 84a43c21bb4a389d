/*
 * Implements an internal-rate-of-return function. compute takes the cash-flow array and an
 * optional guess, which defaults to 0.1, and irr searches for the rate at which
 * NPV.netPresentValue of the flows is zero. IRR also serves as the LinearFunction that Bisect
 * evaluates, holding the flows in the cashFlows field.
 */
package com.tf.calc.func.standard.financial;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractSubtypedFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;

public class IRR extends AbstractSubtypedFunction implements LinearFunction {

    /**
     * Read by evaluate. Only the instances built inside irr set it.
     */
    double[] cashFlows = null;

    public IRR() {
        defaultParamType = 1;
        setFunctionId((byte) 70);
        setSubTypeCode((byte) 9);
        setTableIndex((byte) 0x1B);
    }

    public Object getDefaultValue(int paramNo) {
        if (paramNo == 0) {
            return ERROR_VALUE_SECOND;
        }
        return defaultValue;
    }

    public int[] getParamClasses() {
        return new int[]{3, 1};
    }

    public int getArity() {
        return 1;
    }

    public boolean isVolatile() {
        return true;
    }

    protected final Object compute(CalcDocument doc,
                                   Object[] args, int sheetIndex, int cellRow, int cellColumn) {
        // This local shadows the field, which irr fills on a separate instance instead.
        double[] cashFlows = (double[]) args[0];
        double guess = 0.1;
        if (args.length == 2) {
            guess = ((Number) args[1]).doubleValue();
        }

        try {
            return new Double(irr(cashFlows, guess));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    public void setCashFlows(double[] flows) {
        cashFlows = flows;
    }

    public double evaluate(double x) {
        return NPV.netPresentValue(x, cashFlows);
    }

    public static double irr(double[] cashFlows, double guess) throws CalcErrorValue {
        // An empty flow array or a guess below -1 gives error code 2.
        if (cashFlows.length == 0) {
            throw new CalcErrorValue((byte) 2);
        }
        if (guess < -1.0) {
            throw new CalcErrorValue((byte) 2);
        }

        // A fresh instance holds the flows, so the instance running compute is left unchanged.
        // setValue runs before the bounds are narrowed, so a guess above 1 is stored as is and the
        // outward search starts there.
        IRR irrFunc = new IRR();
        irrFunc.setCashFlows(cashFlows);
        Bisect rootFinder = new Bisect(irrFunc);
        rootFinder.setValue(guess);
        rootFinder.setLowerBound(-1.0);
        rootFinder.setUpperBound(1.0);
        rootFinder.setTolerance(0.00001);
        // Failure to bracket a root, or no convergence within 100 passes, maps to error code 5.
        try {
            double[] range = rootFinder.findBracket();
            return rootFinder.solve(range[0], range[1]);
        } catch (Bisect.NonComputableException e) {
            throw new CalcErrorValue((byte) 5);
        }
    }
}
