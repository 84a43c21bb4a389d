/*
 * Returns the first charNum characters of a text argument. The count is an optional second
 * argument that defaults to 1 and is rounded to an int. Errors from leftSubstring come back as an
 * ErrorValue.
 */
package com.tf.calc.func.standard.text;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;

public class LEFT extends AbstractFunction {
  public LEFT() {
    this.defaultParamType = 1;

    setFunctionId((byte)21);
    setTableIndex((byte)13);
  }

  /**
   * Index 0, the text, defaults to empty. The count defaults to 0.0.
   */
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
      return leftSubstring(arg1, charNum);
    } catch (CalcErrorValue e) {
      return new ErrorValue(e.getErrorCode());
    }
  }

  /**
   * A negative count gives code 2, and a count beyond the length returns str whole. Any other
   * exception, such as one from a null str, gives code 5. Example: leftSubstring("abc", 2) is
   * "ab", and leftSubstring("abc", 9) is "abc".
   */
  public static final synchronized String leftSubstring(String str, int charNum) throws CalcErrorValue {
    try {
      if (charNum < 0) throw new CalcErrorValue((byte)2);

      if (charNum > str.length()) return str;
      return str.substring(0, charNum);
    } catch (CalcErrorValue ex) {
      throw ex;
    } catch (Exception ex) {
    }
    throw new CalcErrorValue((byte)5);
  }
}
