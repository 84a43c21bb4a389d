/*
 * Formula cell that evaluates its own result, spreads an array-formula result over the array's
 * range, and rewrites its formula bytes when rows are inserted, removed or moved. The text
 * constructor and reinitialize either store the given text or call applyStoredValue, which
 * evaluates the formula and routes the result through setValue or one of the three fillRange
 * helpers. Array membership is looked up on each call in the sheet's array-formula table. Only the
 * cell at the range's first row and column evaluates the array formula and registers its
 * dependencies; the other cells of the range receive values from it or are invalidated. Row edits
 * hand either the cell's own formula or the array formula's bytes to FormulaShifter, and three
 * bits of the flags byte back the recalc, protected and spilled accessors.
 */
package com.tf.calc.doc;

import com.tf.calc.formula.FormulaShifter;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.Cell;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.DialogHost;
import com.tf.ccdoc.FormulaCell;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.ccutil.NumericValue;

public class CalcCell extends FormulaCell implements SheetEditor {

    /**
     * Copy constructor used by clone; all state is taken over by the superclass.
     */
    protected CalcCell(CalcCell source) {
        super(source);
    }

    public CalcCell(CalcBook b, int sheetIndex, int row, int col, byte cachedValue[], long numLongValue, byte valueType, short style) {
        super(b, sheetIndex, row, col, cachedValue, numLongValue, valueType, style);
    }

    /**
     * fmValue is not passed to the superclass: a null fmValue makes the cell evaluate its formula
     * at once, while a non-null one is stored as text without any evaluation.
     */
    public CalcCell(CalcBook b, int sheetIndex, int row, int col, byte cachedValue[], String fmValue, byte valueType, short style) {
        super(b, sheetIndex, row, col, cachedValue, valueType, style);

        if (fmValue == null) {
            this.applyStoredValue(sheetIndex, row, col);
        } else {
            this.setText(fmValue);
        }
    }


    /**
     * When a formula is present and bit 0x1 of mode is set, the formula's references are
     * registered again as dependencies of this cell before the superclass builds the record. For a
     * member of an array range, the array formula's bytes are used, but only at the range's
     * top-left cell. Other members leave bytes null, so only the anchor registers the shared
     * references.
     */
    public NumericValue prepareRecord(int mode, short baseRow, boolean keepLocked) {
        if (this.getFormula() != null) {
            CalcDocument doc = (CalcDocument) this.book;
            byte bytes[] = null;
            FlaggedRangeFormula mdf = (FlaggedRangeFormula) ((SheetDocument) doc.getSheet(this.getSheetIndex())).getArrayFormulas().getAt(this.getRow(), this.getCol());

            if (mdf != null) {
                if (mdf.getRange().getFirstRow() == this.getRow() && mdf.getRange().getFirstCol() == this.getCol()) {
                    bytes = mdf.getFormula();
                }
            } else {
                bytes = this.getFormula();
            }

            // Bit 0x1 of mode selects the dependency update; the superclass call below runs
            // whether or not the bit is set.
            if (bytes != null && (mode & 1) == 1) {
                doc.getEditor().updateDependencies(((CalcDocument) this.getDocument()).getFormulaManager().getReferences(bytes, this.getSheetIndex()), this.getSheetIndex(), this.getRow(), this.getCol(), true);
            }
        }

        return super.prepareRecord(mode, baseRow, keepLocked);
    }

