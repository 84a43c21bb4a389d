/*
 * Sums the cells of a sum range whose matching cells in a criteria range meet a criterion. compute
 * resolves the criterion and picks the sum range, which is the criteria range itself when there is
 * no third argument. sumMatching has parseCriteria split the criterion into an operator code and
 * an operand, then has parseOperand turn a string operand into a number, boolean or text. The
 * operand's type then chooses sumNumeric, sumLogical or sumText, and an empty operand chooses
 * sumAll. Each of these walks the criteria range and reads the sum range at the same offset from
 * its top-left corner, after resolveSheet maps both ranges to one sheet index. Any failure is
 * thrown as a CalcErrorValue, which compute turns into an ErrorValue result.
 */
package com.tf.calc.func.basic.math;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.util.FunctionArgs;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DialogHost;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.format.FormatUtils;

public class SUMIF extends AbstractFunction {

  /**
   * Comparison codes shared by parseCriteria and the sum methods. The two-character forms OP_GE,
   * OP_LE and OP_NE have no character of their own in OPERATORS.
   */
  private static final int OP_EQ = 0;

  private static final int OP_GT = 1;

  private static final int OP_LT = 2;

  private static final int OP_GE = 3;

  private static final int OP_LE = 4;

  private static final int OP_NE = 5;

  /**
   * Each character's position equals its operator code: '=' is 0 (OP_EQ), '>' is 1 (OP_GT) and '<'
   * is 2 (OP_LT). parseCriteria relies on this, so indexOf yields the code directly.
   */
  private static final String OPERATORS = "=><";

  public SUMIF() {
    super();
    this.defaultParamType = 1;
    setFunctionId((byte) 51);
    setTableIndex((byte) 30);
  }

  public int[] getParamClasses() {
    return new int[] { 3, 1, 3 };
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
    CcDocumentRowRange rng_criteria = null;
    CcDocumentRowRange rng_sum = null;
    Object criteriaValue = null;

    try {

      rng_criteria = (CcDocumentRowRange) args[0];
      // Only the criterion goes through FunctionArgs.resolveValue, using the calling cell's sheet,
      // row and column; the ranges are cast and used as given.
      criteriaValue = FunctionArgs.resolveValue(doc, sheetIndex, row, col, args[1]);

      // Any argument count other than three sums the criteria range itself, so SUMIF(A1:A5,">2")
      // adds the A cells that are above 2.
      if (args.length != 3) {
        rng_sum = rng_criteria;
      }
      else {
        rng_sum = (CcDocumentRowRange) args[2];
      }

      // The flag reaches only parseOperand, where it is used in the fallback number parse through
      // FormatUtils.parseNumber.
      boolean isLocalized = doc.getSettings().isLocalized();

      // The result is boxed as a Double. A range covering several sheets and an overflowing sum
      // both surface as the CalcErrorValue caught below.
      return new Double(sumMatching(isLocalized, doc, sheetIndex, rng_criteria, rng_sum,
          criteriaValue));
    }
    catch (CalcErrorValue th) {
      // The thrown error code becomes the ErrorValue returned as the cell result in place of a
      // number.
      return new ErrorValue(th.getErrorCode());
    }
  }

  private double sumMatching(boolean isLocalized, CalcDocument doc, int sheetIndex,
      CcDocumentRowRange rng_criteria, CcDocumentRowRange rng_sum, Object criteriaValue)
      throws CalcErrorValue {

    // For "<=5", parseCriteria returns {OP_LE, "5"}; parseOperand below turns "5" into 5.0, so
    // sumNumeric runs with OP_LE.
    Object[] pCriteria = parseCriteria(doc, sheetIndex, criteriaValue);

    int op = ((Integer) pCriteria[0]).intValue();
    Object criteria = pCriteria[1];

    double sum = 0;

    if (criteria instanceof String) {

      // An empty operand, from an empty criteria string or a bare operator, sends every numeric
      // criteria cell to sumAll, whatever operator was parsed.
      if (criteria.equals("")) {
        return sumAll(doc, sheetIndex, rng_criteria, rng_sum);
      }
      else {
        criteria = parseOperand(isLocalized, (String) criteria);
      }
    }

    // A non-string criterion keeps the Number or Boolean type it arrived with. A criterion of any
    // type other than Number, Boolean or String reaches none of these branches, and the result
    // stays 0.
    if (criteria instanceof Number) {
      sum = sumNumeric(doc, sheetIndex, rng_criteria, rng_sum, ((Number) criteria).doubleValue(),
          op);
    }
    else if (criteria instanceof Boolean) {
      sum = sumLogical(doc, sheetIndex, rng_criteria, rng_sum, ((Boolean) criteria).booleanValue(),
          op);
    }
    else if (criteria instanceof String) {
      sum = sumText(doc, sheetIndex, rng_criteria, rng_sum, (String) criteria, op);
    }

    // Two cells of 1e308 overflow to Infinity, for example; such a sum is reported as error code 5
    // rather than returned.
    if (Double.isInfinite(sum) || Double.isNaN(sum))
      throw new CalcErrorValue((byte) 5);

    return sum;
  }

