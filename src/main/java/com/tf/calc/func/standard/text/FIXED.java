/*
 * Formats a number as text with a fixed count of decimals and optional thousands separators.
 * compute reads the number, the decimals (default 2) and the no-commas flag. formatNumber rounds
 * the value and produces digits with DecimalFormatter. It then passes those digits through
 * addThousandsSeparators and addDecimals, and DOLLAR also uses both of these helpers.
 */
package com.tf.calc.func.standard.text;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.basic.math.ROUND;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.format.DecimalFormatter;

import java.util.Arrays;

public class FIXED extends AbstractFunction {
  public FIXED() {
    this.defaultParamType = 1;

    setFunctionId((byte)94);
    setTableIndex((byte)8);
  }

  /**
   * Index 2, the no-commas flag, defaults to false. Every other argument defaults to 0.0.
   */
  public Object getDefaultValue(int idx) {
    if (idx == 2) {
      return FALSE_BOOLEAN;
    }
    return ZERO_DOUBLE;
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
      double arg1 = ((Number)params[0]).doubleValue();
      int decimals = 2;
      // The decimals argument is used only when it is a Number; otherwise the default of 2 stays.
      if ((params.length >= 2) && ((params[1] instanceof Number))) decimals = roundToInt((Number)params[1]);
      boolean commaDisabled = false;
      if (params.length == 3) commaDisabled = ((Boolean)params[2]).booleanValue();

      return formatNumber(document.getSettings().isFormatType(), arg1, decimals, commaDisabled);
    } catch (CalcErrorValue e) {
      return new ErrorValue(e.getErrorCode());
    }
  }

  private String formatNumber(boolean fmt_type, double num, int decimals, boolean noCommas) throws CalcErrorValue {
    // Counts over 127 give code 5. Negative counts are allowed and round to the left of the point.
    if (decimals > 127) {
      throw new CalcErrorValue((byte)5);
    }

    // Values with a fractional part, and any value with negative decimals, go through ROUND; a
    // failure there makes the value 0.
    if ((decimals < 0) || (num % 1.0D != 0.0D))
    {
      try
      {
        num = ROUND.round(num, decimals);
      }
      catch (CalcErrorValue ex) {
        num = 0.0D;
      }
    }
    // Negative decimals still print no fraction digits: maxFracs is clamped to 0, and addDecimals
    // later cuts at any point.
    int maxFracs = decimals < 0 ? 0 : decimals;

    StringBuffer tempBuf = new StringBuffer();
    char[] result = new DecimalFormatter(num, false, 0, maxFracs).toCharArray();
    // With noCommas set, the sign and digits are kept as the formatter gave them, and only the
    // decimals are adjusted.
    if (noCommas == true) {
      tempBuf.append(result);
      addDecimals(tempBuf, decimals);
    }
    else {
      // the minus sign goes in front; the separators count digits only
      int sign = num < 0.0D ? 1 : 0;
      tempBuf.append(result, 0, sign);
      addThousandsSeparators(Arrays.copyOfRange(result, sign, result.length), tempBuf, decimals);
      addDecimals(tempBuf, decimals);
    }

    return tempBuf.toString();
  }

  /**
   * Brings num to exactly decimals fraction digits when decimals is positive. It adds a point and
   * zeros if there is no point, and pads with zeros if there are too few. It never shortens a
   * longer fraction. When decimals is 0 or less, the text is cut at the point. Example: "12.5"
   * with 3 becomes "12.500", and with 0 becomes "12".
   */
  public static final void addDecimals(StringBuffer num, int decimals)
  {
    char[] chrsNum = new char[num.length()];
    num.getChars(0, num.length(), chrsNum, 0);
    int decPtIndex = indexOfDecimalPoint(chrsNum);
    if (decPtIndex == -1) {
      if (decimals > 0) {
        num.append('.');
        for (int i = 0; i < decimals; i++) {
          num.append('0');
        }
      }
    }
    else
    {
      int decimalsPresent;
      if (decimals > 0) {
        decimalsPresent = num.length() - 1 - decPtIndex;
        if (decimalsPresent < decimals) {
          int numZeroes = decimals - decimalsPresent;
          for (int i = 0; i < numZeroes; i++)
            num.append('0');
        }
      }
      else {
        num.setLength(decPtIndex);
      }
    }
  }

  /**
   * Appends the integer digits of chrsNum to result with a comma between groups of three, then
   * appends the point and fraction unchanged. chrsNum must hold digits only, with no sign.
   */
  public static final void addThousandsSeparators(char[] chrsNum, StringBuffer result, int decimals) {
    int decPtIndex = indexOfDecimalPoint(chrsNum);
    int maxIndex;
    if (decPtIndex == -1)
      maxIndex = chrsNum.length - 1;
    else {
      maxIndex = decPtIndex - 1;
    }

    // One comma for every full group of three, minus one when the digit count is a multiple of
    // three. For example, 7 digits get 2 commas and 3 digits get 0.
    int numberOfCommas = (maxIndex + 1) / 3;
    if ((maxIndex + 1) % 3 == 0) numberOfCommas--;

    char[] numOutput = new char[maxIndex + 1 + numberOfCommas];

    // integer digits are collected in reverse, with a comma after every third
    int j = maxIndex;
    int destIndex = 0;
    int sequence = 1;
    while (j >= 0) {
      numOutput[destIndex] = chrsNum[j];
      // The j > 0 check stops a comma from being placed before the leading digit.
      if ((sequence % 3 == 0) && (j > 0)) {
        numOutput[(++destIndex)] = ',';
      }
      j--; destIndex++; sequence++;
    }

    // The buffer was filled from the right, so it is appended in reverse. Example: "1234567" fills
    // "765,432,1", which comes out as "1,234,567".
    for (j = numOutput.length - 1; j >= 0; j--)
      result.append(numOutput[j]);
    if (decPtIndex > -1)
      for (j = decPtIndex; j < chrsNum.length; j++)
        result.append(chrsNum[j]);
  }

  /**
   * Returns the index of the first '.', or -1 when there is none.
   */
  public static final int indexOfDecimalPoint(char[] chrs)
  {
    for (int i = 0; i < chrs.length; i++) {
      if (chrs[i] == '.') return i;
    }
    return -1;
  }
}
