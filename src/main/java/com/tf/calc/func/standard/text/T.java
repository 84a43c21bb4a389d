package com.tf.calc.func.standard.text;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.util.FunctionArgs;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DialogHost;
import com.tf.ccformula.ErrorValue;

/**
 * 문자열로 변형시키되, 빈셀은 ''로 처리한다.
 */
public class T extends com.tf.calc.func.AbstractFunction {

    public T() {

        super();

        setFunctionId((byte) 25);
        setTableIndex((byte) 0x13);
    }

    public int[] getParamClasses() {

        return new int[] {
            3
        };
    }

    public int getArity() {

        return 1;
    }

    public boolean isVolatile() {

        return false;
    }

    protected final Object compute(CalcDocument doc, Object args[], int sheetIndex, int currRow, int currCol) {

        try {
            return coerceToString(doc, sheetIndex, args[0]);

        } catch (CalcErrorValue e) {

            return new ErrorValue(e.getErrorCode());
        }
    }

    /**
     * reference 시킨 것을 스트링으로 변환시킨다.
     *
     * @param objResult
     * @return String 문자열이 아닌 경우 빈 문자열
     * @throws CalcErrorValue
     */
    public static final synchronized String coerceToString(CalcDocument doc, int sheetIndex,
            Object objResult) throws CalcErrorValue {

        // A reference argument is resolved to its cell value, which is returned only when it is a
        // string; anything else becomes "". sheetIndex fills the same cellValueAt slot as a
        // DialogHost's sheet index.
        try {
            // String vs. ReferenceResult
            Object objCurr = objResult;
            
            // From an array only the top-left element is used.
            if (objResult instanceof Object[][]) {
            	objCurr = ((Object[][]) objCurr)[0][0];
            } else if (objResult instanceof DialogHost) {

                DialogHost dhCurr = (DialogHost) objCurr;

                // An invalid DialogHost is kept as it is and so yields "".
                if (dhCurr.isValid()) {
                    objCurr = FunctionArgs.cellValueAt(doc, dhCurr.getSheetIndex(), 
                    		dhCurr.getRow(), dhCurr.getCol());
                }
            } else if (objResult instanceof CcDocumentRowRange) {

                CcDocumentRowRange rrAR = (CcDocumentRowRange) objCurr;
                objCurr = FunctionArgs.cellValueAt(doc, sheetIndex, rrAR.getRow(), rrAR.getCol());
            }

            // Error values are not turned into "" but rethrown with their own code.
            if (objCurr instanceof ErrorValue) {

                ErrorValue evCurr = (ErrorValue) objCurr;
                throw new CalcErrorValue(evCurr.getCode());
            }

            if( objCurr instanceof String) {

                return (String) objCurr;
            }

            return "";
        } catch (CalcErrorValue e) {
            // throw the CalcErrorValue
            throw e;
        }
    }
}
