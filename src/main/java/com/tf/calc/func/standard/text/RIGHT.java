/*
 * Returns the last charNum characters of a text argument. The count is an optional second argument
 * that defaults to 1. Errors come back as an ErrorValue.
 */
package com.tf.calc.func.standard.text;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;

public class RIGHT extends AbstractFunction {
  public RIGHT() {
    this.defaultParamType = 1;

    setFunctionId((byte)21);
    setTableIndex((byte)13);
  }

  public Object getDefaultValue(int idx) {
    if (idx == 0) {
      return "";
    }
    return ZERO_DOUBLE;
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

  protected final Object compute(CalcDocument document, Object[] params, int sheetIndex, int row, int column) {
    try {
      String arg1 = (String)params[0];
      int charNum = 1;
      if (params.length == 2) charNum = roundToInt((Number)params[1]);
      return rightSubstring(arg1, charNum);
    } catch (CalcErrorValue e) {
      return new ErrorValue(e.getErrorCode());
    }
  }

  /**
   * A count beyond the length returns str whole. A negative count puts the begin index past the
   * end, so substring throws and the result is code 2, as it is for a null str. Example:
   * rightSubstring("abcd", 2) is "cd".
   */
  public static final synchronized String rightSubstring(String str, int charNum) throws CalcErrorValue {
    try {
      if (charNum > str.length()) return str;
      return str.substring(str.length() - charNum);
    } catch (Exception e) {
    }
    throw new CalcErrorValue((byte)2);
  }
}