  /**
   * Adds, for each numeric cell of the criteria range, the value at the same offset from the sum
   * range's top-left corner. Non-numeric and absent criteria cells are skipped.
   */
  private double sumAll(CalcDocument doc, int defaultIdx, CcDocumentRowRange rng_criteria,
      CcDocumentRowRange rng_sum) throws CalcErrorValue {

    // Both ranges are checked for a single sheet before any cell is read. A range spanning several
    // sheets fails with error code 2.
    int criteriaIdx = resolveSheet(defaultIdx, rng_criteria);
    int firRow_criteria = rng_criteria.getFirstRow();
    int lastRow_criteria = rng_criteria.getLastRow();
    int firCol_criteria = rng_criteria.getFirstCol();
    int lastCol_criteria = rng_criteria.getLastCol();

    int sumIdx = resolveSheet(defaultIdx, rng_sum);
    int firRow_sum = rng_sum.getFirstRow();
    int firCol_sum = rng_sum.getFirstCol();
    if (criteriaIdx == -1 || sumIdx == -1)
      throw new CalcErrorValue((byte) 2);

    double sum = 0;
    // Only the sum range's top-left corner is used. With criteria A2:A4 and sum range C5, criteria
    // row 3 maps to 3 - 2 + 5 = 6, so C5, C6 and C7 are read, whatever the sum range's own size.
    for (int row = firRow_criteria; row <= lastRow_criteria; ++row) {
      for (int col = firCol_criteria; col <= lastCol_criteria; ++col) {

        ActiveSheet sheet_criteria = doc.getSheet(criteriaIdx);
        if (sheet_criteria.hasCell(row, col)) {

          if (sheet_criteria.isNumberCell(row, col)) {
            // The sum cell is read with getNumber without first testing its type.
            sum += doc.getSheet(sumIdx).getNumber(row - firRow_criteria + firRow_sum, col
                - firCol_criteria + firCol_sum);
          }
        }
      }
    }
    return sum;
  }

  /**
   * Splits a criteria value into its comparison operator and operand. Element 0 holds the
   * operator code, element 1 the operand.
   */
  private Object[] parseCriteria(CalcDocument doc, int sheetIndex, Object criteriaObject) {

    Object[] pCriteria = new Object[2];

    int idx = -1;
    Object criterea = null;
    Integer op = null;

    if (criteriaObject instanceof String) {

      // The empty string is handled before charAt(0) is reached, since charAt(0) would throw on
      // it.
      if (((String) criteriaObject).length() == 0) {
        idx = OP_EQ;
        criterea = "";
      }
      else {
        // A first character that is not one of "=><" gives -1, which falls through to the final
        // branch.
        idx = OPERATORS.indexOf(String.valueOf(((String) criteriaObject).charAt(0)));

        // "=apple" gives {OP_EQ, "apple"}, and a lone "=" leaves an empty operand.
        if (idx == OP_EQ) {
          criterea = ((String) criteriaObject).substring(1);
        }
        else if (idx == OP_LT || idx == OP_GT) {

          // The second character is read only when there is one. ">" alone gives idx1 = -1, so the
          // result is OP_GT with an empty operand.
          int idx1 = ((String) criteriaObject).length() > 1
              ? OPERATORS.indexOf(String.valueOf(((String) criteriaObject).charAt(1))) : -1;

          // "<=" and ">=" drop two characters and become OP_LE and OP_GE, so ">=10" gives {OP_GE,
          // "10"}.
          if (idx1 == OP_EQ) {
            criterea = ((String) criteriaObject).substring(2);

            if (idx == OP_LT) {
              idx = OP_LE;
            }
            else if (idx == OP_GT) {
              idx = OP_GE;
            }
          }
          else if (idx1 == 1) {
            // A '>' in second place gives OP_NE, so "<>x" yields {OP_NE, "x"}.
            idx = OP_NE;
            criterea = ((String) criteriaObject).substring(2);
          }
          else {
            // Any other second character stays in the operand: "<5" gives {OP_LT, "5"}, and "<a="
            // gives {OP_LT, "a="}.
            criterea = ((String) criteriaObject).substring(1);
          }
        }
        else {
          // With no leading operator the whole text is the operand, tested for equality, so
          // "apple" gives {OP_EQ, "apple"}.
          criterea = (String) criteriaObject;
          idx = OP_EQ;
        }
      }

      op = new Integer(idx);
    }
    else {
      // Non-string criteria such as a number pass through unchanged with OP_EQ, so a numeric 5
      // selects the same cells as the text "=5".
      op = new Integer(OP_EQ);
      criterea = criteriaObject;
    }

    pCriteria[0] = op;
    pCriteria[1] = criterea;

    return pCriteria;
  }

