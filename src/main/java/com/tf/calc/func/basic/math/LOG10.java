package com.tf.calc.func.basic.math;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;

/**
 * Returns the base 10 logarithm of a number.
 * 
 * 
 */
public class LOG10 extends AbstractFunction {

    /**
     * Default constructor.
     */
    public LOG10() {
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
            return new Double(log10(i.doubleValue()));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    /**
     * Calculates the base 10 logarithm of a given number.
     * 
     * @param x
     *            The number.
     * @return The calculated result.
     */
    public static final synchronized double log10(double x) throws CalcErrorValue {
        // Zero and negatives give error 5 before any log is taken. NaN and infinite inputs are
        // caught by the check after the division.
        if (x <= 0)
            throw new CalcErrorValue((byte) 5);
        // The result is a ratio of natural logs, so exact powers of ten can come out a last bit
        // off, for example 1000.
        double result = Math.log(x) / Math.log(10);

        if (Double.isInfinite(result) || Double.isNaN(result)) {
            throw new CalcErrorValue((byte) 5);
        }
        return result;
    }

}
