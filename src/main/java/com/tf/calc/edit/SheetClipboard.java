/*
 * Snapshots part of a sheet at construction so it can be pasted later. It keeps the range formulas
 * touching the range with positions relative to the copied origin, and clones of the merged
 * regions inside it. It also keeps the merged regions overlapping the range, each with a clone of
 * its top-left cell value, plus the comments in the range with their shapes. Paste-time methods
 * turn stored positions into target positions by adding the target minus the origin. Arrays and
 * the formula map stay null when the range holds nothing of that kind, and the plain getters pass
 * those nulls on.
 */
package com.tf.calc.edit;

import com.tf.calc.doc.FlaggedRangeFormula;
import com.tf.calc.doc.RangeFormulaList;
import com.tf.calcview.view.ShapeDeleteMode;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CommentRecord;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;
import com.tf.drawing.ViewportModel;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class represent the internal clipboard of a book.<br>
 * Include range formulas, merged ranges, comments and shapes in itself.
 */
public class SheetClipboard extends com.tf.calcedit.edit.ClipboardContent {

    private RangeFormulaList cellMap;

    private com.tf.ccdoc.CommentRecord[] cells;

    private DrawingShape[] shapes;

    private CcDocumentRowRange[] mergedRanges;

    private CcDocumentRowRange[] floatRanges;

    private com.tf.xcom.ccutil.NumericValue[] floatObjects;

    /** 
     * Copy the contents of sheet specified to clipboard.<br>
     * @param as ActiveSheet instance where you want to copy
     * @param range range want to copy
     */
    public SheetClipboard(com.tf.ccdoc.ActiveSheet as, CcDocumentRowRange range) {
        super(as, range);
        copyCellMap(as, range);
        initRanges(as, range);
        initCells(as, range);
    }

    public SheetClipboard(ViewportModel viewportModel, com.tf.ccdoc.ActiveSheet as,
                          CcDocumentRowRange range, boolean isCut) {
        super(as, range);
        copyCellMap(as, range);
        initRanges(as, range);
        initCells(as, range);
    }

    private void copyCellMap(com.tf.ccdoc.ActiveSheet as, CcDocumentRowRange range) {
        // cellMap is created only when at least one formula touches the range. Each copy keeps its
        // formula text and flags, with its range re-based by setRelative against the copied range.
        RangeFormulaList rfl = ((com.tf.calc.doc.SheetDocument) as).getFormulaRanges().findIncluding(
            range);
        for (int i = 0; i < rfl.size(); i++) {
            if (cellMap == null) {
                cellMap = new RangeFormulaList();
            }
            FlaggedRangeFormula rf = (FlaggedRangeFormula) rfl.get(i);
            CcDocumentRowRange newRange = new CcDocumentRowRange();
            newRange.setRelative(range, rf.getRange());
            cellMap.add(new FlaggedRangeFormula(newRange, rf.getFormula(), rf.getFlags()));
        }
    }

    public FlaggedRangeFormula getCell(int row, int col) {
        if (cellMap != null) {
            // Takes sheet positions and converts them to offsets, the form in which cellMap stores
            // its entries.
            return (FlaggedRangeFormula) cellMap.getAt(toRelativeRow(row), toRelativeColumn(col));
        }
        return null;
    }

    public boolean hasCell(int row, int col) {
        if (getCell(row, col) != null) {
            return true;
        }
        return false;
    }

    public RangeFormulaList getCellMap() {
        return cellMap;
    }

    private void initCells(com.tf.ccdoc.ActiveSheet as, CcDocumentRowRange range) {
        Iterator it = as.getCommentList().find(range);
        ArrayList list = new ArrayList();
        while (it.hasNext()) {
            list.add(it.next());
        }

        // cells[i] and shapes[i] are filled as a pair: a comment and the shape that findShape
        // returns for it.
        if (list.size() > 0) {
            IShapeList shapeList = as.getShapeList();
            cells = new com.tf.ccdoc.CommentRecord[list.size()];
            shapes = new DrawingShape[list.size()];
            for (int i = 0; i < cells.length; i++) {
                com.tf.ccdoc.CommentRecord cc = (com.tf.ccdoc.CommentRecord) list.get(i);
                shapes[i] = cc.findShape(shapeList);
                cells[i] = cc;
            }
        }
    }

    private void initRanges(com.tf.ccdoc.ActiveSheet as, CcDocumentRowRange range) {
        com.tf.ccdoc.MergedRangeList mr = as.getMergedRegions().getContained(range);
        if (mr.size() > 0) {
            mergedRanges = new CcDocumentRowRange[mr.size()];
            for (int i = 0; i < mr.size(); i++) {
                mergedRanges[i] = (CcDocumentRowRange) mr.get(i).clone();
            }
        }

        // floatRanges may be null, and floatObjects is then left null. Otherwise floatObjects
        // holds one cloned value per range, read at the range's top-left cell, and that value must
        // be a NumericValue.
        this.floatRanges = CcDocumentRowRange.toArray(as.getMergedRegions().getOverlapping(range));
        if (this.floatRanges != null) {
            this.floatObjects = new com.tf.xcom.ccutil.NumericValue[this.floatRanges.length];
            for (int i = 0; i < this.floatRanges.length; i++) {
                this.floatObjects[i] = (com.tf.xcom.ccutil.NumericValue) ((com.tf.xcom.ccutil.CellValue) as
                    .getCellValue(this.floatRanges[i].getFirstRow(), this.floatRanges[i].getFirstColumn())).clone();
            }
        }
    }

