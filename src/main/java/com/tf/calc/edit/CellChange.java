/*
 * Tracks the cell ranges attached to a SheetEditor target and keeps them consistent as the
 * workbook is edited. Each CellChange holds primary ranges and extra ranges, which the contains,
 * overlap and find methods search together, plus a target that is also measured and repositioned
 * when it is a CalcCell. Dependents and precedents link instances into a graph, and membership in
 * these lists is tested by object identity. Structural edits arrive through shiftCells (cells
 * inserted or deleted inside a sheet), moveRange (a block moved, possibly to another sheet), and
 * shiftRows and moveRows (sheet indexes renumbered). These mutate CellRange areas in place, and
 * shiftCells and moveRange tell the target through putEntry or replaceEntry when anything changed.
 */
package com.tf.calc.edit;

import com.tf.calc.chart.SeriesFormulaChart;
import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.doc.SheetEditor;
import com.tf.calc.doc.SheetObjectList;
import com.tf.calc.doc.FlaggedRangeFormula;
import com.tf.calc.doc.RangeFormula;
import com.tf.calc.doc.RangeFormulaList;
import com.tf.calc.formula.FormulaParser;
import com.tf.ccdoc.BitUtil;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.SheetHost;
import com.tf.xcom.ccutil.CcUtilBase;

/**
 * The contains, overlap, has and find methods walk ranges and then extraRanges from the highest
 * index down and skip null slots. Several of them also count the target when it is a CalcCell.
 */
public class CellChange extends CcUtilBase implements SheetHost {

    /**
     * Each of the six FLAG_ masks is a distinct single bit, so all six booleans can share the
     * flags short and be set or tested independently.
     */
    private static final short FLAG_FIRST = (short) 1;

    private static final short FLAG_SECOND = (short) 2;

    private static final short FLAG_THIRD = (short) 4;

    private static final short FLAG_FOURTH = (short) 8;

    private static final short FLAG_FIFTH = (short) 16;

    private static final short FLAG_SIXTH = (short) 32;
    /**
     * The primary ranges this change covers. Slots may be null. moveRange and shiftRows swap in a
     * new array when they drop or add entries, so an array obtained earlier from getRanges can
     * fall out of date.
     */
    private CellRange[] ranges;
    /**
     * Only stored, cloned element by element, exposed through accessors and emptied by reset; no
     * logic in this class inspects the contents.
     */
    private SheetObjectList[] drawObjects;
    /**
     * A second set of ranges that the lookup methods check after ranges. Unlike ranges, shiftRows
     * nulls dropped entries in place instead of shrinking this array.
     */
    private CellRange[] extraRanges;
    /**
     * Links to other changes. addDependent keeps this list free of repeated objects, while
     * appendDependent and setDependents accept anything.
     */
    private CellChange[] dependents;
    /**
     * Mirror of dependents, with the same identity-based add and remove rules.
     */
    private CellChange[] precedents;
    /**
     * When this is a CalcCell, the shift, move and find methods also read or reposition that cell.
     * Other SheetEditor kinds only receive putEntry and replaceEntry calls.
     */
    private SheetEditor target;
    /**
     * Bit set made of the FLAG_ masks. Inside shiftCells a local variable of the same name shadows
     * this field.
     */
    private short flags;
    /**
     * A plain marker, read and written only through isModified and setModified; reset and clone do
     * not carry it over or clear it.
     */
    private boolean modified = false;

    /**
     * Starts drawObjects, extraRanges, dependents and precedents as empty arrays, not null, so
     * every loop over them runs without null checks; ranges and target are kept as given.
     */
    public CellChange(CellRange[] ranges, SheetEditor target) {
        this.ranges = ranges;
        this.drawObjects = new SheetObjectList[0];
        this.extraRanges = new CellRange[0];
        this.dependents = new CellChange[0];
        this.precedents = new CellChange[0];
        this.target = target;
        this.flags = 0;
    }

    /**
     * Keeps the caller's three arrays by reference. Only the dependency lists start empty, and
     * every flag bit starts cleared.
     */
    public CellChange(CellRange[] ranges,
                      SheetObjectList[] drawObjects,
                      CellRange[] extraRanges,
                      SheetEditor target) {
        this.ranges = ranges;
        this.drawObjects = drawObjects;
        this.extraRanges = extraRanges;
        this.dependents = new CellChange[0];
        this.precedents = new CellChange[0];
        this.target = target;
        this.flags = 0;
    }

    /**
     * Like the four-argument form, but it seeds FLAG_FIRST, FLAG_SECOND and FLAG_SIXTH from the
     * booleans. For example, (true, false, true) yields flags 1 | 32 = 33. The third, fourth and
     * fifth bits always start clear.
     */
    public CellChange(CellRange[] ranges,
                      SheetObjectList[] drawObjects,
                      CellRange[] extraRanges,
                      SheetEditor target, boolean first, boolean second, boolean sixth) {
        this.ranges = ranges;
        this.drawObjects = drawObjects;
        this.extraRanges = extraRanges;
        this.dependents = new CellChange[0];
        this.precedents = new CellChange[0];
        this.target = target;
        this.flags = 0;
        this.flags = (short) BitUtil.setBit(first, flags, FLAG_FIRST);
        this.flags = (short) BitUtil.setBit(second, flags, FLAG_SECOND);
        this.flags = (short) BitUtil.setBit(sixth, flags, FLAG_SIXTH);
    }

    public final int getDependentCount() {
        return dependents.length;
    }

    /**
     * Returns the live array, not a copy. The add and remove methods replace the field, so a
     * reference held from here stops reflecting later changes.
     */
    public final CellChange[] getDependents() {
        return dependents;
    }

    /**
     * Replaces the list wholesale with no check for repeated entries.
     */
    public final void setDependents(CellChange[] dependents) {
        this.dependents = dependents;
    }

    /**
     * A position outside 0..getDependentCount()-1 throws ArrayIndexOutOfBoundsException.
     */
    public final CellChange getDependent(int position) {
        return dependents[position];
    }

    /**
     * appends the dependent unless it is already present
     */
    public final void addDependent(CellChange dependent) {
        // The loop leaves i at -1 only when no element is the very same object; an equal but
        // distinct instance is still appended.
        int i;
        for (i = (dependents.length - 1); i > -1; i--) {
            if (dependents[i] == dependent) {
                break;
            }
        }

        if (i == -1) {
            appendDependent(dependent);
        }
    }

    /**
     * Grows the array by exactly one and copies every existing entry, so n additions cost O(n²)
     * copies in total. No check for repeats is made here.
     */
    public final void appendDependent(CellChange dependent) {
        CellChange[] newDependents = new CellChange[dependents.length + 1];
        System.arraycopy(dependents, 0, newDependents, 0, dependents.length);
        newDependents[dependents.length] = dependent;
        dependents = newDependents;
    }

    public final CellChange[] getPrecedents() {
        return precedents;
    }

    public final void setPrecedents(CellChange[] precedents) {
        this.precedents = precedents;
    }

    /**
     * Indexes straight into the live array, with no bounds handling beyond Java's own.
     */
    public final CellChange getPrecedent(int position) {
        return precedents[position];
    }

    public final int getPrecedentCount() {
        return precedents.length;
    }

    /**
     * appends the precedent unless it is already present
     */
    public final void addPrecedent(CellChange precedent) {
        // Same identity scan as addDependent: i reaches -1 only when the object is absent, and
        // only then is it appended.
        int i;
        for (i = precedents.length - 1; i > -1; i--) {
            if (precedents[i] == precedent) {
                break;
            }
        }

        if (i == -1) {
            appendPrecedent(precedent);
        }
    }

    /**
     * Grows the array by one per call, copying all entries, with no check for repeats.
     */
    public final void appendPrecedent(CellChange precedent) {
        CellChange[] newPrecedents = new CellChange[precedents.length + 1];
        System.arraycopy(precedents, 0, newPrecedents, 0, precedents.length);
        newPrecedents[precedents.length] = precedent;
        precedents = newPrecedents;
    }

    /**
     * checks if this <code>CellChange</code> contains the specified cell
     *
     * @param cell
     * @return
     */
    public final boolean containsCell(CalcCell cell) {
        // Delegates with the cell's sheet index, y() and x(), in the parameter order
        // containsCellAt declares (sheet, row, col).
        return containsCellAt(cell.getSheetIndex(), cell.y(), cell.x());
    }

    /**
     * checks if this <code>CellChange</code> contains a cell at SheetName!row:col
     *
     * @param sheet
     * @param row
     * @param col
     * @return
     */
    public final boolean containsCellAt(int sheet, int row, int col) {
        // Returns at the first range that reports containment, then tries the extra ranges. The
        // target cell itself is not considered here, unlike in the find methods.
        for (int i = ranges.length - 1; i > -1; i--) {
            if (ranges[i] != null
                && ranges[i].contains(sheet, row, col)) {
                return true;
            }
        }

        for (int i = extraRanges.length - 1; i > -1; i--) {
            if (extraRanges[i] != null
                && extraRanges[i].contains(sheet, row, col)) {
                return true;
            }
        }

        return false;
    }

