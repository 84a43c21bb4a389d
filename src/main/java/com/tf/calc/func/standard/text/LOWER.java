/*
 * Lower-cases a single text argument with String.toLowerCase(), which follows the JVM's default
 * locale. No error handling wraps the call.
 */
package com.tf.calc.func.standard.text;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;

public class LOWER extends AbstractFunction {
  public LOWER() {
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
    String arg1 = (String)params[0];
    return toLowerText(arg1);
  }

  public static final synchronized String toLowerText(String str) {
    return str.toLowerCase();
  }
}
