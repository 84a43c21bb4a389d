/*
 * Formats a number as currency text with a chosen number of decimals. compute picks the decimal
 * count and the current locale, and formatCurrency rounds the value and strips its sign. It then
 * groups the digits with FIXED's helpers and wraps them in a currency symbol. When localeFormat is
 * off, the output is always "$" with parentheses for negatives. When it is on, the symbol and the
 * layout of negatives follow the locale.
 */
package com.tf.calc.func.standard.text;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.basic.math.ROUND;
import com.tf.ccformula.ErrorValue;
import com.tf.common.i18n.LocaleManager;
import com.tf.xcom.format.DecimalFormatter;
import com.tf.xcom.format.LocaleSymbols;

import java.util.Locale;

public class DOLLAR extends AbstractFunction {
  /**
   * False unless setLocaleFormat(true) is called. It selects the locale-symbol layouts in
   * formatCurrency and enables the zero-decimal default for ko, ja and zh in compute.
   */
  boolean localeFormat;

  public DOLLAR() {
    setFunctionId((byte)6);
    setTableIndex((byte)1);
  }

  public int[] getParamClasses() {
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
      double arg1 = ((Number)params[0]).doubleValue();
      Locale loc = LocaleManager.getCurrentLocale();
      int arg2;
      // A second argument sets the decimal count. Without one, languages "ko", "ja" and "zh" get 0
      // when localeFormat is set, and everything else gets 2.
      if (params.length == 2)
        arg2 = roundToInt((Number)params[1]);
      else if ((this.localeFormat) && ((loc.getLanguage().equals("ko")) || (loc.getLanguage().equals("ja")) || (loc.getLanguage().equals("zh"))))
        arg2 = 0;
      else {
        arg2 = 2;
      }
      return formatCurrency(arg1, arg2, loc);
    } catch (CalcErrorValue e) {
      return new ErrorValue(e.getErrorCode());
    }
  }

  /**
   * decimals above 127 give code 2. Rounding runs when decimals is 0 or less or num has a
   * fraction, and a rounding failure makes num 0. maxFracs clamps negative decimals to 0, so those
   * values print with no fraction digits.
   */
  private String formatCurrency(double num, int decimals, Locale loc) throws CalcErrorValue {
    try {
      if (decimals > 127) {
        throw new CalcErrorValue((byte)2);
      }
      if ((decimals <= 0) || (num % 1.0 != 0.0)) {
        try {
          num = ROUND.round(num, decimals);
        }
        catch (CalcErrorValue ex) {
          num = 0.0D;
        }
      }
      int maxFracs = decimals < 0 ? 0 : decimals;
      StringBuffer tempBuf = new StringBuffer();
      char[] result = new DecimalFormatter(num, false, 0, maxFracs).toCharArray();
      // drop the leading minus sign; negatives are marked below
      if (num < 0.0D) {
        char[] result1 = new char[result.length - 1];
        System.arraycopy(result, 1, result1, 0, result1.length);
        result = result1;
      }
      // Example: if the digits are "1234.5" and decimals is 2, grouping gives "1,234" then ".5",
      // addDecimals pads this to "1,234.50", and the result is "$1,234.50", or "($1,234.50)" when
      // num is negative.
      if (!this.localeFormat) {
        FIXED.addThousandsSeparators(result, tempBuf, decimals);
        FIXED.addDecimals(tempBuf, decimals);
        String str1 = "$" + tempBuf.toString();
        if (num < 0.0D) {
          str1 = '(' + str1 + ')';
        }
        return str1;
      }
      LocaleSymbols loc_symbols = new LocaleSymbols();
      String symbol = String.valueOf(loc_symbols.getCurrencySymbol());
      if (isCurrencyPrefixed(loc)) {
        FIXED.addThousandsSeparators(result, tempBuf, decimals);
        FIXED.addDecimals(tempBuf, decimals);
        // For negative values, zh_CN puts the minus after the symbol, ko and ja put it before the
        // symbol, and every other locale that prefixes the symbol wraps the symbol and digits in
        // parentheses.
        if (num < 0.0D) {
          if ((loc.getLanguage().equals("zh")) && (loc.getCountry().equals("CN"))) {
            symbol = symbol + "-" + tempBuf.toString();
          }
          else if ((loc.getLanguage().equals("ko")) || (loc.getLanguage().equals("ja"))) {
            symbol = "-" + symbol + tempBuf.toString();
          } else {
            symbol = "(" + symbol + tempBuf.toString() + ")";
          }
        }
        else symbol = symbol + tempBuf.toString();
      }
      else
      {
        // Locales that place the symbol after the number show negatives in parentheses around both
        // the digits and the symbol.
        FIXED.addThousandsSeparators(result, tempBuf, decimals);
        FIXED.addDecimals(tempBuf, decimals);
        if (num < 0.0D) {
          symbol = "(" + tempBuf.toString() + symbol + ")";
        }
        else {
          symbol = tempBuf.toString() + symbol;
        }
      }
      return symbol;
    } catch (CalcErrorValue e) {
      throw e;
    }
  }

  public void setLocaleFormat(boolean b) {
    this.localeFormat = b;
  }

  /**
   * Languages tr, is, pl, es, fr and de put the symbol after the number. es_MX is tested against
   * the current locale, not against loc, and switches the symbol back to the front.
   */
  private boolean isCurrencyPrefixed(Locale loc) {
    boolean fmt_type = true;

    if ((loc.getLanguage().equals("tr")) || (loc.getLanguage().equals("is")) || (loc.getLanguage().equals("pl")) || (loc.getLanguage().equals("es")) || (loc.getLanguage().equals("fr")) || (loc.getLanguage().equals("de"))) {
      fmt_type = false;
    }

    Locale cur_loc = LocaleManager.getCurrentLocale();
    if ((cur_loc.getLanguage().equals("es")) && (cur_loc.getCountry().equals("MX"))) {
      fmt_type = true;
    }
    return fmt_type;
  }
}
