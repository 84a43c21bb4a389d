/*
 * Builds a cell-address string from a row number, a column number, an absolute/relative mode, a
 * style flag and an optional sheet name. compute reads these from args and folds modes 5–8 onto
 * 1–4. It then calls formatAddress and turns any CalcErrorValue thrown there into an ErrorValue
 * with the same code. formatAddress checks the ranges and builds the row and column text. It then
 * uses decorate to mark the absolute parts (A1 style) or the relative parts (R1C1 style), and
 * finally prefixes the sheet name and '!' when a name is given.
 */
package com.tf.calc.func.standard.lookup;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.formula.FormulaUtils;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccformula.ErrorValue;

public class ADDRESS extends AbstractFunction {

    public ADDRESS() {

        defaultParamType = 1;
        setFunctionId((byte) 92);
        setTableIndex((byte) 10);
    }

    /**
     * Default per parameter position np: zero for the row, ERROR_VALUE_SECOND for the column, 1.0
     * for the mode, true for A1 style, and the empty string for anything later, which means no
     * sheet prefix.
     */
    public Object getDefaultValue(int np) {

        switch (np) {
        case 0:
            return ZERO_DOUBLE;
        case 1:
            return ERROR_VALUE_SECOND;
        case 2:
            return ONE_DOUBLE;
        case 3:
            return TRUE_BOOLEAN;
        default:
            return "";
        }
    }

    public int[] getParamClasses() {

        return new int[] {1, 1, 1, 1, 1 };
    }

    public int getArity() {

        return 1;
    }

    public boolean isVolatile() {

        return true;
    }

    final protected Object compute(CalcDocument cdoc, Object[] args, int sheetIndex, int baseRow, int baseCol) {
        // The int cast truncates toward zero, so a row of 2.9 becomes 2.
        int row = (int) ((Number) args[0]).doubleValue();
        int col = (int) ((Number) args[1]).doubleValue();

        int absRelNum = 1;
        boolean a1Type = true;
        String sheetName = "";

        int numArgs = args.length;
        if (numArgs >= 3) {
            absRelNum = (int) ((Number) args[2]).doubleValue();
            // Only modes 1 to 8 are accepted; 5 to 8 reuse the meaning of 1 to 4, so 6 is handled
            // as 2.
            if (absRelNum < 1 || absRelNum > 8) {
                return new ErrorValue((byte) 2);
            }
            if (absRelNum > 4) {
                absRelNum -= 4;
            }

            if (numArgs >= 4) {
                // A FormulaUtils object in the style slot keeps A1 style; any other value must be
                // a Boolean for the cast to succeed.
                if (args[3] instanceof FormulaUtils) {
                    a1Type = true;
                } else {
                    a1Type = (Boolean) args[3];
                }

                if (numArgs >= 5) {
                    sheetName = (String) args[4];
                }
            }
        }

        Object retobj = null;

        try {
            retobj = formatAddress(row, col, absRelNum, a1Type, sheetName);
        } catch (CalcErrorValue ex) {
            retobj = new ErrorValue(ex.getErrorCode());
        }

        return retobj;
    }

    // A1 style prefixes absolute parts with '$', R1C1 style wraps relative parts in brackets.
    private static final String decorate(String s, boolean a1Type, boolean isRelative) {

        // An omitted row or column stays empty, so it gets neither '$' nor brackets.
        if (s.equals("")) return s;

        if (a1Type) {
            if (isRelative) {
                return s;
            } else {
                return "$" + s;
            }
        } else {
            if (isRelative) {
                return "[" + s + "]";
            } else return s;
        }
    }

    /**
     * Row must be 0 to 65536 and column 0 to 256. A zero leaves that part out of the address,
     * which only the R1C1 style allows.
     */
    public static String formatAddress(int row, int column,
                int absRelNum, boolean a1Type, String sheetName) throws CalcErrorValue {

        if (row < 0 || row > 0x10000 || column < 0 || column > 0x100) {
            throw new CalcErrorValue((byte) 2);
        }

        String address = "";
        String row_num = (row == 0) ? "" : row + "";
        // A1 style takes the label from columnLabel with a zero-based index (column - 1), while
        // R1C1 uses the plain number.
        String col_num = (column == 0) ? "" : ((a1Type) ? CcDocumentRowRange.columnLabel(column - 1, true, false, 0) : column + "");

        // A1 style cannot leave a part out, so a zero row or column gives error code 2 before any
        // mode is looked at.
        if (a1Type && (row == 0 || column == 0)) {
            throw new CalcErrorValue((byte) 2);
        }

        // A mode outside 1 to 4 matches no case and leaves address empty, so only the sheet
        // prefix, if any, is returned.
        switch (absRelNum) {
        case 1:
            // Mode 1 makes both parts absolute and needs both of them; for example row 3, column 2
            // in R1C1 gives "R3C2".
            if (row > 0 && column > 0) {
                address = (a1Type) ? (decorate(col_num, a1Type, false) + decorate(row_num, a1Type, false))
                                  : ("R" + row_num + "C" + col_num);
            } else throw new CalcErrorValue((byte) 2);
            break;
        case 2:
            // Mode 2 has an absolute row and a relative column; for example row 3, column 2 in
            // R1C1 gives "R3C[2]".
            if (row > 0) {
                address = (a1Type) ? (col_num + decorate(row_num, a1Type, false))
                                  : ("R" + row_num + "C" + decorate(col_num, a1Type, true));
            } else throw new CalcErrorValue((byte) 2);
            break;
        case 3:
            // Mode 3 has a relative row and an absolute column; for example row 3, column 2 in
            // R1C1 gives "R[3]C2".
            if (column > 0) {
                address = (a1Type) ? (decorate(col_num, a1Type, false) + row_num)
                                  : ("R" + decorate(row_num, a1Type, true) + "C" + col_num);
            } else throw new CalcErrorValue((byte) 2);
            break;
        case 4:
            // Mode 4 is the only mode that allows a zero part in R1C1, because decorate leaves the
            // empty text bare; for example row 0, column 2 gives "RC[2]".
            address = (a1Type) ? (decorate(col_num, a1Type, true) + decorate(row_num, a1Type, true))
                              : ("R" + decorate(row_num, a1Type, true) + "C" + decorate(col_num, a1Type, true));
            break;
        }

        // For example, sheet "Data" with "R3C2" gives "Data!R3C2".
        return (sheetName.equals("")) ? address : (sheetName + '!' + address);
    }
}
