/*
 * Turns text into title case: everything is lower-cased, then the first character and each letter
 * that follows a non-letter are upper-cased. compute maps a thrown CalcErrorValue to an
 * ErrorValue.
 */
package com.tf.calc.func.standard.text;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;

public class PROPER extends AbstractFunction {
  public PROPER() {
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
      return capitalizeWords(arg1);
    } catch (CalcErrorValue e) {
      return new ErrorValue(e.getErrorCode());
    }
  }

  public static final synchronized String capitalizeWords(String str) throws CalcErrorValue {
    try {
      if (str.length() == 0) return "";
      char[] c = str.toLowerCase().toCharArray();
      c[0] = Character.toUpperCase(c[0]);
      // The rule looks only at the previous character. For example, "hELLO o'neil 2nd" becomes
      // "Hello O'Neil 2Nd", because an apostrophe or a digit counts as a word break.
      for (int i = 0; i < c.length - 1; i++)
        if ((!Character.isLetter(c[i])) && (Character.isLetter(c[(i + 1)])))
          c[(i + 1)] = Character.toUpperCase(c[(i + 1)]);
      return new String(c);
    } catch (Exception e) {
    }
    // Any exception, including one from a null str, gives code 2.
    throw new CalcErrorValue((byte)2);
  }
}