    /**
     * Converts an evaluation result into this cell's stored value by its runtime type. A null
     * argument returns with the cell unchanged. Any type not matched by an earlier branch is cast
     * to ErrorValue and its code is stored.
     */
    public final void setValue(Object value) {
        if (value == null) {
            return;
        }

        // A Cell, as passed by fillRangeFromReference, is replaced by its own value and then
        // dispatched by the branches below.
        if (value instanceof Cell) {
            value = ((Cell) value).getValue();
        }

        // For a two-dimensional result, only element [0][0] reaches this cell; an Object element
        // is dispatched again through setValue.
        if (value instanceof Object[][]) {
            this.setValue(((Object[][]) value)[0][0]);
        } else if (value instanceof double[][]) {
            this.setNumber(((double[][]) value)[0][0]);
        } else if (value instanceof CcDocumentRowRange) {
            this.setValueFromReference(value);
        } else if (value instanceof CellRange) {
            this.setError((byte) 15);
        } else if (value instanceof String) {
            this.setText((String) value);
        } else if (value instanceof Double) {
            this.setNumber(((Double) value).doubleValue());
        } else if (value instanceof Boolean) {
            this.setBoolean(((Boolean) value).booleanValue());
        } else if (value == null) {
            this.setNumber(0.0D);
        } else {
            this.setError(((ErrorValue) value).getCode());
        }
    }

    /**
     * Writes a double[][] result over the array range. Position (0,0) is this cell, and every
     * other position is fetched from the sheet. A 1x1 result is copied into every cell. A
     * single-row result is repeated down every row, and columns beyond its width get error 6. A
     * single-column result is repeated across the columns, and rows beyond its height get error 6.
     * A full matrix fills the cells inside its bounds and puts error 6 elsewhere. Example: a 2x3
     * range with {{1,2}} gives 1, 2 and error 6 in both rows.
     */
    private void fillRangeFromDoubles(Object result, CcDocumentRowRange range, SheetDocument doc) {
        int startRow = range.getFirstRow();
        int startCol = range.getFirstCol();

        CalcCell cell;
        double value[][] = (double[][]) result;

        for (int i = 0; i < range.getRowCount(); i++) {
            for (int j = 0; j < range.getColCount(); j++) {
                // The anchor is written through this object rather than by looking it up in the
                // sheet.
                if (i == 0 && j == 0) {
                    this.setValue(new Double(value[0][0]));
                } else {
                    cell = (CalcCell) doc.getCell(startRow + i, startCol + j);

                    if (value.length == 1 && value[0].length == 1) {	// 1 x 1
                        cell.setValue(new Double(value[0][0]));
                    } else if (value.length == 1) {		// single row
                        if (j >= value[0].length) {
                            cell.setValue(new ErrorValue((byte) 6));
                        } else {
                            cell.setValue(new Double(value[0][j % value[0].length]));
                        }
                    } else if (value[0].length == 1) {		// single column
                        if (i >= value.length) {
                            cell.setValue(new ErrorValue((byte) 6));
                        } else {
                            cell.setValue(new Double(value[i % value.length][0]));
                        }
                    } else {
                        if (i < value.length && j < value[0].length) {
                            cell.setValue(new Double(value[i][j]));
                        } else {
                            cell.setValue(new ErrorValue((byte) 6));
                        }
                    }
                }
            }
        }
    }

    /**
     * Same layout rules as fillRangeFromDoubles, but each element goes through setValue, so
     * strings, booleans, errors and nested ranges each take their own branch. For example,
     * {{"a"},{"b"}} over a 2x2 range puts "a" in both cells of row 0 and "b" in both cells of row
     * 1.
     */
    private void fillRangeFromObjects(Object result, CcDocumentRowRange range, SheetDocument doc) {
        int startRow = range.getFirstRow();
        int startCol = range.getFirstCol();

        CalcCell cell;
        Object value[][] = (Object[][]) result;

        for (int i = 0; i < range.getRowCount(); i++) {
            for (int j = 0; j < range.getColCount(); j++) {
                if (i == 0 && j == 0) {
                    this.setValue(value[0][0]);
                } else {
                    cell = (CalcCell) doc.getCell(startRow + i, startCol + j);

                    if (value.length == 1 && value[0].length == 1) {	// 1 x 1
                        cell.setValue(value[0][0]);
                    } else if (value.length == 1) {		// single row
                        if (j >= value[0].length) {
                            cell.setValue(new ErrorValue((byte) 6));
                        } else {
                            cell.setValue(value[0][j % value[0].length]);
                        }
                    } else if (value[0].length == 1) {		// single column
                        if (i >= value.length) {
                            cell.setValue(new ErrorValue((byte) 6));
                        } else {
                            cell.setValue(value[i % value.length][0]);
                        }
                    } else {
                        if (i < value.length && j < value[0].length) {
                            cell.setValue(value[i][j]);
                        } else {
                            cell.setValue(new ErrorValue((byte) 6));
                        }
                    }
                }
            }
        }
    }

