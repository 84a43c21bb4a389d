package com.tf.calc.func.basic.math;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;

/**
 * Calculates the absolute value of a number; the absolute value of a number is the number without its sign.
 * 
 * 
 */
public class ABS extends AbstractFunction {

    /**
     * Default constructor.
     */
    public ABS() {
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
        // A non-Number argument throws ClassCastException, which is not caught here. A NaN
        // argument stays NaN.
        double d = ((Number) argv[0]).doubleValue();
        return new Double(Math.abs(d));
    }
}