  /**
   * Turns a non-empty operand string into a Double, a Boolean or the string itself, trying them in
   * that order. So "1" becomes numeric, "true" becomes boolean, and the text is kept only when
   * neither applies.
   */
  private Object parseOperand(boolean isLocalized, String name) {

    Object operand = null;

    try {
      // Double's constructor accepts plain Java number syntax such as "10", "-2.5" or "1e3". A
      // failure leaves operand null for the next attempt.
      operand = new Double(name);
    }
    catch (Exception e) {
    }

    if (operand == null) {
      try {
        // Text that the plain parse rejects is then tried through FormatUtils.parseNumber, using
        // the document's localized flag.
        operand = new Double(FormatUtils.parseNumber(name, isLocalized));
      }
      catch (Exception e) {
      }
    }

    if (operand == null) {
      try {
        // TRUE and FALSE match in any letter case, so "True" becomes a Boolean and selects
        // sumLogical.
        if (name.equalsIgnoreCase("TRUE")) {
          operand = new Boolean(true);
        }
        else if (name.equalsIgnoreCase("FALSE")) {
          operand = new Boolean(false);
        }
        else {
          // Anything else stays text and selects sumText.
          operand = name;
        }
      }
      catch (Exception e) {
      }
    }

    return operand;
  }

  // Returns -1 when the range spans more than one sheet.
  private int resolveSheet(int defaultSheetIndex, CcDocumentRowRange executor) {
    int sheetIndex = defaultSheetIndex;
    // A range that is not a DialogHost is read on the calling sheet's index. A DialogHost range
    // uses its own first sheet, provided its first and last sheets agree.
    if (executor instanceof DialogHost) {

      DialogHost browser = (DialogHost) executor;
      int a = browser.getFirstSheet();
      int b = browser.getLastSheet();
      if (a != b)
        return -1;

      sheetIndex = a;
    }

    return sheetIndex;
  }

