package com.tf.calc.func.basic.math;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;

/**
 * Returns the square root of a given number.
 * 
 * 
 */
public class SQRT extends AbstractFunction {

    /**
     * Default constructor.
     */
    public SQRT() {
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
            Number number = (Number) argv[0];
            return new Double(squareRoot(number.doubleValue()));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    /**
     * Calculates square root of a given number.
     * 
     * @param x
     *            The number.
     * @return The calculated result.
     */
    public static final synchronized double squareRoot(double x) throws CalcErrorValue {
        // Negatives give error 5. -0.0 passes this check because -0.0 < 0 is false.
        if (x < 0)
            throw new CalcErrorValue((byte) 5);
        double result = Math.sqrt(x);

        // This catches inputs the sign check lets through: NaN stays NaN and an infinite input
        // stays infinite.
        if (Double.isInfinite(result) || Double.isNaN(result)) {
            throw new CalcErrorValue((byte) 5);
        }
        return result;
    }

}
