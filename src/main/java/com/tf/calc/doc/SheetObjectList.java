/*
 * Defined name whose formula bytes FormulaShifter adjusts on row edits, and which carries an
 * identity-unique list of CellChange entries. Edits that work on a sheet pass getSheetNumber() - 1
 * as the sheet index. Static helpers test name characters, turn arbitrary text into a name, and
 * find where a name ends in a character buffer. Before scanning, findValidNameEnd parses the
 * buffer as a formula against the book held by CalcViewRegistry.
 */
package com.tf.calc.doc;

import com.tf.calc.edit.CellChange;
import com.tf.calc.formula.FormulaScanner;
import com.tf.calc.formula.FormulaShifter;
import com.tf.calcview.CalcViewRegistry;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DefinedName;

public class SheetObjectList extends DefinedName implements SheetEditor {

    /**
     * Replaced by a fresh array on every add and remove, with length equal to the item count; it
     * starts empty.
     */
    CellChange items[];


    public SheetObjectList(CalcBook b, String name, byte[] formula, int baseRow, short sheetIndex) {
        super(b, name, formula, baseRow, sheetIndex);
        this.items = new CellChange[0];
    }


    /**
     * Copies the formula bytes and the item array, but the copy shares the same CellChange
     * objects.
     */
    public Object clone() {
        byte[] copy = null;
        if (this.getFormula() != null) {
            copy = new byte[this.getFormula().length];
            System.arraycopy(this.getFormula(), 0, copy, 0, copy.length);
        }
        final SheetObjectList n = new SheetObjectList(this.getBook(), this.getName(), copy, this.getSheetNumber(), this.getOptions());
        n.setSheetNumber(this.getSheetNumber());

        CellChange cc[] = new CellChange[this.items.length];
        for (int i = this.items.length - 1; i > -1; i--) {
            cc[i] = items[i];
        }
        n.setItems(cc);

        return n;
    }

    /**
     * A CellChange already present by identity is ignored; otherwise the array grows by one, for
     * example from 2 to 3 items, with the new item last.
     */
    public final void addItem(CellChange ct) {
        for (int i = this.items.length - 1; i > -1; i--) {
            if (this.items[i] == ct) {
                return;
            }
        }

        CellChange n[] = new CellChange[this.items.length + 1];
        System.arraycopy(this.items, 0, n, 0, this.items.length);
        this.items = n;
        this.items[this.items.length - 1] = ct;
    }


    /**
     * Removes the last identical entry by copying the items before and after it; for example,
     * removing b from [a,b,c] gives [a,c]. An absent item leaves the list unchanged.
     */
    public final void removeItem(CellChange ct) {
        int i;
        for (i = this.items.length - 1; i > -1; i--) {
            if (this.items[i] == ct) {
                break;
            }
        }

        if (i > -1) {
            CellChange n[] = new CellChange[this.items.length - 1];
            System.arraycopy(this.items, 0, n, 0, i);
            System.arraycopy(this.items, i + 1, n, i, this.items.length - i - 1);
            this.items = n;
        }
    }

    public final CellChange getItem(int index) {
        return this.items[index];
    }

    /**
     * Returns the internal array itself, so writes into it change this list.
     */
    public final CellChange[] getItems() {
        return this.items;
    }

    public final void setItems(CellChange arr[]) {
        this.items = arr;
    }


    public final int getItemCount() {
        return this.items.length;
    }

    public final void clear() {
    }

    /**
     * A negative rel deletes rows at insertedRow; zero or a positive rel inserts them.
     */
    public final void insertSpace(int insertedRow, int rel) {
        if (rel < 0) {
            FormulaShifter.deleteRows(this.getBook(), this.getFormula(), insertedRow);
        } else {
            FormulaShifter.insertRows(this.getBook(), this.getFormula(), insertedRow);
        }
    }

    public final void putEntry(int newRow, CcDocumentRowRange range, int rel, boolean shiftInside) {
        FormulaShifter.shiftRangeRefs(this.getBook(), this.getFormula(), this.getSheetNumber() - 1, newRow, range, rel, shiftInside);
    }

    public final void removeSpace(int startRow, int count) {
        FormulaShifter.moveRows(this.getBook(), this.getFormula(), startRow, count);
    }

    public void replaceEntry(int startRow, CcDocumentRowRange remove, int offset, CcDocumentRowRange insert) {
        this.setFormula(FormulaShifter.adjustFormulaForRange(this.getBook(), this.getFormula(), this.getSheetNumber() - 1, startRow, remove, offset, insert));
    }

    public void addEntry(int startRow, CcDocumentRowRange insert) {
        FormulaShifter.restrictRefsToRange(this.getBook(), this.getFormula(), startRow, insert);
    }

    /**
     * Anything not rejected by isInvalidNameChar may start a name except a digit, so '.' and
     * characters above 0x80 are allowed.
     */
    public static final boolean isNameStart(char ch) {
        return !isInvalidNameChar(ch) && !Character.isDigit(ch);
    }

    public static final boolean isNameChar(char ch) {
        return (Character.isJavaLetterOrDigit(ch) || ch == '.' || ch == '_' || ch == '?' || ch == '\\');
    }

    /**
     * A leading ASCII digit gets an underscore prefix. Each invalid character becomes an
     * underscore, but only once a valid character follows, so trailing invalid characters are
     * dropped. Example: "1 a-b " gives "_1_a_b".
     */
    public static String toIdentifier(String name) {
        char chars[] = name.toCharArray();
        StringBuffer sb = new StringBuffer();
        StringBuffer lastInvalid = new StringBuffer();

        if (chars[0] >= '0' && chars[0] <= '9') {
            sb.append('_');
        }

        for (int i = 0; i < chars.length; i++) {
            if (isInvalidNameChar(chars[i])) {
                lastInvalid.append('_');
            } else {
                sb.append(lastInvalid.toString());
                sb.append(chars[i]);

                lastInvalid.setLength(0);
            }
        }

        return sb.toString();
    }

    /**
     * Rejects space through '-', '/', ':' through '@', '[' through '^', '`', '{' through 0x80, and
     * newline; '.', '_' and letters and digits pass.
     */
    private static boolean isInvalidNameChar(char ch) {
        return ((ch >= ' ' && ch <= '-') || (ch == '/') || (ch >= ':' && ch <= '@') || (ch >= '[' && ch <= '^') ||
        (ch == '`') || (ch >= '{' && ch <= 0x80) || (ch == '\n'));
    }

    /**
     * Returns 0 when the whole buffer, prefixed with '=', parses to bytes that classifyFormula
     * ranks 0. If buf[from] cannot start a name, it returns that starting index. Otherwise it
     * returns the first later index that fails isNameChar, or -1 if none fails or any exception
     * occurs. Example: "ab c" scanned from 0 with to 3 returns 2.
     */
    public static final int findValidNameEnd(final char[] buf, int from, final int to) {
        try {
            final String fStr = "=" + String.valueOf(buf);
            final CalcDocument b = (CalcDocument) CalcViewRegistry.getInstance().getBook();
            byte[] bytes = b.getFormulaManager().getParser().parse(fStr);
            if (FormulaScanner.classifyFormula(b, bytes) == 0) {
                return 0;
            }

            if (!isNameStart(buf[from++])) {
                return from - 1;
            }
		    // Caps the scan; from a start at 0, indices 1 through 255 are checked unless to is
		    // smaller.
		    final int end = Math.min(to, from + 254);
            for (; from <= end; ++from) {
                if (!isNameChar(buf[from])) {
                    return from;
                }
            }
        } catch (final Exception ex) {
            return -1;
        }
        return -1;
    }
}