  /**
   * Sums the sum-range cells whose criteria cell is a number that satisfies "cell op criteriaNum".
   * The branches differ only in the comparison, and a criteria cell and its sum cell must both be
   * number cells to count.
   */
  private double sumNumeric(CalcDocument doc, int defaultIdx, CcDocumentRowRange rng_criteria,
      CcDocumentRowRange rng_sum, double criteriaNum, int op) throws CalcErrorValue {

    int criteriaIdx = resolveSheet(defaultIdx, rng_criteria);
    int firRow_criteria = rng_criteria.getFirstRow();
    int lastRow_criteria = rng_criteria.getLastRow();
    int firCol_criteria = rng_criteria.getFirstCol();
    int lastCol_criteria = rng_criteria.getLastCol();

    int sumIdx = resolveSheet(defaultIdx, rng_sum);
    int firRow_sum = rng_sum.getFirstRow();
    int firCol_sum = rng_sum.getFirstCol();

    if (criteriaIdx == -1 || sumIdx == -1)
      throw new CalcErrorValue((byte) 2);

    double sum = 0;
    // Equality is an exact double comparison, so a cell holding 0.1+0.2 (0.30000000000000004) does
    // not equal a criterion of 0.3.
    if (op == OP_EQ) {

      for (int row = firRow_criteria; row <= lastRow_criteria; ++row) {
        for (int col = firCol_criteria; col <= lastCol_criteria; ++col) {

          if (doc.getSheet(criteriaIdx).isNumberCell(row, col)
              && doc.getSheet(criteriaIdx).getNumber(row, col) == criteriaNum) {

            // A matching criteria cell whose counterpart in the sum range is not a number adds
            // nothing.
            if (doc.getSheet(sumIdx).isNumberCell(row - firRow_criteria + firRow_sum, col - firCol_criteria
                + firCol_sum)) {

              sum += doc.getSheet(sumIdx).getNumber(row - firRow_criteria + firRow_sum, col
                  - firCol_criteria + firCol_sum);
            }
          }
        }
      }
    }
    else if (op == OP_GT) {

      for (int row = firRow_criteria; row <= lastRow_criteria; ++row) {
        for (int col = firCol_criteria; col <= lastCol_criteria; ++col) {

          if (doc.getSheet(criteriaIdx).isNumberCell(row, col)
              && doc.getSheet(criteriaIdx).getNumber(row, col) > criteriaNum) {

            if (doc.getSheet(sumIdx).isNumberCell(row - firRow_criteria + firRow_sum, col - firCol_criteria
                + firCol_sum)) {

              sum += doc.getSheet(sumIdx).getNumber(row - firRow_criteria + firRow_sum, col
                  - firCol_criteria + firCol_sum);
            }
          }
        }
      }
    }
    else if (op == OP_LT) {

      for (int row = firRow_criteria; row <= lastRow_criteria; ++row) {
        for (int col = firCol_criteria; col <= lastCol_criteria; ++col) {

          if (doc.getSheet(criteriaIdx).isNumberCell(row, col)
              && doc.getSheet(criteriaIdx).getNumber(row, col) < criteriaNum) {

            if (doc.getSheet(sumIdx).isNumberCell(row - firRow_criteria + firRow_sum, col - firCol_criteria
                + firCol_sum)) {

              sum += doc.getSheet(sumIdx).getNumber(row - firRow_criteria + firRow_sum, col
                  - firCol_criteria + firCol_sum);
            }
          }
        }
      }
    }
    else if (op == OP_GE) {

      for (int row = firRow_criteria; row <= lastRow_criteria; ++row) {
        for (int col = firCol_criteria; col <= lastCol_criteria; ++col) {

          if (doc.getSheet(criteriaIdx).isNumberCell(row, col)
              && doc.getSheet(criteriaIdx).getNumber(row, col) >= criteriaNum) {

            if (doc.getSheet(sumIdx).isNumberCell(row - firRow_criteria + firRow_sum, col - firCol_criteria
                + firCol_sum)) {

              sum += doc.getSheet(sumIdx).getNumber(row - firRow_criteria + firRow_sum, col
                  - firCol_criteria + firCol_sum);
            }
          }
        }
      }
    }
    else if (op == OP_LE) {

      for (int row = firRow_criteria; row <= lastRow_criteria; ++row) {
        for (int col = firCol_criteria; col <= lastCol_criteria; ++col) {

          if (doc.getSheet(criteriaIdx).isNumberCell(row, col)
              && doc.getSheet(criteriaIdx).getNumber(row, col) <= criteriaNum) {

            if (doc.getSheet(sumIdx).isNumberCell(row - firRow_criteria + firRow_sum, col - firCol_criteria
                + firCol_sum)) {

              sum += doc.getSheet(sumIdx).getNumber(row - firRow_criteria + firRow_sum, col
                  - firCol_criteria + firCol_sum);
            }
          }
        }
      }
    }
    else if (op == OP_NE) {
      // OP_NE still requires a number cell, so blank or text cells in the criteria range never
      // count as unequal.
      for (int row = firRow_criteria; row <= lastRow_criteria; ++row) {
        for (int col = firCol_criteria; col <= lastCol_criteria; ++col) {

          if (doc.getSheet(criteriaIdx).isNumberCell(row, col)
              && doc.getSheet(criteriaIdx).getNumber(row, col) != criteriaNum) {

            if (doc.getSheet(sumIdx).isNumberCell(row - firRow_criteria + firRow_sum, col - firCol_criteria
                + firCol_sum)) {

              sum += doc.getSheet(sumIdx).getNumber(row - firRow_criteria + firRow_sum, col
                  - firCol_criteria + firCol_sum);
            }
          }
        }
      }
    }
    return sum;
  }