    /**
     * Spreads a reference result over the array range using the same layout rules, reading each
     * value from the matching cell of the referenced area. The values are read from the sheet
     * named by a DialogHost's first sheet, or from the array's own sheet for a plain range. Cells
     * are passed whole to setValue, which unwraps them.
     */
    private void fillRangeFromReference(Object result, CcDocumentRowRange range, SheetDocument doc) {
        SheetDocument sourceDoc;

        if (result instanceof DialogHost) {
            sourceDoc = (SheetDocument) this.book.getSheet(((DialogHost) result).getFirstSheet());
        } else {
            sourceDoc = doc;
        }

        int startRow = range.getFirstRow();
        int startCol = range.getFirstCol();

        CalcCell cell;
        CcDocumentRowRange value = (CcDocumentRowRange) result;

        for (int i = 0; i < range.getRowCount(); i++) {
            for (int j = 0; j < range.getColCount(); j++) {
                if (i == 0 && j == 0) {
                    // The anchor takes the referenced area's top-left cell.
                    this.setValue(sourceDoc.getCell(value.getFirstRow(), value.getFirstCol()));
                } else {
                    cell = (CalcCell) doc.getCell(startRow + i, startCol + j);

                    // A single referenced cell is copied into every target cell.
                    if (value.isSingleCell()) {
                        cell.setValue(sourceDoc.getCell(value.getFirstRow(), value.getFirstCol()));
                    } else if (value.getRowCount() == 1) {	// single row
                        if (j >= value.getColCount()) {
                            cell.setValue(new ErrorValue((byte) 6));
                        } else {
                            cell.setValue(sourceDoc.getCell(value.getFirstRow(), value.getFirstCol() + j));
                        }
                    } else if (value.getColCount() == 1) {	// single column
                        if (i >= value.getRowCount()) {
                            cell.setValue(new ErrorValue((byte) 6));
                        } else {
                            cell.setValue(sourceDoc.getCell(value.getFirstRow() + i, value.getFirstCol()));
                        }
                    } else {
                        if (i < value.getRowCount() && j < value.getColCount()) {
                            cell.setValue(sourceDoc.getCell(value.getFirstRow() + i, value.getFirstCol() + j));
                        } else {
                            cell.setValue(new ErrorValue((byte) 6));
                        }
                    }
                }
            }
        }
    }

