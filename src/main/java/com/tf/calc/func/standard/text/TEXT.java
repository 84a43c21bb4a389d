/*
 * Implements the TEXT function, which turns a value into a string using a number format pattern.
 * compute resolves the first argument to a value and passes errors through. It then hands the
 * value and pattern to formatText together with the document's 1904 date-system flag.
 */
package com.tf.calc.func.standard.text;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.util.FunctionArgs;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.format.FormatType;

/**
 * TEXT 함수 구현 클래스
 */
public class TEXT extends com.tf.calc.func.AbstractFunction {

    public TEXT() {

        super();

        defaultParamType = 1;
        setFunctionId((byte) 48);
        setTableIndex((byte) 0x14);
    }

    /**
     * The first argument defaults to zero and the format argument to an empty string.
     */
    public Object getDefaultValue(int fidx) {

        if (fidx == 0) {

            return ZERO_DOUBLE;
        }

        return "";
    }

    public int[] getParamClasses() {

        return new int[] {
                1, 1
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
            // get the value of the first argument
            Object objCoerced = FunctionArgs.resolveValue(doc, sheetIndex, currRow, currCol, args[0]);

            // An error in the value is returned before the format is checked, so it wins when both
            // arguments are errors.
            if (objCoerced instanceof ErrorValue) {
                return (ErrorValue) objCoerced;
            }

            if (args[1] instanceof ErrorValue) {
                return (ErrorValue) args[1];
            }

            // The format argument is cast to String, so it must already be text here.
            String formatCode = (String) args[1];

            // Make Text value
            return formatText(doc, sheetIndex, doc.getOptions().isUse1904(), objCoerced, formatCode);

        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getErrorCode());
        }
    }

    /**
     * 값을 주어진 format 으로 문자열화한다.
     */
    public static final Object formatText(CalcDocument doc, int sheetIndex, boolean bUser1904,
    		Object value, String frmt) throws CalcErrorValue {

        try {
            // result string
            char result[] = null;
            // A new FormatType is built on each call, so no pattern state carries over between
            // calls.
            FormatType fmlaFormat = new FormatType();
            fmlaFormat.setPattern(frmt, false);

            if (value instanceof String) {

                try {
                    // String values are tried as numbers first, so "12" is formatted as a number;
                    // only a string that parseNumber rejects is formatted as text.
                    result = fmlaFormat.format(FunctionArgs.parseNumber(bUser1904, (String) value), bUser1904);

                } catch (CalcErrorValue e1) {

                    // not a number: format as text
                    result = fmlaFormat.formatString((String) value);
                }
            } else {

                result = fmlaFormat.format(value, bUser1904);
            }

            return new String(result);

            // any failure is reported as error code 2
        } catch (Exception e) {

            throw new CalcErrorValue((byte) 2);
        }
    }
}