    public CcDocumentRowRange[] getShiftedRanges(int baseRow, int baseCol) {
        if (mergedRanges != null) {
            CcDocumentRowRange[] shiftedMergedRanges = new CcDocumentRowRange[mergedRanges.length];
            for (int i = 0; i < mergedRanges.length; i++) {
                shiftedMergedRanges[i] = (CcDocumentRowRange) mergedRanges[i].clone();
                // Offset from the copied origin to the base. A merged region on rows 3–4, copied
                // from origin row 2 and pasted at base row 10, moves by 8 to rows 11–12.
                int row = baseRow - getOriginRow();
                int col = baseCol - getOriginColumn();
                shiftedMergedRanges[i].shift(row, col);
            }
            return shiftedMergedRanges;
        }
        return null;
    }

    public int getMergedRangeCount() {
        return mergedRanges == null ? 0 : mergedRanges.length;
    }

    public void pasteCells(com.tf.ccdoc.ActiveSheet srcAs, com.tf.ccdoc.ActiveSheet destAs,
                           int row, int col, boolean isTranspose, CcDocumentRowRange baseRange) {
        if (cells != null) {
            com.tf.drawing.IShapeList shapeList = destAs.getShapeList();
            for (int i = 0; i < cells.length; i++) {
                // A comment keeps its offset from the origin: copied from origin (2,3), a comment
                // at (4,3) pasted at (10,10) lands at (12,10). With transpose its row and column
                // offsets swap, giving (10,12).
                int rowShift = row - getOriginRow();
                int colShift = col - getOriginColumn();
                int cr = cells[i].getRow() + rowShift;
                int cc = cells[i].getColumn() + colShift;

                if (isTranspose) {
                    cr = row + (cells[i].getColumn() + colShift - col);
                    cc = col + (cells[i].getRow() + rowShift - row);
                }
                if (baseRange != null && baseRange.contains(cr, cc)) {
                    // don't paste comments that are under the paste area.
                    continue;
                }
                // Each pasted comment gets a duplicate of its shape, with a fresh id reserved on
                // the destination sheet.
                DrawingShape copiedShape = shapes[i].duplicate();
                destAs.reserveShapeId();
                copiedShape.setShapeId(destAs.getReservedShapeId());
                copiedShape.setSheet(destAs);

                // The comment record keeps only the low 10 bits of the shape id.
                short sID = (short) (copiedShape.getShapeId() & 0x3ffL);
                shapeList.add(copiedShape);
                // Between different books the text positions are converted; a null conversion
                // leaves the duplicate's positions unchanged.
                if (srcAs.getBook() != destAs.getBook()) {
                    com.tf.ccdoc.CellShapeText ts = (com.tf.ccdoc.CellShapeText) copiedShape.getTextData();
                    com.tf.xcom.cctext.TextPosition[] tp = com.tf.ccdoc.TextPositionConverter.convert(
                        srcAs.getBook(), destAs.getBook(), ts.getPositions());
                    if (tp != null) {
                        ts.setPositions(tp);
                    }
                }
                // The new record carries the shifted position, is attached to the shape as a
                // property and is added to the destination comment list.
                CommentRecord cc2 = new com.tf.ccdoc.CommentRecord(sID, cr, cc,
                    cells[i].getOptions());
                copiedShape.setProperty(CommentRecord.PROPERTY_KEY, cc2);
                copiedShape.setDeleteMode(ShapeDeleteMode.DEFAULT);
                destAs.getCommentList().add(cc2);
            }
        }
    }

    public CcDocumentRowRange[] getFloatRanges() {
        return this.floatRanges;
    }

    public com.tf.xcom.ccutil.NumericValue[] getFloatObjects() {
        return this.floatObjects;
    }

    public com.tf.ccdoc.CommentRecord[] getCells() {
        return cells;
    }

    /**
     * Return the shapes inside the clipboard.
     */
    public DrawingShape[] getShapes() {
        return shapes;
    }

    public int getCellCount() {
        if (cells != null) {
            return cells.length;
        }
        return 0;
    }

    /**
     * The range formula covering the copied cell at row offset row, column offset col, with its
     * range in sheet positions of the source; null when there is none.
     */
    public FlaggedRangeFormula getArrayFormula(int row, int col) {
        FlaggedRangeFormula rf = getCell(getSourceRow(row), getSourceColumn(col));
        if (rf == null) {
            return null;
        }
        // Cloned so that shifting by the origin does not change the entry stored in cellMap.
        CcDocumentRowRange r = (CcDocumentRowRange) rf.getRange().clone();
        r.shift(getOriginRow(), getOriginColumn());
        return new FlaggedRangeFormula(r, rf.getFormula(), rf.getFlags());
    }

    /** The source sheet row of the row offset. */
    public int getSourceRow(int row) {
        return getOriginRow() + row;
    }

    /** The source sheet column of the column offset. */
    public int getSourceColumn(int col) {
        return getOriginColumn() + col;
    }

    public int getFirstRow() {
        return getOriginRow();
    }

    public int getFirstColumn() {
        return getOriginColumn();
    }

    /**
     * The style of the copied cell at row offset row, column offset col: its own, else its row's,
     * else its column's, else the copied sheet's default.
     */
    public short getFormat(int row, int col) {
        com.tf.xcom.ccutil.NumericValue v = getValue(getSourceRow(row), getSourceColumn(col));
        if (v != null) {
            return v.getStyle();
        }
        com.tf.ccdoc.RowFormat rf = getRowFormat(row);
        // A row style of 0 counts as unset and falls through, whereas the column's style is
        // returned as it is, even when 0.
        if (rf != null && rf.getStyle() != 0) {
            return rf.getStyle();
        }
        com.tf.ccdoc.ColumnFormat cf = getColumnFormat(col);
        return cf != null ? cf.getStyle() : getBaseStyle();
    }

    /** The number of merged regions carried to the target (see getShiftedRanges). */
    public int getAnchorCount() {
        return getMergedRangeCount();
    }
}