  /**
   * Sums where the criteria cell is a text cell related to criteriaStr by op. Other cell types
   * never match, even under OP_NE.
   */
  private double sumText(CalcDocument doc, int defaultIdx, CcDocumentRowRange rng_criteria,
      CcDocumentRowRange rng_sum, String criteriaStr, int op) throws CalcErrorValue {

    int criteriaIdx = resolveSheet(defaultIdx, rng_criteria);

    int firRow_criteria = rng_criteria.getFirstRow();
    int lastRow_criteria = rng_criteria.getLastRow();
    int firCol_criteria = rng_criteria.getFirstCol();
    int lastCol_criteria = rng_criteria.getLastCol();

    int sumIdx = resolveSheet(defaultIdx, rng_sum);

    int firRow_sum = rng_sum.getFirstRow();
    int firCol_sum = rng_sum.getFirstCol();

    if (criteriaIdx == -1 || sumIdx == -1)
      throw new CalcErrorValue((byte) 2);

    double sum = 0;
    if (op == OP_EQ) {
      for (int row = firRow_criteria; row <= lastRow_criteria; ++row) {
        for (int col = firCol_criteria; col <= lastCol_criteria; ++col) {

          // getText is called for every cell, but the && below means matchesText only ever
          // receives values from text cells.
          boolean isStr_criteria = doc.getSheet(criteriaIdx).isTextCell(row, col);
          String value_criteria = doc.getSheet(criteriaIdx).getText(row, col);

          // Equality goes through ViewUtils.matchesText, while the ordering branches below use
          // String.compareTo.
          if (isStr_criteria && ViewUtils.matchesText(value_criteria, criteriaStr)) {

            if (doc.getSheet(sumIdx).isNumberCell(row - firRow_criteria + firRow_sum, col - firCol_criteria
                + firCol_sum)) {

              sum += doc.getSheet(sumIdx).getNumber(row - firRow_criteria
                  + firRow_sum, col - firCol_criteria + firCol_sum);
            }
          }
        }
      }
    }
    else if (op == OP_GT) {

      for (int row = firRow_criteria; row <= lastRow_criteria; ++row) {
        for (int col = firCol_criteria; col <= lastCol_criteria; ++col) {
          // compareTo orders by UTF-16 code units and is case-sensitive: "B" is 66 and "a" is 97,
          // so ">a" skips a cell holding "B".
          if (doc.getSheet(criteriaIdx).isTextCell(row, col)
              && doc.getSheet(criteriaIdx).getText(row, col).compareTo(criteriaStr) > 0) {

            if (doc.getSheet(sumIdx).isNumberCell(row - firRow_criteria + firRow_sum, col - firCol_criteria
                + firCol_sum)) {

              sum += doc.getSheet(sumIdx).getNumber(row - firRow_criteria
                  + firRow_sum, col - firCol_criteria + firCol_sum);
            }
          }
        }
      }
    }
    else if (op == OP_LT) {

      for (int row = firRow_criteria; row <= lastRow_criteria; ++row) {
        for (int col = firCol_criteria; col <= lastCol_criteria; ++col) {
          if (doc.getSheet(criteriaIdx).isTextCell(row, col)
              && doc.getSheet(criteriaIdx).getText(row, col).compareTo(criteriaStr) < 0) {

            if (doc.getSheet(sumIdx).isNumberCell(row - firRow_criteria + firRow_sum, col - firCol_criteria
                + firCol_sum)) {

              sum += doc.getSheet(sumIdx).getNumber(row - firRow_criteria
                  + firRow_sum, col - firCol_criteria + firCol_sum);
            }
          }
        }
      }
    }
    else if (op == OP_GE) {

      for (int row = firRow_criteria; row <= lastRow_criteria; ++row) {
        for (int col = firCol_criteria; col <= lastCol_criteria; ++col) {
          if (doc.getSheet(criteriaIdx).isTextCell(row, col)
              && doc.getSheet(criteriaIdx).getText(row, col).compareTo(criteriaStr) >= 0) {

            if (doc.getSheet(sumIdx).isNumberCell(row - firRow_criteria + firRow_sum, col - firCol_criteria
                + firCol_sum)) {

              sum += doc.getSheet(sumIdx).getNumber(row - firRow_criteria
                  + firRow_sum, col - firCol_criteria + firCol_sum);
            }
          }
        }
      }
    }
    else if (op == OP_LE) {
      for (int row = firRow_criteria; row <= lastRow_criteria; ++row) {
        for (int col = firCol_criteria; col <= lastCol_criteria; ++col) {
          if (doc.getSheet(criteriaIdx).isTextCell(row, col)
              && doc.getSheet(criteriaIdx).getText(row, col).compareTo(criteriaStr) <= 0) {

            if (doc.getSheet(sumIdx).isNumberCell(row - firRow_criteria + firRow_sum, col - firCol_criteria
                + firCol_sum)) {

              sum += doc.getSheet(sumIdx).getNumber(row - firRow_criteria
                  + firRow_sum, col - firCol_criteria + firCol_sum);
            }
          }
        }
      }
    }
    else if (op == OP_NE) {
      for (int row = firRow_criteria; row <= lastRow_criteria; ++row) {
        for (int col = firCol_criteria; col <= lastCol_criteria; ++col) {
          // OP_NE uses String.equals, so it tests exact, case-sensitive inequality rather than the
          // negation of the matchesText test used for OP_EQ.
          if (doc.getSheet(criteriaIdx).isTextCell(row, col)
              && !doc.getSheet(criteriaIdx).getText(row, col).equals(criteriaStr)) {

            if (doc.getSheet(sumIdx).isNumberCell(row - firRow_criteria + firRow_sum, col - firCol_criteria
                + firCol_sum)) {

              sum += doc.getSheet(sumIdx).getNumber(row - firRow_criteria
                  + firRow_sum, col - firCol_criteria + firCol_sum);
            }
          }
        }
      }
    }
    return sum;
  }

