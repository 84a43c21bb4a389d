/*
 * Compares its two text arguments with String.equals, so case and every character must match. The
 * result is returned as a Boolean.
 */
package com.tf.calc.func.standard.text;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;

public class EXACT extends AbstractFunction
{
  public EXACT()
  {
    this.defaultParamType = 1;

    this.defaultValue = "";

    setFunctionId((byte)18);
    setTableIndex((byte)12);
  }

  public int[] getParamClasses()
  {
    return new int[] { 1, 1 };
  }

  public int getArity()
  {
    return 1;
  }

  public boolean isVolatile()
  {
    return true;
  }

  protected final Object compute(CalcDocument document, Object[] params, int sheetIndex, int row, int column)
  {
    String arg1 = (String)params[0];
    String arg2 = (String)params[1];
    return new Boolean(equalsExact(arg1, arg2));
  }

  private boolean equalsExact(String str1, String str2) {
    if (str1.equals(str2))
      return true;
    return false;
  }
}
