/*
 * Returns the code of the first character of a text argument as a Double, taking the value from
 * CharCodes.getCharCode. compute rejects null or empty text with error 2 before calling
 * firstCharCode, so firstCharCode can take substring(0, 1) without checking the length.
 */
package com.tf.calc.func.standard.text;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;
import com.tf.common.i18n.CharCodes;

public class CODE extends AbstractFunction {
  public CODE() {
    this.defaultParamType = 1;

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
      if ((arg1 != null) && (arg1.length() != 0)) {
        return new Double(firstCharCode(arg1));
      }
      return new ErrorValue((byte)2);
    }
    catch (CalcErrorValue e) {
      return new ErrorValue(e.getErrorCode());
    }
  }

  /**
   * A lookup result of -1 is reported as 0 rather than as an error, so an unknown character and a
   * true code 0 look the same to the caller.
   */
  public static final synchronized int firstCharCode(String str) throws CalcErrorValue {
    int i = CharCodes.getCharCode(str.substring(0, 1));
    if (i == -1) return 0;
    return i;
  }
}
