/*
 * Joins the entries of a String[] argument into one string in array order. compute casts params[0]
 * to String[] and passes it to concatenate, and a thrown CalcErrorValue comes back as an
 * ErrorValue with its code.
 */
package com.tf.calc.func.standard.text;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;

public class CONCATENATE extends AbstractFunction {
  public CONCATENATE() {
    this.defaultParamType = 1;

    this.defaultValue = "";

    setFunctionId((byte)17);
    setTableIndex((byte)12);
  }

  public int[] getParamClasses() {
    return new int[] { 4 };
  }

  public int getArity() {
    return 1;
  }

  public boolean isVolatile() {
    return true;
  }

  protected final Object compute(CalcDocument document, Object[] params, int sheetIndex, int row, int column) {
    try {
      String[] arg1 = (String[])params[0];
      return concatenate(arg1);
    } catch (CalcErrorValue e) {
      return new ErrorValue(e.getErrorCode());
    }
  }

  /**
   * An array with more than 30 entries is refused with code 2 before anything is appended. An
   * empty array yields an empty string.
   */
  public static final synchronized String concatenate(String[] strs) throws CalcErrorValue {
    if (strs.length > 30) throw new CalcErrorValue((byte)2);
    StringBuffer result = new StringBuffer();
    try {
      // An exception while appending becomes code 5. A null entry is appended
      // by StringBuffer as the text "null".
      for (int i = 0; i < strs.length; i++) result = result.append(strs[i]);
    }
    catch (Exception ex) {
      throw new CalcErrorValue((byte)5);
    }
    return new String(result.toString());
  }
}