    /**
     * Evaluates the formula and stores the result. If the sheet is missing, nothing happens. A
     * cell outside any array takes the evaluation result through setValue. Inside an array, only
     * the top-left cell evaluates, and it then writes every cell of the range by result type.
     * Other members do nothing here, because the anchor fills them.
     */
    private void applyStoredValue(int sheetIndex, int row, int col) {
        SheetDocument doc = (SheetDocument) this.book.getSheet(sheetIndex);

        if (doc == null) {
            return;
        }

        RangeFormula mdf = doc.getArrayFormulas().getAt(row, col);
        Object value;

        if (mdf != null) {
            if ((mdf.getRange().getFirstRow() == row) && (mdf.getRange().getFirstCol() == col)) {
                CcDocumentRowRange range = mdf.getRange();
                CalcDocument calcDoc = (CalcDocument) this.book;
                value = calcDoc.getFormulaManager().getEvaluator().evaluateCell(this);
                if (value instanceof CcDocumentRowRange) {
                    fillRangeFromReference(value, range, doc);
                } else if (value instanceof Object[][]) {
                    Object[][] dbResult = (Object[][]) value;

                    // A 1x1 Object[][] holding a reference is unwrapped, so that the referenced
                    // cells are spread over the range rather than one reference being resolved per
                    // cell.
                    if (dbResult.length == 1 && dbResult[0].length == 1 && dbResult[0][0] instanceof CcDocumentRowRange) {
                        fillRangeFromReference(dbResult[0][0], range, doc);
                    } else {
                        fillRangeFromObjects(value, range, doc);
                    }
                } else if (value instanceof double[][]) {
                    fillRangeFromDoubles(value, range, doc);
                } else {
                    // Any other result is a single value written to every cell of the range; for
                    // example, 5.0 over a 2x2 array fills all four cells with 5.0.
                    for (int i = range.getFirstRow(); i <= range.getLastRow(); i++) {
                        for (int j = range.getFirstCol(); j <= range.getLastCol(); j++) {
                            if (i == range.getFirstRow() && j == range.getFirstCol()) {
                                this.setValue(value);
                            } else {
                                ((CalcCell) doc.getCell(i, j)).setValue(value);
                            }
                        }
                    }
                }
            }
        } else {
            value = ((CalcDocument) this.book).getFormulaManager().getEvaluator().evaluateCell(this);
            this.setValue(value);
        }
    }

    /**
     * Re-initializes an existing cell in place, so that CellStore.replaceCell can reuse the
     * object. The style is set before the superclass re-initializes position, cached value and
     * type. After that it follows the same text-or-evaluate rule as the text constructor.
     */
    public final void reinitialize(int sheetIndex, int row, int col,
        byte cachedValue[], String fmValue, byte valueType, short style) {
        super.setStyle(style);
        super.initialize(sheetIndex, row, col, cachedValue, valueType);
        if (fmValue == null) {
            this.applyStoredValue(sheetIndex, row, col);
        } else {
            this.setText(fmValue);
        }
    }

    /**
     * Resolves a reference to one value for this cell. A DialogHost must name a single sheet; if
     * it does not, or if its first sheet is 65535, the cell gets error 23. A plain range uses this
     * cell's own sheet.
     */
    private void setValueFromReference(Object value) {
        int sheetIndex;
        CcDocumentRowRange range;

        if (value instanceof DialogHost) {
            DialogHost dialogHost = (DialogHost) value;

            // a reference spanning several sheets cannot give a single value
            if ((dialogHost.getFirstSheet() != dialogHost.getLastSheet())
                || (dialogHost.getFirstSheet() == 65535)) {
                this.setError((byte) 23);

                return;
            }

            sheetIndex = dialogHost.getFirstSheet();
        } else {
            sheetIndex = this.getSheetIndex();
        }

        range = (CcDocumentRowRange) value;

        ActiveSheet sheet = getDocument().getSheet(sheetIndex);
        // If the sheet is not found, the method returns and the cell keeps its previous value.
        if (sheet == null) {
            return;
        }

        // a range is reduced to the cell in this cell's column or row
        if (range.isSingleCell()) {
            NumericValue cv = sheet.getCellValue(range.getFirstRow(), range.getFirstCol());

            // An empty referenced cell reads as 0.
            if (cv == null) {
                this.setNumber(0.0D);
            } else {
                this.setResultValue(cv);
            }
        } else if (range.containsCol(this.getCol()) && range.isSingleRow()) {
            NumericValue cv = getDocument().getSheet(sheetIndex)
                                 .getCellValue(range.getFirstRow(), this.getCol());

            if (cv == null) {
                this.setNumber(0.0D);
            } else {
                this.setResultValue(cv);
            }
        } else if (range.containsRow(this.getRow()) && range.isSingleCol()) {
            NumericValue cv = getDocument().getSheet(sheetIndex)
                                 .getCellValue(this.getRow(), range.getFirstCol());

            if (cv == null) {
                this.setNumber(0.0D);
            } else {
                this.setResultValue(cv);
            }
        } else {
            this.setError((byte) 15);
        }
    }


