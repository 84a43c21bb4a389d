/*
 * Implements the VALUE function, which turns a string argument into a Double. compute reads the
 * document's 1904 date-system option and passes it with the text to parseValue. Any CalcErrorValue
 * becomes an ErrorValue with the same code.
 */
package com.tf.calc.func.standard.text;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.ccutil.NumberParser;
import com.tf.xcom.format.FormattedValueParser;

/**
 * VALUE 함수 구현 클랙스
 */
public class VALUE extends com.tf.calc.func.AbstractFunction {

    public VALUE() {

        super();

        setFunctionId((byte) 11);
        setTableIndex((byte) 0x13);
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

        try {

            String strValue = (String) args[0];

            boolean bUser1904 = doc.getOptions().isUse1904();

            double dbResult = parseValue(bUser1904, strValue);

            return new Double(dbResult);

            // Handle exception
        } catch (CalcErrorValue e) {

            return new ErrorValue(e.getErrorCode());
        }
    }

    /**
     * 스트링의 벨류를 계산한다.
     *
     * @param util
     * @param strValue
     * @return double 변환된 값, 실패면 CalcErrorValue 를 던진다
     */
    public static final double parseValue(boolean util, String strValue)
            throws CalcErrorValue {

        // a zero length string is error 2
        double dbReturn = 0d;

        try {
            // An empty string is rejected with error code 2 before any parsing is tried.
            if (strValue.length() == 0) {

                throw new CalcErrorValue((byte) 2);
            }

            char chrString[] = strValue.toCharArray();

            // Plain numbers are tried first with NumberParser; when it throws
            // NumberFormatException, the formatted-value parser gets the text and the date-system
            // flag, and only when both fail is error 2 thrown.
            NumberParser strToNum = new NumberParser();
            strToNum.parse(chrString);
            dbReturn = strToNum.getValue();

        } catch (NumberFormatException e1) {

            try {
                dbReturn = FormattedValueParser.parse(strValue, util);
            } catch (NumberFormatException e2) {
                throw new CalcErrorValue((byte) 2);
            }
        }

        return dbReturn;
    }
}
