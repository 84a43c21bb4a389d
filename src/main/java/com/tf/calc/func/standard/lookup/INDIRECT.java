/*
 * Returns the value of one cell named by text. compute reads the text and an optional A1/R1C1 flag
 * and calls resolveReference, turning a thrown CalcErrorValue into an ErrorValue. resolveReference
 * first looks the text up among the document's name entries with findSheetByName. If none matches,
 * it parses the text as a cell reference relative to row and col. Either way exactly one cell must
 * result, and it is read from the sheet at sheetIndex. Each failure along the way throws error
 * code 3.
 */
package com.tf.calc.func.standard.lookup;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.NameEntry;
import com.tf.ccformula.ErrorValue;

public class INDIRECT extends AbstractFunction {

    public INDIRECT() {

        defaultParamType = 1;
        setFunctionId((byte) 93);
        setTableIndex((byte) 14);

    }

    /**
     * Default per parameter position: ERROR_VALUE_FIRST for the reference text, false for any
     * later position.
     */
    public Object getDefaultValue(int np) {

        if (np == 0) return ERROR_VALUE_FIRST;
        else return FALSE_BOOLEAN;
    }

    public int[] getParamClasses() {

        return new int[] {1, 1 };
    }

    public int getArity() {

        return 3;
    }

    public boolean isVolatile() {

        return true;
    }

    final protected Object compute(CalcDocument cdoc, Object[] args, int sheetIndex, int row, int col) {
        Object retobj = null;

        try {
            String refStr = (String) args[0];
            boolean isA1Style = true;
            if (args.length > 1) {
                // Without a second argument the text is read in A1 style; the flag is passed
                // negated to parseCellRef.
                isA1Style = ((Boolean) args[1]).booleanValue();
            }

            retobj = resolveReference(cdoc, sheetIndex, refStr, isA1Style, row, col);
        } catch (CalcErrorValue ex) {
            retobj = new ErrorValue(ex.getErrorCode());
        }
        return retobj;
    }

    /*
     * function is hidden?
     */
    public boolean isHidden() {

        return true;
    }

    public static Object resolveReference(CalcDocument cdoc, int sheetIndex, String refStr, boolean isA1Style,
                    int row, int col) throws CalcErrorValue {

        CcDocumentRowRange rsr = null;
        CellRange sr = null;
        NameEntry named_sheet_ref = null;
        char[] refChars;
        Object retobj = null;

        if (refStr == null || (refChars = refStr.toCharArray()) == null) {
            throw new CalcErrorValue((byte) 3);
        }

        // A matching name entry takes precedence, so a name whose text looks like a cell reference
        // resolves through the name.
        if ((named_sheet_ref = findSheetByName(cdoc, refStr)) != null) {

            sr = CellRange.parseRange(cdoc, named_sheet_ref.getRef());
            // A name covering several areas is rejected; only area 0 is used below.
            if (sr.getRangeCount() > 1) {
                throw new CalcErrorValue((byte) 3);
            }

            rsr = sr.getRange(0);

            if (!rsr.isSingleCell()) {
                throw new CalcErrorValue((byte) 3);
            }

            SheetDocument sdoc = (SheetDocument) cdoc.getSheet(sheetIndex);

            // A locked cell gives error code 3 on this path, while the parsing path checks
            // isCellReserved instead.
            if (sdoc.isCellLocked(rsr.getFirstRow(), rsr.getFirstColumn())) {
                throw new CalcErrorValue((byte) 3);
            }

            // A formula cell yields its stored cell value object; any other cell is read as a
            // number and wrapped in a Double.
            if (sdoc.isFormulaCell(rsr.getFirstRow(), rsr.getFirstColumn())) {
                retobj = sdoc.getCellValue(rsr.getFirstRow(), rsr.getFirstColumn());
            } else {
                retobj = new Double(sdoc.getNumericValue(rsr.getFirstRow(), rsr.getFirstColumn()));
            }
        } else {

            char[] chs = refStr.toCharArray();

            try {
                rsr = new CcDocumentRowRange();
                // row and col serve as the base for relative parts of the reference, and any
                // exception while parsing becomes error code 3.
                CcDocumentRowRange.parseCellRef(rsr, row, col, chs, 0, chs.length, !isA1Style);
            } catch (Exception ex) {
                throw new CalcErrorValue((byte) 3);
            }

            if (!rsr.isSingleCell()) {
                throw new CalcErrorValue((byte) 3);
            }

            SheetDocument sdoc = (SheetDocument) cdoc.getSheet(sheetIndex);

            if (sdoc.isCellReserved(rsr.getFirstRow(), rsr.getFirstColumn())) {
                throw new CalcErrorValue((byte) 3);
            }

            if (sdoc.isFormulaCell(rsr.getFirstRow(), rsr.getFirstColumn())) {
                retobj = sdoc.getCellValue(rsr.getFirstRow(), rsr.getFirstColumn());
            } else {
                retobj = new Double(sdoc.getNumericValue(rsr.getFirstRow(), rsr.getFirstColumn()));
            }
        }

        return retobj;
    }

    /**
     * Returns the last name entry of the document whose name equals the given string, or null.
     */
    public static NameEntry findSheetByName(CalcDocument cdoc, String sheet_name) {

        NameEntry n = null;

        NameEntry[] ni = cdoc.getNameEntries();

        // A document with no name entries makes the lookup fail, so the caller falls back to
        // parsing the text.
        if (ni == null) return null;

        for (int i = 0; i < ni.length; i++) {
            // compareTo needs an exact, case-sensitive match, so "total" does not find an entry
            // named "Total".
            if (sheet_name.compareTo(ni[i].getName()) == 0) {
                n = ni[i];
            }
        }
        return n;
    }
}
