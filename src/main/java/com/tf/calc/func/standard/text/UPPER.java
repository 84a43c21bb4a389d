/*
 * Implements the UPPER function by casting its single argument to String and converting it with
 * String.toUpperCase, which follows the default locale's case rules.
 */
package com.tf.calc.func.standard.text;

import com.tf.calc.doc.CalcDocument;

/**
 * UPPER 함수 구현 클래스
 */
public class UPPER extends com.tf.calc.func.AbstractFunction {

    public UPPER() {

        super();

        setFunctionId((byte) 11);
        setTableIndex((byte) 0x0C);
    }

    public int[] getParamClasses() {

        return new int[] {
            1
        };
    }

    public int getArity() {

        return 1;
    }

    public boolean isVolatile() {

        return true;
    }

    protected final Object compute(CalcDocument doc, Object args[], int sheetIndex, int currRow, int currCol) {

        // 0. Get string argument
        String strCurr = (String) args[0];
        // Assumes the argument has already been converted to a String before compute runs.
        return toUpper(strCurr);
    }

    /**
     * 스트링을 대문자화한다.
     *
     * @param strCurr
     * @return String
     */
    public static final synchronized String toUpper(String strCurr) {
        // string to uppercase
        return strCurr.toUpperCase();
    }
}