    /**
     * With a formula, the result comes from the formatter and is wrapped in braces when the cell
     * belongs to any array range, not only at its anchor; for example, text 3 becomes {3}. Without
     * a formula, the text is built from the cell's error code.
     */
    public final String getDisplayText() {

        String text;
        if (this.getFormula() != null) {
            text = ((CalcDocument) this.book).getFormulaManager().getFormatter().format(this);
            // A null result from the formatter is returned as null and never wrapped.
            if (text != null) {
                SheetDocument doc = (SheetDocument) this.book.getSheet(this.getSheetIndex());
                if (doc != null) {
                    if (doc.getArrayFormulas().getAt(this.getRow(), this.getCol()) != null) {
                        text = "{" + text + '}';
                    }
                }
            }
        } else {
            text = new String(ErrorValue.toChars(this.getError()));
        }

        return text;
    }

    /**
     * Copies a looked-up value by testing number, text, boolean and error in that order; a value
     * of none of these kinds is stored as 0.
     */
    private void setResultValue(NumericValue value) {
        if (value.isNumber()) {
            this.setNumber(value.getNumber());
        } else if (value.isText()) {
            this.setText(value.getText());
        } else if (value.isBoolean()) {
            this.setBoolean(value.getBoolean());
        } else if (value.isError()) {
            this.setError(value.getError());
        } else {
            this.setNumber(0.0D);
        }
    }

    /**
     * Clearing does not empty the cell: it evaluates the stored formula again, with the same array
     * handling as construction.
     */
    public final void clear() {
        this.applyStoredValue(this.getSheetIndex(), this.getRow(), this.getCol());
    }

    /**
     * A negative count selects row deletion at startRow and any other count selects insertion. The
     * count is not passed on, and no result from the shifter is stored here. Inside an array, the
     * array formula's bytes are shifted instead, and every cell of the range except the top-left
     * one is invalidated.
     */
    public final void insertSpace(int startRow, int count) {

        SheetDocument doc = (SheetDocument) this.book.getSheet(this.getSheetIndex());

        FlaggedRangeFormula mdf = (FlaggedRangeFormula) doc.getArrayFormulas().getAt(this.getRow(), this.getCol());

        if (mdf == null) {
            if (count < 0) {
                FormulaShifter.deleteRows(this.book, this.getFormula(), startRow);
            } else {
                FormulaShifter.insertRows(this.book, this.getFormula(), startRow);
            }
        } else {
            if (count < 0) {
                FormulaShifter.deleteRows(this.book, mdf.getFormula(), startRow);
            } else {
                FormulaShifter.insertRows(this.book, mdf.getFormula(), startRow);
            }

            CcDocumentRowRange range = mdf.getRange();

            for (int i = range.getFirstRow(); i <= range.getLastRow(); i++) {
                for (int j = range.getFirstCol(); j <= range.getLastCol(); j++) {
                    CalcCell cell = (CalcCell) doc.getCell(i, j);

                    boolean isMdf = (i == range.getFirstRow()) && (j == range.getFirstCol());

                    if (!isMdf) {
                        cell.invalidate(this.getSheetIndex());
                    }
                }
            }
        }
    }

    /**
     * Shifts references relative to the given range. For a member of an array, both the cell's own
     * formula and the array formula's bytes are passed to the shifter.
     */
    public final void putEntry(int newRow, CcDocumentRowRange range, int rel, boolean shiftInside) {
        byte mdfBytes[];
        FlaggedRangeFormula mdf = (FlaggedRangeFormula) ((SheetDocument) this.book.getSheet(this.getSheetIndex())).getArrayFormulas().getAt(this.getRow(), this.getCol());

        if (mdf == null) {
            FormulaShifter.shiftRefsInRange(this.book, this.getFormula(), this.getSheetIndex(), this.getRow(), this.getCol(), newRow, range, rel, shiftInside);
        } else {
            mdfBytes = mdf.getFormula();
            FormulaShifter.shiftRefsInRange(this.book, this.getFormula(), this.getSheetIndex(), this.getRow(), this.getCol(), newRow, range, rel, shiftInside);
            FormulaShifter.shiftRefsInRange(this.book, mdfBytes, this.getSheetIndex(), this.getRow(), this.getCol(), newRow, range, rel, shiftInside);
        }
    }