    /**
     * checks if this <code>CellChange</code> has range within a range with SheetName!row:col
     *
     * @param sheet
     * @param changedRange
     * @return
     */
    public final boolean overlapsRange(int sheet, CcDocumentRowRange changedRange) {
        // Same scan as containsCellAt, but asks each range whether it intersects changedRange on
        // the given sheet. Matching the sheet is left to CellRange.intersects.
        for (int i = ranges.length - 1; i > -1; i--) {
            if (ranges[i] != null
                && ranges[i].intersects(sheet, changedRange)) {
                return true;
            }
        }

        for (int i = extraRanges.length - 1; i > -1; i--) {
            if (extraRanges[i] != null
                && extraRanges[i].intersects(sheet, changedRange)) {
                return true;
            }
        }

        return false;
    }

    public final boolean containsRange(CellRange changedRange) {

        // Returns true as soon as any primary or extra range answers overlaps(changedRange). The
        // target is not checked.
        for (int i = ranges.length - 1; i > -1; i--) {
            if (ranges[i] != null
                && ranges[i].overlaps(changedRange)) {
                return true;
            }
        }

        for (int i = extraRanges.length - 1; i > -1; i--) {
            if (extraRanges[i] != null
                && extraRanges[i].overlaps(changedRange)) {
                return true;
            }
        }

        return false;
    }

