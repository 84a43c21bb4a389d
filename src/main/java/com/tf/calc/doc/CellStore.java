/*
 * Row storage that holds CalcCell objects for formula cells and reuses them when a cell is
 * rewritten. Each replaceCell overload keeps an existing formula cell, first registering its
 * formula references again through applyCellValues and then re-initializing it in place. If the
 * column holds anything else, a new CalcCell replaces it. copyCell rebuilds a CalcCell from its
 * cached value and long value, so copying never evaluates a formula.
 */
package com.tf.calc.doc;

import com.tf.ccdoc.Cell;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.CellRow;
import com.tf.ccdoc.FormulaCell;
import com.tf.xcom.ccutil.NumericValue;

public class CellStore extends CellRow {

    public CellStore(SheetDocument doc, short rowBase, short capacity, boolean uncachedFlag) {
        super(doc, rowBase, capacity, uncachedFlag);
    }

    protected CellStore(CellStore proto) {
        super(proto);
    }

    /**
     * Reinitialize follows the dependency update, so the update still sees the cell's old position
     * and formula.
     */
    public final void replaceCell(int sheetIndex, int row, int col, byte[] bytes, long numLongValue, byte valueType, short style) {
        NumericValue cv = getCellAt(col);

        if (cv.isFormulaCell()) {
            this.applyCellValues((FormulaCell) cv);
            cv.reinitialize(sheetIndex, row, col, bytes, numLongValue, valueType, style);
        } else {
            setCellAt(col, new CalcCell(getSheet().getBook(), sheetIndex, row, col, bytes, numLongValue, valueType, style));
        }
    }

    public final void replaceCell(int sheetIndex, int row, int col, byte[] bytes, String fmValue, byte valueType, short style) {
        NumericValue cv = getCellAt(col);

        if (cv.isFormulaCell()) {
            this.applyCellValues((FormulaCell) cv);
            cv.reinitialize(sheetIndex, row, col, bytes, fmValue, valueType, style);
        } else {
            setCellAt(col, new CalcCell(getSheet().getBook(), sheetIndex, row, col, bytes, fmValue, valueType, style));
        }
    }

    /**
     * The prototype constructor builds the row, and copyInto then fills in its contents.
     */
    public Object clone() {
        final CellStore clone = new CellStore(this);
        this.copyInto(clone);

        return clone;
    }

    /**
     * Copies use the numeric-value constructor, which does not evaluate the formula again. A
     * constant (a plain NumericValue) is cloned.
     */
    protected final NumericValue copyCell(NumericValue proto) {
        if (!(proto instanceof CalcCell)) {
            return (NumericValue) proto.clone();
        }
        final CalcCell srcCell = (CalcCell) proto;

        return new CalcCell(getSheet().getBook(), srcCell.getSheetIndex(), srcCell.getRow(), srcCell.getCol(),
            srcCell.getCachedValue(), srcCell.getLongValue(), srcCell.getFlags(), srcCell.getStyle());
    }

    /**
     * Intentionally empty, so clearing leaves cell objects untouched.
     */
    protected final void clearCell(NumericValue proto) {
    }

    /**
     * For a member of an array range, only the top-left cell registers dependencies, and it uses
     * the array formula's references. The other members register nothing. A cell without a formula
     * is skipped.
     */
    protected final void applyCellValues(FormulaCell cell) {
        if (cell.getFormula() != null) {
            CalcDocument doc = (CalcDocument) getSheet().getBook();
            FlaggedRangeFormula mdf = (FlaggedRangeFormula) ((SheetDocument) doc.getSheet(cell.getSheetIndex())).getArrayFormulas().getAt(cell.getRow(), cell.getCol());

            if (mdf != null) {
                if ((cell.getRow() == mdf.getRange().getFirstRow()) && (cell.getCol() == mdf.getRange().getFirstCol())) {
                    CellRange values[] = doc.getFormulaManager().getReferences(mdf.getFormula(), cell.getSheetIndex());
                    doc.getEditor().updateDependencies(values, cell.getSheetIndex(), cell.getRow(), cell.getCol(), true);
                }
            } else {
                CellRange values[] = doc.getFormulaManager().getReferences(cell.getFormula(), cell.getSheetIndex());
                doc.getEditor().updateDependencies(values, cell.getSheetIndex(), cell.getRow(), cell.getCol(), true);
            }
        }
    }
}
