/*
 * Hyperbolic tangent computed from e^(2x) as (e^(2x) - 1) / (e^(2x) + 1). compute passes the
 * single numeric parameter to the private tanh. tanh raises no error code itself, so it only ever
 * returns a number.
 */
package com.tf.calc.func.standard.math;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.AbstractFunction;
import com.tf.ccformula.ErrorValue;

public class TANH extends AbstractFunction {

    public int[] getParamClasses() {
        return new int[] { 1 };
    }

    public int getArity() {
        return 1;
    }

    public boolean isVolatile() {
        return true;
    }

    public TANH() {
        super();
        super.setFunctionId((byte)0);
        super.setTableIndex((byte)1);
    }

    protected final Object compute(CalcDocument cDoc, Object[] paramQueue,
                                   int sheetIndex, int row, int col) {
        try {
            Number target = (Number)paramQueue[0];
            return new Double(tanh(target.doubleValue()));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    private double tanh(double target) throws CalcErrorValue
    {
        double exp2x = Math.exp(target + target);
        // for large arguments the limit of tanh is 1
        if (Double.isInfinite(exp2x)) {
            return 1.0;
        }
        // For a large negative target, exp2x underflows to 0 and the quotient becomes (0 - 1) / (0
        // + 1) = -1. That side therefore needs no separate limit.
        return (exp2x - 1.0) / (exp2x + 1.0);
    }
}
