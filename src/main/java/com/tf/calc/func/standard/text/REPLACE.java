/*
 * Replaces len characters of a text starting at a 1-based position with new text. compute rounds
 * the position and length arguments to ints and passes everything to replaceText. Errors come back
 * as an ErrorValue.
 */
package com.tf.calc.func.standard.text;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;

public class REPLACE extends AbstractFunction {
  public REPLACE() {
    this.defaultParamType = 1;

    setFunctionId((byte)23);
    setTableIndex((byte)16);
  }

  /**
   * The old and new text default to empty, and position and length default to 0.0.
   */
  public Object getDefaultValue(int idx) {
    if ((idx == 0) || (idx == 3)) {
      return "";
    }
    return ZERO_DOUBLE;
  }

  public int[] getParamClasses() {
    return new int[] { 1, 1, 1, 1 };
  }

  public int getArity() {
    return 1;
  }

  public boolean isVolatile() {
    return true;
  }

  protected final Object compute(CalcDocument document, Object[] params, int sheetIndex, int row, int column) {
    try {
      String oldStr = (String)params[0];
      int pos = roundToInt((Number)params[1]);
      int len = roundToInt((Number)params[2]);
      String newStr = (String)params[3];
      return replaceText(oldStr, pos, len, newStr);
    }
    catch (CalcErrorValue e) {
      return new ErrorValue(e.getErrorCode());
    }
  }

  /**
   * A negative pos or len gives code 2. A pos of 0 makes substring(0, -1) throw, which also ends
   * in code 2. Example: replaceText("abcdef", 2, 3, "X") keeps "a", inserts "X", skips "bcd" and
   * keeps "ef", giving "aXef".
   */
  public static final String replaceText(String str, int pos, int len, String newText) throws CalcErrorValue {
    try {
      if ((pos < 0) || (len < 0)) throw new CalcErrorValue((byte)2);

      // A pos past the end appends newText to the whole str. For example, "abc" with pos 5 gives
      // "abc" followed by newText.
      if (str.length() < pos) return new StringBuffer().append(str).append(newText).toString();
      pos--;
      StringBuffer result = new StringBuffer();
      result.append(str.substring(0, pos));
      result.append(newText);
      // When pos + len reaches the end, nothing after the replaced span is kept.
      if (pos + len < str.length())
        result.append(str.substring(pos + len));
      return result.toString();
    }
    catch (Exception e) {
    }
    throw new CalcErrorValue((byte)2);
  }
}
