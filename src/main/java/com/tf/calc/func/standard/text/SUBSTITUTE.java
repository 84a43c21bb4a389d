/*
 * Implements the SUBSTITUTE text function. compute takes the text, the text to find and its
 * replacement. It replaces every occurrence, or only the nth one when a fourth argument is given.
 * Both paths first call findOccurrences to get the start of each non-overlapping match, left to
 * right, then rebuild the result by joining the unmatched spans with the new text. A
 * CalcErrorValue raised while computing comes back as an ErrorValue carrying the same code.
 */
package com.tf.calc.func.standard.text;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;

import java.util.Vector;

/**
 * SUBSTITUTE, 문자열 인수 변형
 */
public class SUBSTITUTE extends com.tf.calc.func.AbstractFunction {

    public SUBSTITUTE() {

        super();

        defaultParamType = 1;
        setFunctionId((byte) 26);
        setTableIndex((byte) 0x0C);
        defaultValue = "";
    }

    public int[] getParamClasses() {

        return new int[] {
            1,
            1,
            1,
            1
        };
    }

    public int getArity() {

        return 1;
    }

    public boolean isVolatile() {

        return true;
    }

    /**
     * Casts the first three arguments straight to String, so they must already be text when
     * compute is called; a fourth argument must be a Number and goes through roundToInt before
     * use.
     */
    protected final Object compute(CalcDocument doc, Object args[], int sheetIndex, int currRow, int currCol) {

        try {
            String strText = (String) args[0];
            String strOldText = (String) args[1];
            String strNewText = (String) args[2];

            if (args.length == 4) {

                int nth = roundToInt((Number) args[3]);
                return replaceNth(strText, strOldText, strNewText, nth);
            }
            return replaceAll(strText, strOldText, strNewText);
        } catch (CalcErrorValue p) {
            return new ErrorValue(p.getErrorCode());
        }
    }

    /**
     * n 번째 부분과 일치하는 sub_text 를 new_text 로 대체한다.
     *
     * @param n , 새텍스트로 대체되어질 구간 (n 번째 오카렌스)
     */
    private String replaceNth(String strText, String strOldText, String strNewText, int n)
            throws CalcErrorValue {

        // A position of zero or below is rejected with error code 2, which compute turns into an
        // ErrorValue.
        if (n <= 0) {
            throw new CalcErrorValue((byte) 0x02);
        }

        // An empty search string leaves the text alone; it also keeps findOccurrences from
        // running, whose scan would never advance on an empty match.
        if (strOldText.equals("")) {
            return strText;
        }

        int nIdx = 0;
        int nZeroIdx = 0;
        String strReturn = "";
        Vector vecDiff = findOccurrences(strText, strOldText);

        // Asking for an occurrence past the last match returns the text unchanged, e.g. n = 3 when
        // "an" occurs twice in "banana".
        if (n > vecDiff.size()) {
            return strText;
        }

        nIdx = ((Integer) vecDiff.elementAt(n - 1)).intValue();

        if (nIdx != 0) {
            strReturn = strText.substring(0, nIdx); // 0 에서 n - 1 까지 삼
        }

        // nZeroIdx is the last index of the match: for "banana", "an", n = 2 the match starts at 3
        // and ends at 4, so prefix "ban" plus new text "X" plus the tail from 5 gives "banXa".
        nZeroIdx = nIdx + strOldText.length() - 1;
        strReturn = strReturn + strNewText; // n 번째를 대체할 문자열을 더함

        if (nZeroIdx != (strText.length() - 1)) {
            strReturn = strReturn + strText.substring(nZeroIdx + 1);
        }

        return strReturn;
    }

    /**
     * 모든 strOldText 를 strNewText 로 대체한다.
     */
    private String replaceAll(String strText, String strOldText, String strNewText)
            throws CalcErrorValue {

        int nEndGoodIdx = 0;
        int nBeginBadIdx = 0;
        String strReturn = "";

        if ((strOldText == null) || (strOldText.length() == 0)) {
            return strText;
        }

        Vector vecDiff = findOccurrences(strText, strOldText);
        int len = vecDiff.size();

        if (len == 0) {

            return strText;
        }

        // The text before the first match is copied first; in "banana" with "an" the matches are
        // at 1 and 3, so the prefix is "b".
        nEndGoodIdx = ((Integer) vecDiff.elementAt(0)).intValue();

        if (nEndGoodIdx != 0) {
            strReturn = strText.substring(0, nEndGoodIdx);
        }

        int i;
        int currIdx;
        int nextGoodIdx;

        // Each pass writes the new text for match i, then the gap up to match i + 1; for "banana"
        // the gap from 3 to 3 is empty, giving "bX".
        for (i = 0; i < (len - 1); i++) {
            currIdx = ((Integer) vecDiff.elementAt(i)).intValue();
            nextGoodIdx = ((Integer) vecDiff.elementAt(i + 1)).intValue();
            nBeginBadIdx = currIdx + strOldText.length() - 1 + 1;

            strReturn = strReturn + strNewText;
            strReturn = strReturn + strText.substring(nBeginBadIdx, nextGoodIdx);
        }

        // set the last occurrence
        currIdx = ((Integer) vecDiff.elementAt(len - 1)).intValue();
        // The last match gets the new text plus any tail after it: here it ends at 4, the tail is
        // "a", so new text "X" yields "bXXa".
        nEndGoodIdx = currIdx + strOldText.length() - 1;
        nBeginBadIdx = nEndGoodIdx + 1;

        if (nEndGoodIdx == (strText.length() - 1)) {
            strReturn = strReturn + strNewText;
        } else {
            strReturn = strReturn + strNewText;
            strReturn = strReturn + strText.substring(nBeginBadIdx, strText.length());
        }

        return strReturn;
    }

    /**
     * find all the points at which strOldText starts in strText
     */
    private Vector findOccurrences(String strText, String strOldText) {

        int nBegin = 0;
        int index = 0;
        Integer nIterator;
        Vector vecReturn = new Vector();

        // Scanning resumes at the end of each match, so matches never overlap: "aa" in "aaa" is
        // found only at 0.
        do {
            index = strText.indexOf(strOldText, nBegin);

            if (index == -1) {
                break;
            }
            nIterator = new Integer(index);
            vecReturn.addElement(nIterator);
            nBegin = index + strOldText.length();
        } while (true);

        return vecReturn;
    }
}