    public final boolean hasRowsBetween(int fromRow, int toRow) {
        // Compares each range's sheet index, not its row span, against the inclusive bounds
        // fromRow..toRow. For example, bounds 1..3 match a range whose sheet index is 2. A
        // CalcCell target on such an index also counts.
        for (int i = getRangeCount() - 1; i > -1; i--) {
            if (ranges[i] != null
                && ranges[i].getSheetIndex() >= fromRow
                && ranges[i].getSheetIndex() <= toRow) {
                return true;
            }
        }

        for (int i = getExtraRangeCount() - 1; i > -1; i--) {
            if (extraRanges[i] != null
                && extraRanges[i].getSheetIndex() >= fromRow
                && extraRanges[i].getSheetIndex() <= toRow) {
                return true;
            }
        }

        if (target instanceof CalcCell) {
            CalcCell cell = (CalcCell) target;

            if (cell.getSheetIndex() >= fromRow
                && cell.getSheetIndex() <= toRow) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when every non-null range and extra range has a sheet index equal to row. With no
     * ranges, or only null slots, it returns true. The target is ignored.
     */
    public final boolean onlyRow(int row) {
        for (int i = getRangeCount() - 1; i > -1; i--) {
            if (ranges[i] != null
                && ranges[i].getSheetIndex() != row) {
                return false;
            }
        }

        for (int i = getExtraRangeCount() - 1; i > -1; i--) {
            if (extraRanges[i] != null
                && extraRanges[i].getSheetIndex() != row) {
                return false;
            }
        }

        return true;
    }

    /**
     * True if any range or extra range reports isFlagged(). Ranges are checked before extra
     * ranges, in the same order as the other scans.
     */
    public final boolean hasFlaggedPart() {
        for (int i = getRangeCount() - 1; i > -1; i--) {
            if (ranges[i] != null
                && ranges[i].isFlagged()) {
                return true;
            }
        }

        for (int i = getExtraRangeCount() - 1; i > -1; i--) {
            if (extraRanges[i] != null
                && extraRanges[i].isFlagged()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adjusts this change for an insert (offset > 0) or delete (offset < 0) of cells inside
     * shiftingRange on sheet shiftingRow. Returns the bits from shiftRanges or
     * shiftRangesVertical, or 8 when those returned 0 but the target cell sat in the shifted
     * block. A true bVertical selects the row-wise shiftRanges; otherwise the column-wise
     * shiftRangesVertical runs. When the target lies in a range formula, every cell of that
     * formula block is re-pointed as well.
     */
    public final int shiftCells(CalcDocument doc, int shiftingRow,
                                CcDocumentRowRange shiftingRange, int offset, boolean bVertical) {
        // Local accumulator that shadows the field. Bits 1, 2 and 4 come from the helpers, and 8
        // is assigned only when they produced 0.
        int flags = 0;
        CalcCell targetCell = null;

        // Range-formula handling needs a CalcCell target and a non-zero offset. Otherwise only the
        // ranges are shifted through shiftTarget, where targetCell can still be null.
        if (offset != 0
            && target instanceof CalcCell) {
            targetCell = (CalcCell) target;

            // The target is moved first, so the formula-range lookup below uses its already
            // updated y() and x().
            if (shiftingRow == targetCell.getSheetIndex()
                && shiftingRange.contains(targetCell.y(), targetCell.x())) {
                if (bVertical) {
                    targetCell.setRow(targetCell.y() + offset);
                } else {
                    targetCell.setColumn(targetCell.x() + offset);
                }
            }

            // The cast requires that getSheet returns a SheetDocument for this index.
            SheetDocument shiftingDoc =
                (SheetDocument) doc.getSheet(targetCell.getSheetIndex());
            RangeFormula range =
                shiftingDoc.getFormulaRanges().getAt(targetCell.y(),
                                                     targetCell.x());

            // A non-null result means the target is inside a range formula. In that case the whole
            // block is rewritten below instead of calling shiftTarget.
            if (range != null) {
                if (bVertical) {
                    flags =
                        flags | shiftRanges(shiftingRow, shiftingRange, offset,
                                            ranges);
                } else {
                    flags = flags
                            | shiftRangesVertical(shiftingRow, shiftingRange,
                                                  offset, ranges);
                }

                // targetCell is never null at this point, because this branch is only reached with
                // a CalcCell target.
                if (flags == 0
                    && targetCell != null
                    && shiftingRow == targetCell.getSheetIndex()
                    && shiftingRange.contains(targetCell.y(), targetCell.x())) {
                    flags = 8;
                }

                CcDocumentRowRange rangeRange = range.getRange();

                // This test passes exactly when bit 1 or bit 2 is set. The helpers only combine 1,
                // 2 and 4, and 8 is only ever assigned on its own, so 0, 4 and 8 are the only
                // values that lack both bits.
                if (flags != 0
                    && flags != 4
                    && flags != 8) {
                    targetCell.putEntry(shiftingRow, shiftingRange, offset,
                                        bVertical);
                }

                // Visits every cell of the formula block inclusively. For example, rows 4..6 by
                // columns 1..2 visits six cells.
                for (int r = rangeRange.getFromRow(); r <= rangeRange.getToRow();
                     r++) {
                    for (int c = rangeRange.getFromColumn();
                         c <= rangeRange.getToColumn(); c++) {
                        CalcCell cell =
                            (CalcCell) shiftingDoc.getCell(r, c);

                        // The block's top-left cell is never repositioned here. Each other cell
                        // moves by offset along the chosen axis only when its sheet index equals
                        // shiftingRow.
                        if (shiftingRow == cell.getSheetIndex()
                            && !(r == rangeRange.getFromRow()
                                 && c == rangeRange.getFromColumn())) {
                            if (bVertical) {
                                cell.setRow(cell.y() + offset);
                            } else {
                                cell.setColumn(cell.x() + offset);
                            }
                        }

                        // Every cell, the top-left one included, receives the bytes
                        // FormulaParser.buildPtgBytes builds from the block's top-left row and
                        // column. All cells in the block therefore end up with identical formula
                        // bytes.
                        cell.setFormula(FormulaParser.buildPtgBytes(doc,
                                                                      rangeRange.getFromRow(),
                                                                      rangeRange.getFromColumn()));
                    }
                }
            } else {
                // No range formula covers the target, so this falls back to the same range shift
                // used when offset is 0 or the target is not a cell.
                flags = shiftTarget(shiftingRow, shiftingRange,
                                    offset, bVertical, flags, targetCell);
            }
        } else {
            flags = shiftTarget(shiftingRow, shiftingRange,
                                offset, bVertical, flags, targetCell);
        }

        return flags;
    }

    /**
     * Shared fallback for shiftCells. It ORs the helper's result into flags, sets 8 when nothing
     * changed but targetCell lies in shiftingRange on shiftingRow, and calls putEntry only when
     * bit 1 or 2 is set. With a null targetCell the 8 case cannot arise. The two branches differ
     * only in which helper runs.
     */
    private int shiftTarget(int shiftingRow, CcDocumentRowRange shiftingRange,
                            int offset, boolean bVertical, int flags,
                            CalcCell targetCell) {
        if (bVertical) {
            flags = flags
                    | shiftRanges(shiftingRow, shiftingRange, offset, ranges);

            if (flags == 0
                && targetCell != null
                && shiftingRow == targetCell.getSheetIndex()
                && shiftingRange.contains(targetCell.y(), targetCell.x())) {
                flags = 8;
            }

            if (flags != 0
                && flags != 4
                && flags != 8) {
                // Unlike the range-formula path, putEntry is sent to getTarget(), so any
                // SheetEditor kind is notified, not only CalcCell.
                getTarget().putEntry(shiftingRow, shiftingRange,
                                     offset, bVertical);
            }
        } else {
            flags = flags
                    | shiftRangesVertical(shiftingRow, shiftingRange, offset,
                                          ranges);

            if (flags == 0
                && targetCell != null
                && shiftingRow == targetCell.getSheetIndex()
                && shiftingRange.contains(targetCell.y(), targetCell.x())) {
                flags = 8;
            }

            if (flags != 0
                && flags != 4
                && flags != 8) {
                getTarget().putEntry(shiftingRow, shiftingRange,
                                     offset, bVertical);
            }
        }
        return flags;
    }

    /**
     * Row-wise shift of every area in range on sheet shiftingRow, editing the areas in place. Sets
     * 1 when an area is pushed past MAX_ROW, pulled above row 0, or deleted whole. Sets 2 when an
     * area inside the shifted columns reaches down to the first shifted row, or when a partial
     * delete trims columns. Sets 4 when the shifted rows cross an area that only partly shares its
     * columns.
     */
    private int shiftRanges(int shiftingRow,
                            CcDocumentRowRange shiftingRange, int offset,
                            CellRange[] range) {
        int flags = 0;

        // On a delete this is the last deleted row: deleting rows 5..7 gives offset -3 and
        // offsetFrom 5 + 3 - 1 = 7. It is only read in the branch for offset <= 0.
        int offsetFrom = shiftingRange.getFromRow() - offset - 1;

        for (int i = range.length - 1; i > -1; i--) {
            if (range[i] != null) {
                if (shiftingRow == range[i].getSheetIndex()) {
                    for (int j = range[i].getAreaCount() - 1; j > -1; j--) {
                        // Whole-row or whole-column areas are adjusted only when the shifting
                        // range itself spans whole rows; otherwise they are skipped.
                        if (!(range[i].getArea(j).isWholeRows()
                              || range[i].getArea(j).isWholeColumns())
                            || shiftingRange.isWholeRows()) {
                            // An area whose columns lie within the shifting range's columns is
                            // treated as fully shifted. Any other area can only collect the
                            // partial-overlap results.
                            if (shiftingRange.getFromColumn() <= range[i].getArea(j).getFromColumn()
                                && shiftingRange.getToColumn() >= range[i].getArea(j).getToColumn()) {
                                // Range within deleted Range
                                if (shiftingRange.getFromRow() <= range[i].getArea(j).getToRow()) {
                                    flags |= 2;

                                    // Insert example: an area spanning rows 10..20 becomes 13..23
                                    // when 3 rows are inserted at row 5. If the rows are inserted
                                    // at row 15 instead, only the end moves and it becomes 10..23.
                                    if (offset > 0) {
                                        if (shiftingRange.getFromRow() <= range[i].getArea(j).getFromRow()) {
                                            // fromRow gets pushed down also
                                            range[i].getArea(j).setRowSpan(range[i].getArea(j).getFromRow() + offset,
                                                                           range[i].getArea(j).getToRow()
                                                                           + offset);
                                        } else {
                                            // just toRow gets pushed down
                                            range[i].getArea(j).setToRow(range[i].getArea(j).getToRow()
                                                                         + offset);
                                        }

                                        // Overflow past MAX_ROW is reported through bit 1, and the
                                        // area keeps the out-of-range end row.
                                        if (range[i].getArea(j).getToRow() > CcDocumentRowRange.MAX_ROW) {
                                            flags |= 1;
                                        }
                                    } else {
                                        // Here the deleted block reaches to or past the area's
                                        // last row. For an area spanning rows 10..20, deleting
                                        // 5..25 removes it completely (bit 1), while deleting
                                        // 15..25 trims it to 10..14.
                                        if (offsetFrom >= range[i].getArea(j).getToRow()) {
                                            if (shiftingRange.getFromRow() <= range[i].getArea(j).getFromRow()) {
                                                flags |= 1;
                                            } else {
                                                range[i].getArea(j)
                                                    .setToRow(shiftingRange.getFromRow() - 1);
                                            }
                                        } else if (shiftingRange.getFromRow() < range[i].getArea(j).getFromRow()) {
                                            // Here the deleted block starts above the area.
                                            // Deleting rows 5..7 from 10..20 (offset -3,
                                            // offsetFrom 7) moves it to 7..17. Deleting 5..12
                                            // (offsetFrom 12) cuts off the top: the surviving rows
                                            // 13..20 slide up to 5..12.
                                            if (offsetFrom < range[i].getArea(j).getFromRow()) {
                                                // fromRow gets pulled up also
                                                range[i].getArea(j).setRowSpan(range[i].getArea(j).getFromRow()
                                                                               + offset, range[i].getArea(j).getToRow()
                                                                                         + offset);
                                            } else {
                                                // only fromRow gets pulled up
                                                range[i].getArea(j).setRowSpan(shiftingRange.getFromRow(),
                                                                               range[i].getArea(j).getToRow()
                                                                               + offset);
                                            }

                                            // A start row pulled below zero is reported through
                                            // bit 1.
                                            if (range[i].getArea(j).getFromRow() < 0) {
                                                flags |= 1;
                                            }
                                        } else { // shiftingRange starts at or above the range
                                            // Example of a delete strictly inside the area:
                                            // deleting rows 12..14 from 10..20 shrinks it to
                                            // 10..17.
                                            range[i].getArea(j)
                                                .setToRow(range[i].getArea(j).getToRow()
                                                          + offset);
                                        }
                                    }
                                }

                                // RangeDoc not within DeletedRange
                            } else {
                                // Checks whether the area's first or last row falls in the window
                                // fromRow .. fromRow + |offset| - 1. For example, with fromRow 5
                                // and an offset of ±3 the window is rows 5..7.
                                if ((shiftingRange.getFromRow() <= range[i].getArea(j).getFromRow()
                                     && (shiftingRange.getFromRow()
                                         + Math.abs(offset)) - 1 >= range[i].getArea(j).getFromRow())
                                    || (shiftingRange.getFromRow() <= range[i].getArea(j).getToRow()
                                        && (shiftingRange.getFromRow()
                                            + Math.abs(offset)) - 1 >= range[i].getArea(j).getToRow())) {
                                    // Part of range within deleted RangeDoc
                                    if (shiftingRange.intersects(range[i].getArea(j))) {
                                        flags |= 4;

                                        // Delete Row but not complete range
                                        if (offset < 0) {
                                            // On a delete, if the shifting columns cover the
                                            // area's left edge but not its right, the area keeps
                                            // only the columns to the right: shifting columns 0..3
                                            // over an area spanning columns 2..6 leaves 4..6. In
                                            // the mirror case, shifting 4..8 over 2..6 leaves
                                            // 2..3.
                                            if (shiftingRange.getFromColumn() <= range[i].getArea(j).getFromColumn()
                                                && shiftingRange.getToColumn() < range[i].getArea(j).getToColumn()) {
                                                flags |= 2;
                                                range[i].getArea(j)
                                                    .setFromColumn(shiftingRange.getToColumn() + 1);
                                            } else if (shiftingRange.getFromColumn() > range[i].getArea(j).getFromColumn()
                                                       && shiftingRange.getToColumn() >= range[i].getArea(j).getToColumn()) {
                                                flags |= 2;
                                                range[i].getArea(j)
                                                    .setToColumn(shiftingRange.getFromColumn() - 1);
                                            }
                                        }
                                    }

                                    // Columns only
                                } else if (shiftingRange.intersects(range[i].getArea(j))) {
                                    // The window misses both edge rows, yet the ranges still
                                    // intersect, for example an area spanning rows 3..10 against a
                                    // window of 5..7. Only bit 4 is set and the area is not
                                    // edited.
                                    flags |= 4;
                                }
                            }
                        }
                    }
                }
            }
        }

        return flags;
    }

    /**
     * Column-wise twin of shiftRanges. Rows and columns swap roles, MAX_COLUMN replaces MAX_ROW,
     * and whole-row or whole-column areas are touched only when the shifting range spans whole
     * columns. Bits 1, 2 and 4 are set under the mirrored conditions.
     */
    private int shiftRangesVertical(int shiftingRow,
                                    CcDocumentRowRange shiftingRange,
                                    int offset, CellRange[] range) {
        int flags = 0;

        // On a delete this is the last deleted column: deleting columns 3..4 gives offset -2 and
        // offsetFrom 3 + 2 - 1 = 4.
        int offsetFrom = shiftingRange.getFromColumn() - offset - 1;

        for (int i = range.length - 1; i > -1; i--) {
            if (range[i] != null) {
                if (shiftingRow == range[i].getSheetIndex()) {
                    for (int j = range[i].getAreaCount() - 1; j > -1; j--) {
                        if (!(range[i].getArea(j).isWholeRows()
                              || range[i].getArea(j).isWholeColumns())
                            || shiftingRange.isWholeColumns()) {
                            if (shiftingRange.getFromRow() <= range[i].getArea(j).getFromRow()
                                && shiftingRange.getToRow() >= range[i].getArea(j).getToRow()) {
                                // Range within deleted Range
                                if (shiftingRange.getFromColumn() <= range[i].getArea(j).getToColumn()) {
                                    flags |= 2;

                                    // Insert example: an area spanning columns 2..5 becomes 4..7
                                    // when 2 columns are inserted at column 1. If they are
                                    // inserted at column 3 instead, it becomes 2..7.
                                    if (offset > 0) {
                                        if (shiftingRange.getFromColumn() <= range[i].getArea(j).getFromColumn()) {
                                            // fromCol gets pushed right also
                                            range[i].getArea(j).setColumnSpan(range[i].getArea(j).getFromColumn() + offset,
                                                                              range[i].getArea(j).getToColumn()
                                                                              + offset);
                                        } else {
                                            // just toCol gets pushed right
                                            range[i].getArea(j).setToColumn(range[i].getArea(j).getToColumn()
                                                                            + offset);
                                        }

                                        if (range[i].getArea(j).getToColumn() > CcDocumentRowRange.MAX_COLUMN) {
                                            flags |= 1;
                                        }
                                    } else {
                                        // For an area spanning columns 2..5, deleting 0..6
                                        // (offsetFrom 6) removes it and sets bit 1. Deleting 4..6
                                        // trims it to 2..3.
                                        if (offsetFrom >= range[i].getArea(j).getToColumn()) {
                                            if (shiftingRange.getFromColumn() <= range[i].getArea(j).getFromColumn()) {
                                                flags |= 1;
                                            } else {
                                                range[i].getArea(j)
                                                    .setToColumn(shiftingRange.getFromColumn() - 1);
                                            }
                                        } else if (shiftingRange.getFromColumn() < range[i].getArea(j).getFromColumn()) {
                                            // Deleting columns 0..1 from an area spanning 2..5
                                            // (offsetFrom 1) shifts it to 0..3. Deleting 1..3
                                            // (offsetFrom 3) cuts off its start, and the surviving
                                            // columns 4..5 become 1..2.
                                            if (offsetFrom < range[i].getArea(j).getFromColumn()) {
                                                // fromCol gets pulled left also
                                                range[i].getArea(j).setColumnSpan(range[i].getArea(j).getFromColumn()
                                                                                  + offset, range[i].getArea(j).getToColumn()
                                                                                            + offset);
                                            } else {
                                                // only fromCol gets pulled left
                                                range[i].getArea(j).setColumnSpan(shiftingRange.getFromColumn(),
                                                                                  range[i].getArea(j).getToColumn()
                                                                                  + offset);
                                            }

                                            // A start column pulled below zero is reported through
                                            // bit 1.
                                            if (range[i].getArea(j).getFromColumn() < 0) {
                                                flags |= 1;
                                            }
                                        } else { // shiftingRange starts at or left of the range
                                            // Example of a delete inside the area: deleting
                                            // columns 3..4 from 2..5 leaves 2..3.
                                            range[i].getArea(j)
                                                .setToColumn(range[i].getArea(j).getToColumn()
                                                             + offset);
                                        }
                                    }
                                }

                                // RangeDoc not within DeletedRange
                            } else {
                                if ((shiftingRange.getFromColumn() <= range[i].getArea(j).getFromColumn()
                                     && (shiftingRange.getFromColumn()
                                         + Math.abs(offset)) - 1 >= range[i].getArea(j).getFromColumn())
                                    || (shiftingRange.getFromColumn() <= range[i].getArea(j).getToColumn()
                                        && (shiftingRange.getFromColumn()
                                            + Math.abs(offset)) - 1 >= range[i].getArea(j).getToColumn())) {
                                    // Part of range within deleted RangeDoc
                                    if (shiftingRange.intersects(range[i].getArea(j))) {
                                        flags |= 4;

                                        // Delete Column but not complete range
                                        if (offset < 0) {
                                            // On a delete, rows are trimmed instead of columns.
                                            // The first test keeps the rows after
                                            // shiftingRange.getToRow(); the second keeps the rows
                                            // before shiftingRange.getFromRow().
                                            if (shiftingRange.getFromRow() <= range[i].getArea(j).getFromRow()
                                                && shiftingRange.getFromRow() < range[i].getArea(j).getToRow()) {
                                                flags |= 2;
                                                range[i].getArea(j)
                                                    .setFromRow(shiftingRange.getToRow() + 1);
                                            } else if (shiftingRange.getFromRow() > range[i].getArea(j).getFromRow()
                                                       && shiftingRange.getToRow() >= range[i].getArea(j).getToRow()) {
                                                flags |= 2;
                                                range[i].getArea(j)
                                                    .setToRow(shiftingRange.getFromRow() - 1);
                                            }
                                        }
                                    }

                                    // Rows only
                                } else if (shiftingRange.intersects(range[i].getArea(j))) {
                                    // The window misses both edge columns, yet the ranges
                                    // intersect, so only bit 4 is set.
                                    flags |= 4;
                                }
                            }
                        }
                    }
                }
            }
        }

        return flags;
    }

    /**
     * Removes at most one entry: the last match by identity, found scanning from the end. For
     * example, removing b from [a, b, c] copies a, then c, giving [a, c]. The array is left
     * untouched when the object is absent.
     */
    public final void removeDependent(CellChange dependent) {

        for (int i = (dependents.length - 1); i > -1; i--) {
            if (dependents[i] == dependent) {
                CellChange[] newDependents = new CellChange[dependents.length
                                                            - 1];

                System.arraycopy(dependents, 0, newDependents, 0, i);
                System.arraycopy(dependents, i + 1, newDependents, i,
                                 (dependents.length - i) - 1);
                dependents = newDependents;

                break;
            }
        }
    }

    /**
     * Removes the last dependent whose target is a CalcCell with the given sheet index, y() equal
     * to row and x() equal to column. Dependents with any other target kind are passed over.
     */
    public final void removeDependentAt(int sheet, int row, int column) {

        for (int i = (dependents.length - 1); i > -1; i--) {
            if (dependents[i].getTarget() instanceof CalcCell) {
                CalcCell cell = ((CalcCell) dependents[i].getTarget());

                if (cell.getSheetIndex() == sheet
                    && cell.y() == row
                    && cell.x() == column) {
                    CellChange[] newDependents = new CellChange[dependents.length
                                                                - 1];

                    System.arraycopy(dependents, 0, newDependents, 0, i);
                    System.arraycopy(dependents, i + 1, newDependents, i,
                                     (dependents.length - i) - 1);
                    dependents = newDependents;

                    break;
                }
            }
        }
    }

    /**
     * Compares each dependent's target to chart by identity and removes at most one entry, the
     * last match.
     */
    public final void removeDependentFor(SeriesFormulaChart chart) {

        for (int i = (dependents.length - 1); i > -1; i--) {
            if (dependents[i].getTarget() == chart) {
                CellChange[] newDependents = new CellChange[dependents.length
                                                            - 1];

                System.arraycopy(dependents, 0, newDependents, 0, i);
                System.arraycopy(dependents, i + 1, newDependents, i,
                                 (dependents.length - i) - 1);
                dependents = newDependents;

                break;
            }
        }
    }

    /**
     * Installs a fresh empty array, so arrays handed out earlier by getDependents keep their old
     * contents.
     */
    public final void clearDependents() {
        dependents = new CellChange[0];
    }

    /**
     * Identity-based removal of the last matching precedent, using the same two-part copy as
     * removeDependent.
     */
    public final void removePrecedent(CellChange precedent) {

        for (int i = (precedents.length - 1); i > -1; i--) {
            if (precedents[i] == precedent) {
                CellChange[] newPrecedents = new CellChange[precedents.length
                                                            - 1];

                System.arraycopy(precedents, 0, newPrecedents, 0, i);
                System.arraycopy(precedents, i + 1, newPrecedents, i,
                                 (precedents.length - i) - 1);
                precedents = newPrecedents;

                break;
            }
        }
    }

    /**
     * Highest row on sheetNum covered by both an area and cellRange. Each intersecting area
     * contributes min(area toRow, cellRange toRow), and a contained target cell contributes its
     * y(). Returns -1 when nothing matches. For example, areas ending at rows 8 and 30 with
     * cellRange rows 0..20 give max(8, 20) = 20.
     */
    public final int findMaxRow(int sheetNum, CcDocumentRowRange cellRange) {
        int row = -1;

        for (int i = getRangeCount() - 1; i > -1; i--) {
            if (ranges[i] != null
                && ranges[i].getSheetIndex() == sheetNum) {
                for (int j = ranges[i].getAreaCount() - 1; j > -1; j--) {
                    if (ranges[i].getArea(j).intersects(cellRange)) {
                        row = Math.max(row, Math.min(ranges[i].getArea(j).getToRow(),
                                                     cellRange.getToRow()));
                    }
                }
            }
        }

        for (int i = getExtraRangeCount() - 1; i > -1; i--) {
            if (extraRanges[i] != null
                && extraRanges[i].getSheetIndex() == sheetNum) {
                for (int j = extraRanges[i].getAreaCount() - 1; j > -1; j--) {
                    if (extraRanges[i].getArea(j).intersects(cellRange)) {
                        row = Math.max(row,
                                       Math.min(extraRanges[i].getArea(j).getToRow(),
                                                cellRange.getToRow()));
                    }
                }
            }
        }

        if (target instanceof CalcCell) {
            CalcCell cell = (CalcCell) target;

            if (cell.getSheetIndex() == sheetNum
                && cellRange.contains(cell.y(), cell.x())) {
                row = Math.max(row, cell.y());
            }
        }

        return row;
    }

    /**
     * Same procedure as findMaxRow, except that areas qualify through cellRange.touches rather
     * than intersects. The returned value is still assembled from getToRow() values and the
     * target's y().
     */
    public final int findMaxColumn(int sheetNum,
                                   CcDocumentRowRange cellRange) {
        int row = -1;

        for (int i = getRangeCount() - 1; i > -1; i--) {
            if (ranges[i] != null
                && ranges[i].getSheetIndex() == sheetNum) {
                for (int j = ranges[i].getAreaCount() - 1; j > -1; j--) {
                    if (cellRange.touches(ranges[i].getArea(j))) {
                        row = Math.max(row, Math.min(ranges[i].getArea(j).getToRow(),
                                                     cellRange.getToRow()));
                    }
                }
            }
        }

        for (int i = getExtraRangeCount() - 1; i > -1; i--) {
            if (extraRanges[i] != null
                && extraRanges[i].getSheetIndex() == sheetNum) {
                for (int j = extraRanges[i].getAreaCount() - 1; j > -1; j--) {
                    if (cellRange.touches(extraRanges[i].getArea(j))) {
                        row = Math.max(row,
                                       Math.min(extraRanges[i].getArea(j).getToRow(),
                                                cellRange.getToRow()));
                    }
                }
            }
        }

        if (target instanceof CalcCell) {
            CalcCell cell = (CalcCell) target;

            if (cell.getSheetIndex() == sheetNum
                && cellRange.contains(cell.y(), cell.x())) {
                row = Math.max(row, cell.y());
            }
        }

        return row;
    }

    /**
     * Lowest row on sheetNum shared by an area and cellRange. Each intersecting area contributes
     * max(area fromRow, cellRange fromRow), and a contained target cell contributes its y(). The
     * starting value 100000 is returned unchanged when nothing matches.
     */
    public final int findMinRow(int sheetNum,
                                CcDocumentRowRange cellRange) {
        int row = 100000;

        for (int i = getRangeCount() - 1; i > -1; i--) {
            if (ranges[i] != null
                && ranges[i].getSheetIndex() == sheetNum) {
                for (int j = ranges[i].getAreaCount() - 1; j > -1; j--) {
                    if (ranges[i].getArea(j).intersects(cellRange)) {
                        row = Math.min(row, Math.max(ranges[i].getArea(j).getFromRow(),
                                                     cellRange.getFromRow()));
                    }
                }
            }
        }

        for (int i = getExtraRangeCount() - 1; i > -1; i--) {
            if (extraRanges[i] != null
                && extraRanges[i].getSheetIndex() == sheetNum) {
                for (int j = extraRanges[i].getAreaCount() - 1; j > -1; j--) {
                    if (extraRanges[i].getArea(j).intersects(cellRange)) {
                        row = Math.min(row,
                                       Math.max(extraRanges[i].getArea(j).getFromRow(),
                                                cellRange.getFromRow()));
                    }
                }
            }
        }

        if (target instanceof CalcCell) {
            CalcCell cell = (CalcCell) target;

            if (cell.getSheetIndex() == sheetNum
                && cellRange.contains(cell.y(), cell.x())) {
                row = Math.min(row, cell.y());
            }
        }

        return row;
    }

    /**
     * Like findMinRow, but an area counts only if it also ends at or after cellRange's first row.
     * When bUp is set, it must also end at or before cellRange fromRow - offsetCount - 1;
     * otherwise it must end within cellRange. For example, with bUp false and cellRange rows
     * 10..20, an area spanning 5..15 contributes 10, while one spanning 12..25 is excluded. The
     * target check ignores these extra conditions.
     */
    public final int findMinRowAfter(int sheetNum,
                                     CcDocumentRowRange cellRange,
                                     int offsetCount, boolean bUp) {
        int row = 100000;

        for (int i = getRangeCount() - 1; i > -1; i--) {
            if (ranges[i] != null
                && ranges[i].getSheetIndex() == sheetNum) {
                for (int j = ranges[i].getAreaCount() - 1; j > -1; j--) {
                    if (ranges[i].getArea(j).intersects(cellRange)
                        && ranges[i].getArea(j).getToRow() >= cellRange.getFromRow()
                        && ((bUp
                             && ranges[i].getArea(j).getToRow() <= (cellRange.getFromRow()
                                                                    - offsetCount) - 1) || (!bUp
                                                                                            && ranges[i].getArea(j).getToRow() <= cellRange.getToRow()))) {
                        row = Math.min(row, Math.max(ranges[i].getArea(j).getFromRow(),
                                                     cellRange.getFromRow()));
                    }
                }
            }
        }

        for (int i = getExtraRangeCount() - 1; i > -1; i--) {
            if (extraRanges[i] != null
                && extraRanges[i].getSheetIndex() == sheetNum) {
                for (int j = extraRanges[i].getAreaCount() - 1; j > -1; j--) {
                    if (extraRanges[i].getArea(j).intersects(cellRange)
                        && extraRanges[i].getArea(j).getToRow() >= cellRange.getFromRow()
                        && ((bUp
                             && extraRanges[i].getArea(j).getToRow() <= (cellRange.getFromRow()
                                                                         - offsetCount) - 1) || (!bUp
                                                                                                 && extraRanges[i].getArea(j).getToRow() <= cellRange.getToRow()))) {
                        row = Math.min(row,
                                       Math.max(extraRanges[i].getArea(j).getFromRow(),
                                                cellRange.getFromRow()));
                    }
                }
            }
        }

        if (target instanceof CalcCell) {
            CalcCell cell = (CalcCell) target;

            if (cell.getSheetIndex() == sheetNum
                && cellRange.contains(cell.y(), cell.x())) {
                row = Math.min(row, cell.y());
            }
        }

        return row;
    }

    /**
     * Compares every area of this change with every area of cellRange on cellRange's sheet. Each
     * intersecting pair contributes the later of its two start rows, and the target cell counts
     * when cellRange contains it on its own sheet. Returns 100000 when nothing matches.
     */
    public final int findMinRowOf(CellRange cellRange) {
        int row = 100000;

        for (int i = getRangeCount() - 1; i > -1; i--) {
            if (ranges[i] != null
                && ranges[i].getSheetIndex() == cellRange.getSheetIndex()) {
                for (int j = ranges[i].getAreaCount() - 1; j > -1; j--) {
                    for (int k = cellRange.getAreaCount() - 1; k > -1; k--) {
                        if (ranges[i].getArea(j).intersects(cellRange.getArea(k))) {
                            row = Math.min(row,
                                           Math.max(ranges[i].getArea(j).getFromRow(),
                                                    cellRange.getArea(k).getFromRow()));
                        }
                    }
                }
            }
        }

        for (int i = getExtraRangeCount() - 1; i > -1; i--) {
            if (extraRanges[i] != null
                && extraRanges[i].getSheetIndex() == cellRange.getSheetIndex()) {
                for (int j = extraRanges[i].getAreaCount() - 1; j > -1; j--) {
                    for (int k = cellRange.getAreaCount() - 1; k > -1; k--) {
                        if (extraRanges[i].getArea(j).intersects(cellRange.getArea(k))) {
                            row = Math.min(row,
                                           Math.max(extraRanges[i].getArea(j).getFromRow(),
                                                    cellRange.getArea(k).getFromRow()));
                        }
                    }
                }
            }
        }

        if (target instanceof CalcCell) {
            CalcCell cell = (CalcCell) target;

            if (cellRange.contains(cell.getSheetIndex(), cell.y(), cell.x())) {
                row = Math.min(row, cell.y());
            }
        }

        return row;
    }

    /**
     * Smallest getFromRow() over all areas on sheetNum, with no range filter, plus the target's
     * y() when the target is on that sheet. Returns 100000 when nothing qualifies.
     */
    public final int findMinColumn(int sheetNum) {
        int row = 100000;

        for (int i = getRangeCount() - 1; i > -1; i--) {
            if (ranges[i] != null
                && ranges[i].getSheetIndex() == sheetNum) {
                for (int j = ranges[i].getAreaCount() - 1; j > -1; j--) {
                    row = Math.min(row, ranges[i].getArea(j).getFromRow());
                }
            }
        }

        for (int i = getExtraRangeCount() - 1; i > -1; i--) {
            if (extraRanges[i] != null
                && extraRanges[i].getSheetIndex() == sheetNum) {
                for (int j = extraRanges[i].getAreaCount() - 1; j > -1; j--) {
                    row = Math.min(row,
                                   extraRanges[i].getArea(j).getFromRow());
                }
            }
        }

        if (target instanceof CalcCell) {
            CalcCell cell = (CalcCell) target;

            if (cell.getSheetIndex() == sheetNum) {
                row = Math.min(row, cell.y());
            }
        }

        return row;
    }

    /**
     * Updates this change after the block movingRange on movingSheetNum moves to targetRange on
     * targetSheetNum. Areas overwritten at the destination are dropped, areas the destination cuts
     * are clipped, and areas wholly inside the moved block travel with it. A target cell inside
     * the block moves too, along with any range formula at its position. replaceEntry is sent only
     * if one of these things happened.
     */
    public final void moveRange(CalcDocument doc, int movingSheetNum,
                                CcDocumentRowRange movingRange,
                                int targetSheetNum,
                                CcDocumentRowRange targetRange) {
        boolean recalculate = false;
        boolean moveFormula = false;

        // intersection of the moving and the target range on the same sheet
        CcDocumentRowRange intercession = null;

        // Areas inside this overlap are both source and destination, so the overwrite case below
        // excludes them.
        if ((movingSheetNum == targetSheetNum)
            && movingRange.intersects(targetRange)) {
            intercession = new CcDocumentRowRange();
            intercession.setToIntersection(movingRange, targetRange);
        }

        for (int i = (ranges.length - 1); i > -1; i--) {
            if (ranges[i] != null) {
                for (int j = (ranges[i].getAreaCount() - 1); j > -1; j--) {
                    // First case: the area lies within the destination and outside the overlap, so
                    // the move overwrites it and it is removed.
                    if (((targetSheetNum == ranges[i].getSheetIndex())
                         && targetRange.encloses(ranges[i].getArea(j)))
                        && ((intercession == null)
                            || !intercession.encloses(ranges[i].getArea(j)))) {
                        recalculate = true;

                        // A range with a single area is removed from the array. The break ends the
                        // area loop because ranges[i] now names a different entry.
                        if (ranges[i].getAreaCount() == 1) {
                            CellRange[] newRanges = new CellRange[ranges.length
                                                                  - 1];

                            System.arraycopy(ranges, 0, newRanges, 0, i);
                            System.arraycopy(ranges, i + 1, newRanges, i,
                                             ((ranges.length - 1) - i));
                            ranges = newRanges;

                            break;
                        } else {
                            // A range with several areas loses only this area and stays in the
                            // array.
                            ranges[i].removeArea(ranges[i].indexOfArea(ranges[i].getArea(j)));
                        }
                    } else if (((targetSheetNum == ranges[i].getSheetIndex())
                                && ranges[i].getArea(j).overlapsColumnsOf(targetRange))
                               && ((movingSheetNum != ranges[i].getSheetIndex())
                                   || !movingRange.encloses(ranges[i].getArea(j)))) {
                        // Second case: the destination overlaps the area's columns and the area
                        // does not travel with the block, so it is clipped against the
                        // destination's column bounds.
                        recalculate = true;
                        ranges[i].getArea(j).clipColumns(targetRange.getFromColumn(),
                                                         targetRange.getToColumn());
                    } else if (((targetSheetNum == ranges[i].getSheetIndex())
                                && ranges[i].getArea(j).overlapsRowsOf(targetRange))
                               && ((movingSheetNum != ranges[i].getSheetIndex())
                                   || !movingRange.encloses(ranges[i].getArea(j)))) {
                        // Third case: the same as the previous one, but for the destination's row
                        // bounds.
                        recalculate = true;
                        ranges[i].getArea(j).clipRows(targetRange.getFromRow(),
                                                      targetRange.getToRow());
                    } else if (((ranges[i].getSheetIndex() == movingSheetNum)
                                && movingRange.encloses(ranges[i].getArea(j)))) {
                        // Fourth case: the area travels with the block, shifted by the distance
                        // between the two top-left corners. For example, moving rows 1..2, columns
                        // 1..2 to a target starting at row 5, column 3 shifts it by 4 rows and 2
                        // columns.
                        recalculate = true;
                        ranges[i].getArea(j).translate(targetRange.getFromRow()
                                                       - movingRange.getFromRow(),
                                                       targetRange.getFromColumn()
                                                       - movingRange.getFromColumn());

                        // if there is no RangeDoc remaining add a new Range
                        // otherwise concatenate existing and new Range
                        int k;

                        // Looks for any range already on targetSheetNum to merge the moved area
                        // into; when the two sheets are equal, the match can be a range already
                        // scanned in this loop.
                        for (k = (ranges.length - 1); k > -1; k--) {
                            if ((ranges[k] != null)
                                && (ranges[k].getSheetIndex() == targetSheetNum)) {
                                break;
                            }
                        }

                        // With no range on the target sheet, a new CellRange is appended at the
                        // end, so indexes at or below i remain valid for the rest of the loop.
                        if (k == -1) {
                            CellRange[] newRanges = new CellRange[ranges.length
                                                                  + 1];

                            System.arraycopy(ranges, 0, newRanges, 0,
                                             ranges.length);
                            newRanges[ranges.length] = new CellRange(targetSheetNum,
                                                                     ranges[i].getArea(j));
                            ranges = newRanges;
                        } else {
                            ranges[k].addArea(ranges[i].getArea(j));
                        }

                        // now delete the old Range
                        ranges[i].removeArea(j);

                        // A range left with no areas is removed from the array, which again ends
                        // this area loop.
                        if (ranges[i].getAreaCount() == 0) {
                            CellRange[] newRanges = new CellRange[ranges.length
                                                                  - 1];

                            System.arraycopy(ranges, 0, newRanges, 0, i);
                            System.arraycopy(ranges, i + 1, newRanges, i,
                                             ((ranges.length - 1) - i));
                            ranges = newRanges;

                            break;
                        }
                    }
                }
            }
        }

        // Extra ranges go through the same four cases, except that an area overwritten at the
        // destination only triggers recalculation and is kept.
        for (int i = (extraRanges.length - 1); i > -1; i--) {
            if (extraRanges[i] != null) {
                for (int j = (extraRanges[i].getAreaCount() - 1); j > -1; j--) {
                    if ((targetSheetNum == extraRanges[i].getSheetIndex())
                        && targetRange.encloses(extraRanges[i].getArea(j))) {
                        recalculate = true;
                    } else if ((targetSheetNum == extraRanges[i].getSheetIndex())
                               && extraRanges[i].getArea(j).overlapsColumnsOf(targetRange)
                               && ((movingSheetNum != extraRanges[i].getSheetIndex())
                                   || !movingRange.encloses(extraRanges[i].getArea(j)))) {
                        recalculate = true;
                        extraRanges[i].getArea(j)
                            .clipColumns(targetRange.getFromColumn(), targetRange.getToColumn());
                    } else if ((targetSheetNum == extraRanges[i].getSheetIndex())
                               && extraRanges[i].getArea(j).overlapsRowsOf(targetRange)
                               && ((movingSheetNum != extraRanges[i].getSheetIndex())
                                   || !movingRange.encloses(extraRanges[i].getArea(j)))) {
                        recalculate = true;
                        extraRanges[i].getArea(j)
                            .clipRows(targetRange.getFromRow(), targetRange.getToRow());
                    } else if (((extraRanges[i].getSheetIndex() == movingSheetNum)
                                && movingRange.encloses(extraRanges[i].getArea(j)))) {
                        recalculate = true;
                        extraRanges[i].getArea(j)
                            .translate(targetRange.getFromRow() - movingRange.getFromRow(),
                                       targetRange.getFromColumn() - movingRange.getFromColumn());

                        // if there is no RangeDoc remaining add a new Range
                        // otherwise concatenate existing and new Range
                        int k;

                        for (k = (extraRanges.length - 1); k > -1; k--) {
                            if ((extraRanges[k] != null)
                                && (extraRanges[k].getSheetIndex() == targetSheetNum)) {
                                break;
                            }
                        }

                        if (k == -1) {
                            CellRange[] newRanges = new CellRange[extraRanges.length
                                                                  + 1];

                            System.arraycopy(extraRanges, 0, newRanges, 0,
                                             extraRanges.length);
                            newRanges[extraRanges.length] = new CellRange(targetSheetNum,
                                                                          extraRanges[i].getArea(j));
                            extraRanges = newRanges;
                        } else {
                            extraRanges[k]
                                .addArea(extraRanges[i].getArea(j));
                        }

                        // now delete the old Range
                        extraRanges[i].removeArea(j);

                        // An emptied extra range is dropped by copying around index i.
                        if (extraRanges[i].getAreaCount() == 0) {
                            CellRange[] newRanges = new CellRange[extraRanges.length
                                                                  - 1];

                            System.arraycopy(extraRanges, 0, newRanges, 0, i);
                            System.arraycopy(extraRanges, i + 1, newRanges, i,
                                             ((extraRanges.length - 1) - i));
                            extraRanges = newRanges;
                        }
                    }
                }
            }
        }

        // if the target cell lies in the moved range it moves along; its
        // range formula is relinked and, if the sheets differ, moved from
        // one sheet to another
        if (target instanceof CalcCell) {
            // The following steps apply only when the target cell itself lies inside the moved
            // block on the moving sheet.
            CalcCell targetCalc = (CalcCell) target;

            if ((movingSheetNum == targetCalc.getSheetIndex())
                && movingRange.contains(targetCalc.y(), targetCalc.x())) {
                // newSheet differs from oldSheet only for a move to another sheet. That case also
                // sets moveFormula, so replaceEntry runs even if no range changed.
                SheetDocument oldSheet = (SheetDocument) doc.getSheet(movingSheetNum);
                SheetDocument newSheet = oldSheet;

                if (movingSheetNum != targetSheetNum) {
                    moveFormula = true;
                    newSheet = (SheetDocument) doc.getSheet(targetSheetNum);
                }

                RangeFormulaList formulaRanges = oldSheet.getFormulaRanges();
                // The lookup happens on the old sheet at the cell's position before it moves. The
                // cast requires that this list stores FlaggedRangeFormula entries.
                FlaggedRangeFormula fr = (FlaggedRangeFormula) formulaRanges.getAt(targetCalc.y(),
                                                                                   targetCalc.x());

                // move ourselves to the new sheet
                targetCalc.setSheetIndex(targetSheetNum);

                // shiftX holds the row distance and shiftY the column distance; they are applied
                // through setRow and setColumn respectively.
                int shiftX = targetRange.getFromRow() - movingRange.getFromRow();
                int shiftY = targetRange.getFromColumn() - movingRange.getFromColumn();

                targetCalc.setRow(targetCalc.y() + shiftX);
                targetCalc.setColumn(targetCalc.x() + shiftY);

                if (fr != null) {
                    CcDocumentRowRange excRange = fr.getRange();

                    // On a move to another sheet, every formula range within the old block is
                    // removed from the old sheet's list, and only the formula range found for the
                    // target is added to the new sheet's list.
                    if (movingSheetNum != targetSheetNum) {
                        formulaRanges
                            .removeAll(formulaRanges
                                           .findWithin(excRange));
                        newSheet.getFormulaRanges().add(fr);
                    }

                    // Repositions excRange so it starts at the target cell's new y() and x().
                    excRange.moveTo(targetCalc.y(), targetCalc.x());

                    int fromRow = fr.getRange().getFromRow();
                    int toRow = fr.getRange().getToRow();
                    int fromColumn = fr.getRange().getFromColumn();
                    int toColumn = fr.getRange().getToColumn();

                    // Each cell of the formula block on the new sheet gets formula bytes built
                    // from the block's top-left position. Every cell except the top-left one is
                    // also given the target sheet index and its own row and column.
                    for (int i = fromRow; i <= toRow; i++) {
                        for (int j = fromColumn; j <= toColumn; j++) {
                            CalcCell targetCell =
                                (CalcCell) newSheet.getCell(i, j);

                            targetCell.setFormula(
                                FormulaParser
                                    .buildPtgBytes(doc,
                                                     fromRow,
                                                     fromColumn));

                            if ((i != fromRow)
                                || (j != fromColumn)) {
                                targetCell.setSheetIndex(targetSheetNum);
                                targetCell.setRow(i);
                                targetCell.setColumn(j);
                            }
                        }
                    }
                }
            }
        }

        // replaceEntry runs when any area was dropped, clipped or translated, or when the target
        // cell changed sheet.
        if (recalculate || moveFormula) {
            target.replaceEntry(movingSheetNum,
                                movingRange,
                                targetSheetNum,
                                targetRange);
        }
    }

    /**
     * Overwrites all six bits at once. clone uses this to copy the complete bit set.
     */
    public final void setFlags(short flags) {
        this.flags = flags;
    }

    /**
     * @return the flag
     */
    public final boolean isFlagFirst() {
        // The mask-and-compare test works because each mask has exactly one bit set.
        return (flags & FLAG_FIRST) == FLAG_FIRST;
    }

    /**
     * @return the flag
     */
    public final boolean isFlagSixth() {
        return (flags & FLAG_SIXTH) == FLAG_SIXTH;
    }

    /**
     * @param flag the flag to set
     */
    public final void setFlagFirst(boolean flag) {
        // BitUtil.setBit returns the updated value as a wider type, which is narrowed back to
        // short here; the same pattern is used by each setter below.
        flags = (short) BitUtil.setBit(flag, flags, FLAG_FIRST);

    }

    public final boolean isFlagSecond() {
        return (flags & FLAG_SECOND) == FLAG_SECOND;
    }

    public final void setFlagSecond(boolean flag) {
        flags = (short) BitUtil.setBit(flag, flags, FLAG_SECOND);
    }

    public final boolean isFlagThird() {
        return (flags & FLAG_THIRD) == FLAG_THIRD;
    }

    public final void setFlagThird(boolean flag) {
        flags = (short) BitUtil.setBit(flag, flags, FLAG_THIRD);
    }

    public final boolean isFlagFourth() {
        return (flags & FLAG_FOURTH) == FLAG_FOURTH;
    }

    public final void setFlagFourth(boolean flag) {
        flags = (short) BitUtil.setBit(flag, flags, FLAG_FOURTH);
    }

    public final boolean isFlagFifth() {
        return (flags & FLAG_FIFTH) == FLAG_FIFTH;
    }

    public final void setFlagFifth(boolean flag) {
        flags = (short) BitUtil.setBit(flag, flags, FLAG_FIFTH);
    }

    /**
     * Copies ranges, drawObjects, extraRanges and target through their own clone methods and keeps
     * null slots. The copy is built with the four-argument constructor, so it starts with empty
     * dependents and precedents and with modified false. flags is copied explicitly.
     */
    public final Object clone() {
        CellChange aCellChange;
        CellRange[] ranges = new CellRange[this.ranges.length];
        SheetObjectList[] drawObjects = new SheetObjectList[this.drawObjects.length];
        CellRange[] extraRanges = new CellRange[this.extraRanges.length];

        for (int i = (this.ranges.length - 1); i > -1; i--) {
            if (this.ranges[i] == null) {
                ranges[i] = null;
            } else {
                ranges[i] = (CellRange) this.ranges[i].clone();
            }
        }

        for (int i = (drawObjects.length - 1); i > -1; i--) {
            if (this.drawObjects[i] == null) {
                drawObjects[i] = null;
            } else {
                drawObjects[i] = (SheetObjectList) this.drawObjects[i]
                                                       .clone();
            }
        }

        for (int i = (extraRanges.length - 1); i > -1; i--) {
            if (this.extraRanges[i] == null) {
                extraRanges[i] = null;
            } else {
                extraRanges[i] = (CellRange) this.extraRanges[i]
                                                 .clone();
            }
        }

        SheetEditor target = (SheetEditor) this.target.clone();

        aCellChange = new CellChange(ranges, drawObjects, extraRanges, target);
        aCellChange.setFlags(flags);

        return aCellChange;
    }

    /**
     * Runs the same test as containsCellAt with the same arguments: the first range or extra range
     * that contains the cell makes the result true.
     */
    public final boolean containsCellInSheets(int sheetNum, int row,
                                              int column) {

        for (int i = (ranges.length - 1); i > -1; i--) {
            if (ranges[i] != null) {
                if (ranges[i].contains(sheetNum, row, column)) {
                    return true;
                }
            }
        }

        for (int i = (extraRanges.length - 1); i > -1; i--) {
            if (extraRanges[i] != null) {
                if (extraRanges[i].contains(sheetNum, row, column)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * @return the target
     */
    public final SheetEditor getTarget() {
        // Returns the same object this change updates in shiftCells, moveRange, shiftRows and
        // moveRows.
        return target;
    }

    /**
     * @param target the target to set
     */
    public final void setTarget(SheetEditor target) {
        this.target = target;
    }

    /**
     * True when any range or extra range has a sheet index strictly greater than rowNum. The
     * target is ignored.
     */
    public final boolean hasRowAfter(int rowNum) {
        for (int i = (ranges.length - 1); i > -1; i--) {
            if (ranges[i] != null
                && ranges[i].getSheetIndex() > rowNum) {
                return true;
            }
        }

        for (int i = (extraRanges.length - 1); i > -1; i--) {
            if (extraRanges[i] != null
                && extraRanges[i].getSheetIndex() > rowNum) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same inclusive sheet-index test as hasRowsBetween, but without the target-cell check.
     */
    public final boolean hasRowsInRange(int fromRow, int toRow) {
        for (int i = (ranges.length - 1); i > -1; i--) {
            if (ranges[i] != null
                && ranges[i].getSheetIndex() >= fromRow
                && ranges[i].getSheetIndex() <= toRow) {
                return true;
            }
        }

        for (int i = (extraRanges.length - 1); i > -1; i--) {
            if (extraRanges[i] != null
                && extraRanges[i].getSheetIndex() >= fromRow
                && extraRanges[i].getSheetIndex() <= toRow) {
                return true;
            }
        }

        return false;
    }

    /**
     * Renumbers by sheet index. With rowShift < 0, ranges whose index lies in rowNum .. rowNum -
     * rowShift - 1 are removed and the later ones shift down; otherwise every range at or past
     * rowNum moves by rowShift. For example, rowNum 2 with rowShift -1 drops ranges on sheet 2 and
     * renumbers sheet 3 to 2.
     */
    public final void shiftRows(int rowNum, int rowShift) {
        CellRange[] newRanges = null;
        Object newDrawObjects = null;
        int iOffset = 0;

        // The target moves whenever its index is at or past rowNum, even if that index lies in the
        // removed span.
        if (target instanceof CalcCell) {
            CalcCell targetCell = (CalcCell) target;

            if (targetCell.getSheetIndex() >= rowNum) {
                targetCell.setSheetIndex(targetCell.getSheetIndex() + rowShift);
            }
        }

        for (int i = 0; i < ranges.length; i++) {
            if (rowShift < 0
                && ranges[i] != null
                && ranges[i].getSheetIndex() >= rowNum
                && ranges[i].getSheetIndex() < rowNum - rowShift) {
                // The copy is made on the first removal. Later index shifts still edit CellRange
                // objects shared with the copy, so they appear there as well.
                if (newRanges == null) {
                    newRanges = new CellRange[ranges.length];
                    System.arraycopy(ranges, 0, newRanges, 0, ranges.length);
                }

                CellRange[] updatedNewRanges = new CellRange[newRanges.length - 1];

                // iOffset counts entries already removed, so i - iOffset maps the original index
                // into the shrinking copy. For example, removing originals 1 and 2 out of four
                // deletes copy index 1 twice.
                System.arraycopy(newRanges, 0, updatedNewRanges, 0, i - iOffset);
                System.arraycopy(newRanges, i - iOffset + 1,
                                 updatedNewRanges, i - iOffset,
                                 (newRanges.length - i) + iOffset - 1);

                newRanges = updatedNewRanges;
                iOffset++;
            } else if (ranges[i] != null
                       && ranges[i].getSheetIndex() >= rowNum) {
                ranges[i].setSheetIndex(ranges[i].getSheetIndex() + rowShift);
            }
        }

        // Extra ranges in the removed span are set to null in place, so extraRanges keeps its
        // length.
        for (int i = 0; i < extraRanges.length; i++) {
            if (extraRanges[i] != null) {
                if (rowShift < 0
                    && extraRanges[i].getSheetIndex() >= rowNum
                    && extraRanges[i].getSheetIndex() < rowNum - rowShift) {
                    extraRanges[i] = null;
                } else if (extraRanges[i].getSheetIndex() >= rowNum) {
                    extraRanges[i].setSheetIndex(extraRanges[i].getSheetIndex() + rowShift);
                }
            }
        }

        // ranges is replaced only after the loop, so the loop index i addresses the original array
        // the whole time.
        if (newRanges != null) {
            ranges = newRanges;
        }
    }

    /**
     * @return the ranges
     */
    public final CellRange[] getRanges() {
        // Returns the live array, not a copy.
        return ranges;
    }

    /**
     * @param ranges the ranges to set
     */
    public final void setRanges(CellRange[] ranges) {
        // Installs the caller's array as is; later removals in moveRange and shiftRows replace it
        // rather than editing it.
        this.ranges = ranges;
    }

    public final CellRange getRange(int index) {
        return ranges[index];
    }

    public final int getRangeCount() {
        return ranges.length;
    }

    /**
     * @return the drawObjects
     */
    public final SheetObjectList[] getDrawObjects() {
        return drawObjects;
    }

    /**
     * Indexes straight into the current drawObjects array.
     */
    public final SheetObjectList getDrawObject(int index) {
        return drawObjects[index];
    }

    public final int getDrawObjectCount() {
        return drawObjects.length;
    }

    /**
     * @param drawObjects the drawObjects to set
     */
    public final void setDrawObjects(SheetObjectList[] drawObjects) {
        this.drawObjects = drawObjects;
    }

    /**
     * @return the extraRanges
     */
    public final CellRange[] getExtraRanges() {
        return extraRanges;
    }

    public final CellRange getExtraRange(int index) {
        return extraRanges[index];
    }

    public final int getExtraRangeCount() {
        return extraRanges.length;
    }

    /**
     * Writes into the current array; an index outside 0..getExtraRangeCount()-1 throws.
     */
    public final void setExtraRange(int index, CellRange extraRange) {
        extraRanges[index] = extraRange;
    }

    /**
     * Builds a fresh array with ranges first, then extraRanges, keeping null slots. The CellRange
     * objects themselves are shared, not copied.
     */
    public final CellRange[] getAllRanges() {
        CellRange[] allRanges = new CellRange[ranges.length
                                              + extraRanges.length];

        System.arraycopy(ranges, 0, allRanges, 0, ranges.length);
        System.arraycopy(extraRanges, 0, allRanges, ranges.length,
                         extraRanges.length);

        return allRanges;
    }

    /**
     * creates a new array of <code>CellRange</code>'s and appends the
     * <code>changedRange</code> at the end of it, returns the array
     *
     * @param sheetNum
     * @param changedRange
     * @return
     */
    public final CellRange[] appendRange(int sheetNum,
                                         CcDocumentRowRange changedRange) {
        // Holds every primary and extra range before the new one, so its length is getRangeCount()
        // + getExtraRangeCount() + 1. Neither field is changed.
        CellRange[] allRanges = new CellRange[ranges.length + extraRanges.length
                                              + 1];

        System.arraycopy(ranges, 0, allRanges, 0, ranges.length);
        System.arraycopy(extraRanges, 0, allRanges, ranges.length,
                         extraRanges.length);
        allRanges[allRanges.length - 1] = new CellRange(sheetNum,
                                                        changedRange);

        return allRanges;
    }

    /**
     * @param extraRanges the extraRanges to set
     */
    public final void setExtraRanges(CellRange[] extraRanges) {
        this.extraRanges = extraRanges;
    }

    /**
     * Distinct sheet indexes of ranges and then extraRanges, in first-seen order, with -1 standing
     * for any null slot. For example, ranges on sheets 2, 2 and 5 plus one null extra range give
     * [2, 5, -1]. The buffer has one spare slot beyond the total range count.
     */
    public final int[] getRowIndexes() {
        int count = 0;
        int[] indexes = new int[ranges.length + extraRanges.length + 1];

        // Because count starts at 0, the first value stored overwrites this entry, so it never
        // reaches the output on its own.
        indexes[0] = -1;

        for (int i = 0; i < ranges.length; i++) {
            // Scans the values collected so far. Reaching j == count means no earlier slot
            // matched, so the value is stored at that position.
            for (int j = 0; j < indexes.length; j++) {
                if (count == j) {
                    // value not collected yet

                    if (ranges[i] == null) {
                        indexes[j] = -1;
                    } else {
                        indexes[j] = ranges[i].getSheetIndex();
                    }

                    count++;

                    break;
                } else {
                    if ((ranges[i] != null
                         && indexes[j] == ranges[i].getSheetIndex())
                        || (ranges[i] == null
                            && indexes[j] == -1)) {
                        // value already in array

                        break;
                    }
                }
            }
        }

        for (int i = 0; i < extraRanges.length; i++) {
            for (int j = 0; j < indexes.length; j++) {
                if (count == j) {
                    // value not collected yet

                    if (extraRanges[i] == null) {
                        indexes[j] = -1;
                    } else {
                        indexes[j] = extraRanges[i].getSheetIndex();
                    }

                    count++;

                    break;
                } else {
                    if ((extraRanges[i] != null
                         && indexes[j] == extraRanges[i].getSheetIndex())
                        || (extraRanges[i] == null
                            && indexes[j] == -1)) {
                        // value already in array

                        break;
                    }
                }
            }
        }

        // Trims the result to the number of distinct values collected; with no ranges at all it is
        // empty.
        int[] out = new int[count];

        System.arraycopy(indexes, 0, out, 0, count);

        return out;
    }

    /**
     * Moves sheet whichRow to position targetRow. Each range applies moveSheet itself, and the
     * target cell either takes targetRow or shifts one place to close the gap. For example,
     * whichRow 1 and targetRow 4 map a target on sheet 3 to 2, while whichRow 4 and targetRow 1
     * map 3 to 4.
     */
    public final void moveRows(int whichRow, int targetRow) {

        for (int i = getRangeCount() - 1; i > -1; i--) {
            ranges[i].moveSheet(whichRow, targetRow);
        }

        for (int i = getExtraRangeCount() - 1; i > -1; i--) {
            extraRanges[i].moveSheet(whichRow, targetRow);
        }

        if (target instanceof CalcCell) {
            CalcCell cell = (CalcCell) target;

            if (cell.getSheetIndex() == whichRow) {
                cell.setSheetIndex(targetRow);
            } else if (cell.getSheetIndex() >= Math.min(whichRow,
                                                        targetRow)
                       && cell.getSheetIndex() <= Math.max(whichRow,
                                                           targetRow)) {
                if (whichRow > targetRow) {
                    cell.setSheetIndex(cell.getSheetIndex() + 1);
                } else {
                    cell.setSheetIndex(cell.getSheetIndex() - 1);
                }
            }
        }
    }

    /**
     * The text depends only on the target kind and the target cell's y() and x(); range contents
     * are never included.
     */
    public final String toString() {
        String out = null;

        if (target instanceof CalcCell) {
            CalcCell cell = (CalcCell) target;

            out = "row=" + cell.y() + "col=" + cell.x();
        } else if (target instanceof SheetObjectList) {
            out = "-1";
        } else {
            out = "row=65536col=65536";
        }

        return out;
    }

    /**
     * Empties the three arrays and clears only FLAG_THIRD. dependents, precedents, target and
     * modified are left as they are.
     */
    public final void reset() {
        ranges = new CellRange[0];
        drawObjects = new SheetObjectList[0];
        extraRanges = new CellRange[0];
        flags = (byte) BitUtil.setBit(false, flags, FLAG_THIRD);

    }

    public final boolean isModified() {
        return modified;
    }

    /**
     * Nothing in this class reads the value except isModified.
     */
    public final void setModified(boolean modified) {
        this.modified = modified;
    }

}
