/*
 * Returns the 1-based position of findStr in str, with case counting. The search starts at an
 * optional third-argument position that defaults to 1. Failures reach the caller as an ErrorValue.
 */
package com.tf.calc.func.standard.text;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;

public class FIND extends AbstractFunction {
  public FIND() {
    this.defaultParamType = 1;

    setFunctionId((byte)19);
    setTableIndex((byte)15);
  }

  /**
   * Index 2, the start position, defaults to 0.0. The other arguments default to empty text.
   */
  public Object getDefaultValue(int idx) {
    if (idx == 2) {
      return AbstractFunction.ZERO_DOUBLE;
    }
    return "";
  }

  public int[] getParamClasses()
  {
    return new int[] { 1, 1, 1 };
  }

  public int getArity() {
    return 1;
  }

  public boolean isVolatile() {
    return true;
  }

  protected final Object compute(CalcDocument document, Object[] params, int sheetIndex, int row, int column) {
    try {
      String findStr = (String)params[0];
      String str = (String)params[1];
      int pos = 1;
      if (params.length == 3) pos = roundToInt((Number)params[2]);
      return new Double(findPosition(findStr, str, pos));
    } catch (CalcErrorValue e) {
      return new ErrorValue(e.getErrorCode());
    }
  }

  /**
   * pos is 1-based, so indexOf starts at pos - 1. A pos of 0 or below, or no match, gives code 2,
   * and any other exception gives code 5. Example: findPosition("b", "abcb", 3) searches from
   * index 2, finds index 3 and returns 4.
   */
  public static final synchronized int findPosition(String findStr, String str, int pos) throws CalcErrorValue {
    try {
      if (pos <= 0) throw new CalcErrorValue((byte)2);

      int index = str.indexOf(findStr, pos - 1);
      if (index == -1) throw new CalcErrorValue((byte)2);

      return index + 1;
    } catch (CalcErrorValue ex) {
      throw ex;
    } catch (Exception ex) {
    }
    throw new CalcErrorValue((byte)5);
  }
}