  /**
   * Orders booleans with FALSE below TRUE and compares each boolean cell of the criteria range
   * with criteriaIndex, the boolean operand. Cells of other types never match.
   */
  private double sumLogical(CalcDocument doc, int defaultIdx, CcDocumentRowRange rng_criteria,
      CcDocumentRowRange rng_sum, boolean criteriaIndex, int op) throws CalcErrorValue {
    int criteriaIdx = resolveSheet(defaultIdx, rng_criteria);

    int firRow_criteria = rng_criteria.getFirstRow();
    int lastRow_criteria = rng_criteria.getLastRow();
    int firCol_criteria = rng_criteria.getFirstCol();
    int lastCol_criteria = rng_criteria.getLastCol();

    int sumIdx = resolveSheet(defaultIdx, rng_sum);

    int firRow_sum = rng_sum.getFirstRow();
    int firCol_sum = rng_sum.getFirstCol();

    if (criteriaIdx == -1 || sumIdx == -1)
      throw new CalcErrorValue((byte) 2);

    double sum = 0;
    if (op == OP_EQ) {
      for (int row = firRow_criteria; row <= lastRow_criteria; ++row) {
        for (int col = firCol_criteria; col <= lastCol_criteria; ++col) {

          if (doc.getSheet(criteriaIdx).isBooleanCell(row, col)) {
            if (doc.getSheet(criteriaIdx).getBoolean(row, col) == criteriaIndex) {

              if (doc.getSheet(sumIdx).isNumberCell(row - firRow_criteria + firRow_sum, col - firCol_criteria
                  + firCol_sum)) {

                sum += doc.getSheet(sumIdx).getNumber(row - firRow_criteria
                    + firRow_sum, col - firCol_criteria + firCol_sum);
              }
            }
          }
        }
      }
    }
    else if (op == OP_GT) {
      for (int row = firRow_criteria; row <= lastRow_criteria; ++row) {
        for (int col = firCol_criteria; col <= lastCol_criteria; ++col) {

          if (doc.getSheet(criteriaIdx).isBooleanCell(row, col)) {
            // Only a TRUE cell is greater, and only than FALSE, so ">TRUE" sums nothing.
            if (doc.getSheet(criteriaIdx).getBoolean(row, col) == true && criteriaIndex == false) {

              if (doc.getSheet(sumIdx).isNumberCell(row - firRow_criteria + firRow_sum, col - firCol_criteria
                  + firCol_sum)) {

                sum += doc.getSheet(sumIdx).getNumber(row - firRow_criteria
                    + firRow_sum, col - firCol_criteria + firCol_sum);
              }
            }
          }
        }
      }
    }
    else if (op == OP_LT) {

      for (int row = firRow_criteria; row <= lastRow_criteria; ++row) {
        for (int col = firCol_criteria; col <= lastCol_criteria; ++col) {

          if (doc.getSheet(criteriaIdx).isBooleanCell(row, col)) {
            // Likewise only a FALSE cell is less, and only than TRUE, so "<FALSE" sums nothing.
            if (doc.getSheet(criteriaIdx).getBoolean(row, col) == false && criteriaIndex == true) {

              if (doc.getSheet(sumIdx).isNumberCell(row - firRow_criteria + firRow_sum, col - firCol_criteria
                  + firCol_sum)) {

                sum += doc.getSheet(sumIdx).getNumber(row - firRow_criteria
                    + firRow_sum, col - firCol_criteria + firCol_sum);
              }
            }
          }
        }
      }
    }
    else if (op == OP_GE) {

      for (int row = firRow_criteria; row <= lastRow_criteria; ++row) {
        for (int col = firCol_criteria; col <= lastCol_criteria; ++col) {

          if (doc.getSheet(criteriaIdx).isBooleanCell(row, col)) {
            // TRUE is at least either value, while FALSE is at least only FALSE, so ">=FALSE" sums
            // every boolean cell.
            if (doc.getSheet(criteriaIdx).getBoolean(row, col) == true
                || doc.getSheet(criteriaIdx).getBoolean(row, col) == criteriaIndex) {

              if (doc.getSheet(sumIdx).isNumberCell(row - firRow_criteria + firRow_sum, col - firCol_criteria
                  + firCol_sum)) {

                sum += doc.getSheet(sumIdx).getNumber(row - firRow_criteria
                    + firRow_sum, col - firCol_criteria + firCol_sum);
              }
            }
          }
        }
      }
    }

    else if (op == OP_LE) {

      for (int row = firRow_criteria; row <= lastRow_criteria; ++row) {
        for (int col = firCol_criteria; col <= lastCol_criteria; ++col) {

          if (doc.getSheet(criteriaIdx).isBooleanCell(row, col)) {
            // This mirrors OP_GE: "<=TRUE" sums every boolean cell, and "<=FALSE" sums only FALSE
            // cells.
            if (doc.getSheet(criteriaIdx).getBoolean(row, col) == false
                || doc.getSheet(criteriaIdx).getBoolean(row, col) == criteriaIndex) {

              if (doc.getSheet(sumIdx).isNumberCell(row - firRow_criteria + firRow_sum, col - firCol_criteria
                  + firCol_sum)) {

                sum += doc.getSheet(sumIdx).getNumber(row - firRow_criteria
                    + firRow_sum, col - firCol_criteria + firCol_sum);
              }
            }
          }
        }
      }
    }

    // This is a separate if rather than an else-if, but the op codes are distinct, so at most one
    // branch runs.
    if (op == OP_NE) {
      for (int row = firRow_criteria; row <= lastRow_criteria; ++row) {
        for (int col = firCol_criteria; col <= lastCol_criteria; ++col) {

          if (doc.getSheet(criteriaIdx).isBooleanCell(row, col)) {

            if (doc.getSheet(criteriaIdx).getBoolean(row, col) != criteriaIndex) {

              if (doc.getSheet(sumIdx).isNumberCell(row - firRow_criteria + firRow_sum, col - firCol_criteria
                  + firCol_sum)) {

                sum += doc.getSheet(sumIdx).getNumber(row - firRow_criteria
                    + firRow_sum, col - firCol_criteria + firCol_sum);
              }
            }
          }
        }
      }
    }
    return sum;
  }
}
