/*
 * Repeats a text argument a given number of times. compute rounds the count to an int and passes
 * it to repeatText, which refuses a negative count or an oversized product. It then caps the
 * result at whole copies that fit in 255 characters.
 */
package com.tf.calc.func.standard.text;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;

public class REPT extends AbstractFunction
{
  private static final int maxResultLength = 255;

  public REPT()
  {
    this.defaultParamType = 1;

    setFunctionId((byte)24);
    setTableIndex((byte)13);
  }

  public Object getDefaultValue(int idx) {
    if (idx == 0) {
      return "";
    }
    return AbstractFunction.ZERO_DOUBLE;
  }

  public int[] getParamClasses()
  {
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
      String str = (String)params[0];
      int repeats = roundToInt((Number)params[1]);
      return repeatText(str, repeats);
    } catch (CalcErrorValue e) {
      return new ErrorValue(e.getErrorCode());
    }
  }

  /**
   * A negative num gives code 2, and empty text returns "" for any allowed num. A num of 0 also
   * gives "" because the loop runs zero times.
   */
  public static final synchronized String repeatText(String str, int num) throws CalcErrorValue {
    try {
      if (num < 0) throw new CalcErrorValue((byte)2);

      int strLength = str.length();
      // Only requests whose length times count exceeds 32767 are refused. Below that, the
      // 255-character cap further down applies silently.
      if (strLength * num > 32767)
      {
        throw new CalcErrorValue((byte)2);
      }if (strLength == 0) return "";

      // the result is cut to whole copies within 255 characters
      int min = Math.min(255 / strLength, num);
      // Example: "abc" with num 100 passes the 32767 check (300) and is capped at min(255 / 3,
      // 100) = 85 copies, which is 255 characters.
      StringBuffer result = new StringBuffer(min * strLength);
      for (int i = 0; i < min; i++) {
        result.append(str);
      }

      return result.toString();
    } catch (CalcErrorValue ex) {
      throw ex;

    }

  }
}
