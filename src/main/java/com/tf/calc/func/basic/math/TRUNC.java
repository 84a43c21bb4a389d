package com.tf.calc.func.basic.math;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;

import java.math.BigDecimal;

/**
 * Cuts a number toward zero at a given count of decimal places; with one argument no decimals are
 * kept.
 */
public class TRUNC extends AbstractFunction {

  /** constructor. */
  public TRUNC() {
    super();
    this.defaultParamType = 1;
    setFunctionId((byte) 6);
    setTableIndex((byte) 1);
  }

  public int[] getParamClasses() {
    return new int[] { 1, 1 };
  }

  @Override
  public int getArity() {
    return 1;
  }

  public boolean isVolatile() {
    return true;
  }

  @Override
  protected final Object compute(CalcDocument doc, Object args[], int sheetIndex, int row, int col) {
    double num = 0.0;
    try {
      num = ((Number) args[0]).doubleValue();
      int digit = 0;
      if (args.length == 2)
        digit = roundToInt((Number) args[1]);

      return new Double(truncate(num, digit));
    }
    catch (CalcErrorValue th) {
      return new ErrorValue(th.getErrorCode());
    }
  }

  /**
   * This method discards specified decimal places and truncates a number.
   * <PRE>
   * ex) TRUNC(-10.567) : -10
   *     TRUNC(-10.567,2) : -10.56
   *     TRUNC(-10.567,0) : -10
   *     TRUNC(99.567) : 99
   *     TRUNC(99.567,1) : 99.5
   *     TRUNC(15000) : 15000
   *     TRUNC(15000,1) : 15000
   * </PRE>
   *
   * @param num the number to truncate
   * @param decimal the number of decimal places to keep, limited to -20..20
   * @return this method returns the truncated number
   */
  public static synchronized double truncate(double num, int decimal) throws CalcErrorValue {

    // Place counts beyond 20 in either direction are clamped, so 100 places acts like 20.
    if (decimal > 20) {
      decimal = 20;
    }
    else if (decimal < -20) {
      decimal = -20;
    }

    BigDecimal bc = new BigDecimal(num);
    // A negative count moves the point left: 1234.5 with -2 becomes 12.345, cuts to 12 and returns
    // as 1200.
    bc = bc.movePointRight(decimal);
    // Adds 1e-9 (10 x 10^-10) away from zero, so a shifted value held as 1055.99999999999 becomes
    // 1056.00000000099 and cuts to 1056. A value within 1e-9 below a whole unit is lifted to it.
    bc = bc.add(BigDecimal.valueOf(num < 0 ? -10 : 10, 10)); // for adjust the computation error.
    bc = bc.setScale(0, BigDecimal.ROUND_DOWN);
    bc = bc.movePointLeft(decimal);

    return bc.doubleValue();
  }
}