    /**
     * Moves references by count rows starting at startRow, either in the cell's own formula or in
     * the array formula. For an array, the other cells of its range are then invalidated as in
     * insertSpace.
     */
    public final void removeSpace(int startRow, int count) {
        SheetDocument doc = (SheetDocument) this.book.getSheet(this.getSheetIndex());
        FlaggedRangeFormula mdf = (FlaggedRangeFormula) doc.getArrayFormulas().getAt(this.getRow(), this.getCol());

        if (mdf == null) {
            FormulaShifter.moveRows(this.book, this.getFormula(), startRow, count);
        } else {
            byte mdfBytes[] = mdf.getFormula();
            FormulaShifter.moveRows(this.book, mdfBytes, startRow, count);

            CcDocumentRowRange range = mdf.getRange();

            for (int i = range.getFirstRow(); i <= range.getLastRow(); i++) {
                for (int j = range.getFirstCol(); j <= range.getLastCol(); j++) {
                    CalcCell cell = (CalcCell) doc.getCell(i, j);
                    boolean isMdf = (i == range.getFirstRow()) && (j == range.getFirstCol());

                    if (!isMdf) {
                        cell.invalidate(this.getSheetIndex());
                    }
                }
            }
        }
    }

    /**
     * Unlike the other edits, this one stores the shifter's returned bytes, either on the cell or
     * on the array formula.
     */
    public void replaceEntry(int startRow, CcDocumentRowRange remove, int offset, CcDocumentRowRange insert) {
        FlaggedRangeFormula mdf = (FlaggedRangeFormula) ((SheetDocument) this.book.getSheet(this.getSheetIndex())).getArrayFormulas().getAt(this.getRow(), this.getCol());

        if (mdf == null) {
            this.setFormula(FormulaShifter.adjustFormulaForRange(this.book, this.getFormula(), this.getSheetIndex(), startRow, remove, offset, insert));
        } else {
            mdf.setFormula(FormulaShifter.adjustFormulaForRange(this.book, mdf.getFormula(), this.getSheetIndex(), startRow, remove, offset, insert));
        }
    }

    /**
     * Only the cell's own formula is restricted, even when the cell belongs to an array.
     */
    public void addEntry(int startRow, CcDocumentRowRange insert) {
        FormulaShifter.restrictRefsToRange(this.book, this.getFormula(), startRow, insert);
    }


    /**
     * Bit 0x1 of the flags byte; the two getters below test bits 0x2 and 0x8.
     */
    public final boolean isNeedsRecalc() {
        return (this.getFlags() & 1) == 1;
    }

    public final boolean isProtected() {
        return (this.getFlags() & 2) == 2;
    }

    public final boolean isSpilled() {
        return (this.getFlags() & 8) == 8;
    }

    public final void setNeedsRecalc(boolean flag) {
        // ORing sets the bit, and ANDing with its complement clears it without touching other
        // bits; for example, flags 0x0B with false become 0x0A.
        this.setFlags(flag ? ((byte) (this.getFlags() | 1)) : ((byte) (this.getFlags() & -2)));
    }

    public final void setProtected(boolean flag) {
        this.setFlags(flag ? ((byte) (this.getFlags() | 2)) : ((byte) (this.getFlags() & -3)));
    }

    public final void setSpilled(boolean flag) {
        this.setFlags(flag ? ((byte) (this.getFlags() | 8)) : ((byte) (this.getFlags() & -9)));
    }

    /**
     * The copy goes through the protected copy constructor, so no evaluation runs.
     */
    public Object clone() {
        return new CalcCell(this);
    }

}
