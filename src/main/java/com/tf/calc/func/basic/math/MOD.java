/*
 * Computes the remainder of a division for a formula. compute casts both arguments to Number and
 * calls modulo, and any CalcErrorValue it throws comes back as an ErrorValue with the same code.
 */
package com.tf.calc.func.basic.math;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.standard.math.INT;
import com.tf.ccformula.ErrorValue;

/**
 * Returns the remainder from division.
 * 
 * 
 */
public class MOD extends AbstractFunction {

    public MOD() {
        defaultParamType = 1;
        setFunctionId((byte) 1);
        setTableIndex((byte) 1);
    }

    public int[] getParamClasses() {
        return new int[] { 1, 1 };
    }

    public int getArity() {
        return 1;
    }

    public boolean isVolatile() {
        return true;
    }

    protected final Object compute(CalcDocument doc, Object[] argv, int sheet, int row, int col) {
        try {
            Number number = (Number) argv[0];
            Number divisor = (Number) argv[1];
            return new Double(this.modulo(number.doubleValue(), divisor.doubleValue()));
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    private double modulo(double number, double divisor) throws CalcErrorValue {
        // A zero divisor gives code 1 before any division takes place.
        if (divisor == 0) {
            throw new CalcErrorValue((byte) 1);
        }
        // Math.floor is applied to whatever INT.roundDown returns, so the result is number minus
        // divisor times a whole number.
        double quotient = INT.roundDown(number / divisor);
        return number - (divisor * Math.floor(quotient));
    }

}
