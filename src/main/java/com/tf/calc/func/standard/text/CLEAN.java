/*
 * Removes every character at or below U+001F from a single text argument. compute casts the first
 * parameter to String and passes it to stripControlChars, and turns a thrown CalcErrorValue into
 * an ErrorValue that carries the same code.
 */
package com.tf.calc.func.standard.text;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;

public class CLEAN extends AbstractFunction {
  public CLEAN() {
    setFunctionId((byte)11);
    setTableIndex((byte)12);
  }

  public int[] getParamClasses() {
    return new int[] { 1 };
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
      return stripControlChars(arg1);
    } catch (CalcErrorValue e) {
      return new ErrorValue(e.getErrorCode());
    }
  }

  /**
   * Any exception, including one from a null str, becomes CalcErrorValue code 2. For example,
   * "a\tb" yields "ab" because tab is U+0009.
   */
  public static final synchronized String stripControlChars(String str) throws CalcErrorValue {
    try {
      char[] c = str.toCharArray();
      StringBuffer result = new StringBuffer();
      int c2 = str.length();
      for (int i = 0; i < c2; i++) {
        // keep everything above the control character range
        if (c[i] > '\u001f')
        {
          result.append(c[i]);
        }
      }return result.toString();
    }
    catch (Exception ex) {
      throw new CalcErrorValue((byte)2);
    }
  }
}
