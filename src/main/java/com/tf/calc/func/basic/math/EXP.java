package com.tf.calc.func.basic.math;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;

/**
 * Calculates e raised to the power of a given number.
 * 
 * 
 */
public class EXP extends AbstractFunction {

    /**
     * Default constructor.
     */
    public EXP() {
        setFunctionId((byte) 0);
        setTableIndex((byte) 1);
    }

    /**
     * {@inheritDoc}
     */
    public int[] getParamClasses() {
        return new int[] { /* Value */1 };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getArity() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isVolatile() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    protected final Object compute(CalcDocument doc, Object[] argv, int sheet, int row, int col) {
        try {
            Number i = (Number) argv[0];
            return new Double(computeExp(i.doubleValue()));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    /**
     * Calculates e raised to the power of a given number.
     * 
     * @param iValue
     *            The number.
     * @return The calculated result.
     */
    public static synchronized double computeExp(double iValue) throws CalcErrorValue {
        // Math.exp overflows to infinity for inputs above about 709.78, and NaN input gives NaN;
        // both become error 5. Large negative inputs underflow to 0 and are returned.
        double result = Math.exp(iValue);

        if (Double.isInfinite(result) || Double.isNaN(result)) {
            throw new CalcErrorValue((byte) 5);
        }
        return result;
    }

}
