/*
 * Merges cell ranges on one sheet. For each range it picks a value for the merged cell, clears the
 * range and writes that value into the top-left cell. Multi-cell ranges are added to the
 * document's merged-range list. The top-left cell's format and the range's edge borders are copied
 * across the range, and comment shapes not anchored at the top-left are removed. prepareCell and
 * prepareCells must run before the range is cleared, because they read the existing cells and
 * leave the shared uniformStyle that writeCell reads. The remaining methods drop merged ranges
 * that overlap a given area, or test ranges before an edit.
 */
package com.tf.calc.doc;

import com.tf.calcedit.edit.CalcEditEdit;
import com.tf.calcedit.exception.EditException;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CommentRecord;
import com.tf.ccdoc.RangeCollector;
import com.tf.ccdoc.RangeList;
import com.tf.drawing.IShapeList;
import com.tf.xcom.ccformat.format.CellStyle;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccutil.NumericValue;
import com.tf.xcom.ccutil.Span;
import com.tf.xcom.ccutil.ValueBase;

import java.util.Iterator;

public class CellRangeEditor {

    public static final int MODE_UNSET = 0x0;
    public static final int MODE_ROWS = 0;
    public static final int MODE_COLUMNS = 0;
    public static final int MODE_CELLS = 0;
    
    /**
     * Comment records of the document; it is searched by range to find comment bounds and to
     * remove shapes inside merged ranges.
     */
    protected RangeCollector cellStore;
    private SheetDocument document;
    /**
     * Fill pattern of the range's top-left cell as set by prepareCell, or 0 when the fill must be
     * cleared. writeCell drops the fill of the merged cell whenever this is 0.
     */
    private byte    uniformStyle = 0;
    /** The uniformStyle that prepareCells settled for each range, in order. */
    private byte[]  uniformStyles;
    
    public CellRangeEditor(SheetDocument sheet)
    {
        document = sheet;
        cellStore = document.getCommentStore();
    }

    public CellRangeEditor(SheetDocument sheet, CalcEditEdit e)
    {
        document = sheet;
        cellStore = document.getCommentStore();
    }

    /**
     * Merges every range in the list using a new CalcEditEdit bound to this document.
     */
    public void editRanges(RangeList ranges) throws EditException
    {
        editRangesWith(ranges, new CalcEditEdit(document));
    }

    /**
     * All values are prepared while the cells still hold their content; only then are the ranges
     * cleared. A failure in one range does not stop the others. The EditException is thrown only
     * after every range is processed and the change event has been sent.
     */
    public void editRangesWith(RangeList ranges, CalcEditEdit edit) throws EditException
    {
        boolean wasException = false;
        CcDocumentRowRange[] rArray = ranges.toArray();
        // Must come before clearRanges, since prepareCells reads the cells and formats that
        // clearing would discard.
        NumericValue[] cellArray = prepareCells(rArray);

        document.clearRanges(ranges);
        edit.setUndoable(false);

        for (int i = 0; i < rArray.length; i++)
        {
            // prepareCells overwrote the single uniformStyle field once per range, so each range's
            // saved value is put back before its cell is written.
            uniformStyle = uniformStyles[i];
            wasException |= editCell(rArray[i], cellArray[i], edit);
        }

        // The list is stamped with this sheet's index before listeners are told that the ranges
        // changed.
        ranges.setSheet(document.getSheetIndex());
        document.getEventDispatcher().rangesChanged(ranges);
        
        if (wasException)
            throw new EditException();
    }

    /**
     * Merges one range. prepareCell sets uniformStyle for this range before the range is cleared.
     */
    public void editRange(CcDocumentRowRange range) throws EditException
    {
        NumericValue cell = prepareCell(range);
        
        document.clearRange(range);
        
        CalcEditEdit edit = new CalcEditEdit(document);
        edit.setCellProperties(false, 0, false, (byte) 0, false, 0, true, true, false, false, false, false);
        edit.setUndoable(false);

        if (editCell(range, cell, edit))
            throw new EditException();
    }

    /**
     * The caller supplies the merged value. uniformStyle is not recomputed here, so it keeps
     * whatever the last prepareCell left, or 0 if none has run.
     */
    public void editRangeWith(CcDocumentRowRange range, NumericValue cell) throws EditException
    {
        document.clearRange(range);
        
        CalcEditEdit edit = new CalcEditEdit(document);
        edit.setCellProperties(false, 0, false, (byte) 0, false, 0, true, true, false, false, false, false);
        edit.setUndoable(false);

        if (editCell(range, cell, edit))
            throw new EditException();
    }
    
    /**
     * Removes every merged range overlapping the given range. The edit is applied to the given
     * range only when some merged range overlapped; a null lookup leaves everything as it was.
     */
    public void clearWith(CcDocumentRowRange range, CalcEditEdit edit)
    {
        CcDocumentRowRange[] prevRanges;
        
        prevRanges = document.getMergedRanges().findOverlapping(range);

        if (prevRanges != null)
        {
            document.getMergedRanges().removeAll(prevRanges);
            edit.apply(range);
        }
    }
    
    /**
     * Returns true when writing or formatting raised an EditException. A failed write does not
     * skip registering and formatting the range. Any other exception in the second block removes
     * the merged range again and is not reported in the result.
     */
    private boolean editCell(CcDocumentRowRange r, NumericValue v, CalcEditEdit edit)
        throws EditException
    {
        boolean wasException = false;
        
        try {
            writeCell(edit, r, v);
        } catch (EditException ex) {
            wasException = true;
        }
        
        try {
            // multi-cell ranges are registered with the merged ranges
            if (!r.isSingleCell())
            {
                document.getMergedRanges().add(
                    (CcDocumentRowRange) r.clone());
            }

            copyFormat(edit, r);
            relocateShapes(r);
            document.getEventDispatcher().rangeChanged(document.getSheetIndex(), r);
        } catch (EditException e) {
            wasException = true;
        } catch (Exception e) {
            if (!r.isSingleCell())
            {
                document.getMergedRanges().remove(r);
            }
        }
        
        return wasException;
    }
    
    /**
     * Bounding box of all comment records inside the range, or null when there are none. For
     * example, comments at row 2 column 5 and row 7 column 3 give columns 3 to 5 and rows 2 to 7.
     * Note the constructor takes the column before the row.
     */
    private CcDocumentRowRange computeBounds(CcDocumentRowRange range) {
        Iterator comments = cellStore.iterator(range);
        CommentRecord comment;
        int firstRow = 0, firstCol = 0, lastRow = 0, lastCol = 0;
        boolean init = true;
        
        while (comments.hasNext())
        {
            comment = (CommentRecord) comments.next();
            
            if (init)
            {
                firstCol = lastCol = comment.getColumn();
                firstRow = lastRow = comment.getRow();
                init = false;
            } else {
                firstCol = Math.min(firstCol, comment.getColumn());
                lastCol  = Math.max(lastCol, comment.getColumn());
                firstRow = Math.min(firstRow, comment.getRow());
                lastRow  = Math.max(lastRow, comment.getRow());
            }
        }

        if (init)
            return null;
         else
            return new CcDocumentRowRange(firstCol, firstRow, lastCol, lastRow);
    }
    
    /**
     * Rows to scan in one column: the column's used rows clipped to the range's rows, widened to
     * the comment bounds when the column lies inside them. For example, range rows 0 to 9, used
     * rows 4 to 20 and bounds rows 2 to 3 give first = min(max(0,4),2) = 2 and last =
     * max(min(9,20),3) = 9. A column with no used rows yields the bounds' row span, or null when
     * there are no bounds.
     */
    private Span visibleSpan(int column, CcDocumentRowRange range, CcDocumentRowRange bounds)
    {
        Span colSpan = document.getUsedRows(column);
        int first, last;

        if (colSpan == null || colSpan.getLength() <= 0)
            return bounds == null? null : bounds.getRowSpan();
        
        if (bounds != null && bounds.containsColumn(column)) {
            first = Math.max(range.getFirstRow(), colSpan.getStart());
            last = Math.min(range.getLastRow(), colSpan.getEnd());
            first = Math.min(first, bounds.getFirstRow());
            last = Math.max(last, bounds.getLastRow());
        }
        else
        {
            first = Math.max(range.getFirstRow(), colSpan.getStart());
            last = Math.min(range.getLastRow(), colSpan.getEnd());
        }
        return new Span(first, last);
    }
    
    /**
     * Columns to scan: the range's columns clipped to the document's first and last column, then
     * widened to include the comment bounds.
     */
    private Span clipSpan(CcDocumentRowRange range, CcDocumentRowRange bounds) {        
        int first = Math.max(range.getFirstColumn(), document.getFirstColumn());
        int last = Math.min(range.getLastColumn(), document.getLastColumn());
            
        if (bounds != null) {
            first = Math.min(first,  bounds.getFirstColumn());
            last = Math.max(last,  bounds.getLastColumn());
        }
        return new Span(first, last);
    }
    
    /**
     * Stops at the first blocked range.
     */
    public final boolean anyBlocked(CcDocumentRowRange[] ranges) 
    {
        for (int i = 0; i < ranges.length; i++)
            if (isBlocked(ranges[i]))
                return true;
        
        return false;
    }
    
    /**
     * Reports whether more than one cell in the range holds a non-blank value or a comment. The
     * scan covers the rows and columns produced by clipSpan and visibleSpan. A range that is
     * already in the merged list is never blocked. The scan returns as soon as the second such
     * cell is counted.
     */
    public boolean isBlocked(CcDocumentRowRange range)
    {
        CcDocumentRowRange bounds;
        Span columns, rows;
        int firstCol, lastCol, firstRow, lastRow, cellCount;
        
        if (document.getMergedRanges().indexOf(range) > -1)
            return false;
        
        bounds = computeBounds(range);
        columns = clipSpan(range, bounds);
        
        if (columns.getState() == -1)
            return false;
        
        if (columns.getLength() > 0)
        {
            firstCol = columns.getStart();
            lastCol = columns.getEnd();
            cellCount  = 0;
            
            for (int col = firstCol; col <= lastCol; col++) {
                rows = visibleSpan(col, range, bounds);
                
                if (rows == null || rows.getLength() <= 0)
                    continue;
             
                firstRow = rows.getStart();
                lastRow = rows.getEnd();
                
                for(int row = firstRow; row <= lastRow; row++) {
                    if (!document.isBlank(row, col)
                        || cellStore.get(row, col) != null)
                    {
                        if (++cellCount > 1)
                            return true;
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Picks the value for the merged cell and settles uniformStyle. For a range that is already
     * merged, it returns a clone of that range's top-left cell. Otherwise cells are scanned column
     * by column, and the first non-empty, non-array cell becomes the value. If a formula range
     * covers a scanned cell before any value is found, no value is taken from the scan. With no
     * value found, the top-left format is re-registered with the merged flag and the top-left cell
     * is cloned.
     */
    private NumericValue prepareCell(CcDocumentRowRange range)
    {
        CcDocumentRowRange bounds;
        Span columns, rows;
        int firstCol, firstRow, lastRow;
        NumericValue cell, firstCell = null;
        boolean        needNew = false;
        RangeFormula   linearFormula;
        RangeFormulaList formulaRanges;
        
        // Starts from the top-left cell's fill pattern. The checks below reset it to 0 when the
        // fill cannot be kept.
        uniformStyle = document.getCellFormat(range.getFirstRow(), range.getFirstColumn()).getFillPattern();
        
        if (document.getMergedRanges().indexOf(range) > -1)
            return (NumericValue) ((ValueBase) document.getCell(range.getFirstRow(), range.getFirstColumn())).clone();
        
        bounds = computeBounds(range);
        columns = clipSpan(range, bounds);
        
        // If content or comments reach columns outside the range, the fill is not kept.
        if (!range.getColumnSpan().covers(columns))
            uniformStyle = 0;
        
        if (columns.getState() != -1) {
            firstCol = columns.getStart();
            formulaRanges = document.getFormulaRanges();
            
            for (int col = firstCol, right = columns.getEnd(); col <= right; col++) {
                rows = visibleSpan(col, range, bounds);
                
                // Same rule for rows: content outside the range's rows clears uniformStyle.
                if (rows != null && !range.getRowSpan().covers(rows))
                    uniformStyle = 0;
                
                if (rows == null || rows.getLength() <= 0)
                    continue;
             
                firstRow = rows.getStart();
                lastRow  = rows.getEnd();
                
                for (int row = firstRow; row <= lastRow; row++) {
                    cell = document.getCell(row, col);

                    // Formula ranges are checked only until a value is chosen. Once needNew is
                    // set, the scan takes no value, so the fallback below is used.
                    if (firstCell == null && !needNew)
                    {
                        linearFormula = formulaRanges.getAt(row, col);
                        if (linearFormula != null)
                            needNew = true;
                    }
                    if (document.isArrayCell(row, col))
                    {
                        // array cells are skipped
                    } else if (cell.isEmpty() || cell.isBlank()) {
                        if (document.getFormat(cell).getFillPattern() == 0)
                            uniformStyle = 0;
                    } else {
                        if (document.getFormat(cell).getFillPattern() == 0)
                            uniformStyle = 0;
                        
                        if (firstCell == null && !needNew)
                            firstCell = (NumericValue) ((ValueBase) cell).clone();
                    }
                    
                    // Cells carrying a comment also count. Any such cell with fill pattern 0
                    // clears uniformStyle.
                    if (cellStore.get(row, col) != null)
                    {
                        if (cell == null)
                        {
                            CcFormatCellFormat newFormat = (CcFormatCellFormat) 
                                document.getCellFormat(row, col).clone();
                            
                            newFormat.setMerged(true);
                            document.setFormat(row, col, (short) document.getWorkbook().getFormats().register(newFormat));

                            if (firstCell == null && !needNew)
                                firstCell = (NumericValue) ((ValueBase) cell).clone();
                            
                            uniformStyle = 0;
                        }
                        else if (document.getFormat(cell).getFillPattern() == 0) 
                        {
                            uniformStyle = 0;
                        }
                    }
                }
            }
        }

        // Fallback when no value was chosen. The top-left cell gets a format marked as merged,
        // registered in the workbook's format list, and is returned as a clone.
        if (firstCell == null) {
            CcFormatCellFormat newFormat = 
                (CcFormatCellFormat) document.getCellFormat(range.getFirstRow(), range.getFirstColumn()).clone();
                
            newFormat.setMerged(true);
            document.setFormat(range.getFirstRow(), range.getFirstColumn(), (short) document.getWorkbook().getFormats().register(newFormat));
            
            return (NumericValue) ((ValueBase) document.getCell(range.getFirstRow(), range.getFirstColumn())).clone();
        }
        return (NumericValue) ((ValueBase) firstCell).clone();
    }
    
    /**
     * Writes the value into the range's top-left cell and gives it a new format. The format is
     * built from the value's own format with the edit applied. The old cell's left and top borders
     * are kept, and the right and bottom borders are zeroed for copyFormat to set later. The new
     * format is registered in the workbook. A calc cell is then stamped with the top-left position
     * and sheet and passed to updateCell.
     */
    protected void writeCell(CalcEditEdit edit, CcDocumentRowRange range, NumericValue addMe) throws EditException
    {
        int col = range.getFirstColumn(), row = range.getFirstRow();
        CcFormatCellFormat oldFormat = document.getCellFormat(row, col);
        
        document.setCell(row, col, addMe);
        
        CcFormatCellFormat newFormat = (CcFormatCellFormat) document.getFormatAt((int) addMe.getFormatIndex()).clone();
        edit.applyTo(newFormat, true, true, true, true);
        newFormat.setLeftBorderColor(oldFormat.getLeftBorderColor());
        newFormat.setLeftBorderStyle(oldFormat.getLeftBorderStyle());
        newFormat.setTopBorderColor(oldFormat.getTopBorderColor());
        newFormat.setTopBorderStyle(oldFormat.getTopBorderStyle());
        newFormat.setRightBorderColor((byte) 0);
        newFormat.setRightBorderStyle((byte) 0);
        newFormat.setBottomBorderColor((byte) 0);
        newFormat.setBottomBorderStyle((byte) 0);

        // uniformStyle of 0 means prepareCell found cells without a fill or content outside the
        // range, so pattern and both fill colours are cleared.
        if (uniformStyle == 0) {
            newFormat.setFillPattern((byte) 0);
            newFormat.setFillForeground((byte) 0);
            newFormat.setFillBackground((byte) 0);
        }
        
        // A single cell is not a merge, so the merged flag is cleared.
        if (range.isSingleCell())
            newFormat.setMerged(false);

        short fmt = (short) document.getWorkbook().getFormats().register(newFormat);
        
        document.setFormat(row, col, fmt);
        
        // The cell is read back from the document after its format is set, so that the stored
        // object is the one that gets updated.
        NumericValue formattedCell = document.getCell(range.getFirstRow(), range.getFirstColumn());
            
        if (formattedCell.isCalcCell())
        {
            CalcCell calcFormattedCell = (CalcCell) formattedCell;
            
            calcFormattedCell.setColumn(range.getFirstColumn());
            calcFormattedCell.setRow(range.getFirstRow());
            calcFormattedCell.setSheet(document.getSheetIndex());
            document.updateCell(calcFormattedCell, false);
        }
    }
    
    /**
     * Returns one value per range. It records uniformStyle after each prepareCell because that
     * call overwrites the single field. uniformStyles[i] therefore belongs to ranges[i].
     */
    protected NumericValue[] prepareCells(CcDocumentRowRange[] ranges)
    {
        NumericValue prototypes[] = new NumericValue[ranges.length];
        uniformStyles = new byte[ranges.length];
        
        for (int i = 0; i < ranges.length; i++)
        {
            prototypes[i] = prepareCell(ranges[i]);
            uniformStyles[i] = uniformStyle;
        }
        
        return prototypes;
    }
    
    /**
     * Every comment inside the range that is not at the top-left cell is removed, both its shape
     * from the sheet's shape list and its record from the comment store.
     */
    private void relocateShapes(CcDocumentRowRange range) {
        Iterator   commentsIterator = cellStore.iterator(range);
        CommentRecord record;
        
        while (commentsIterator.hasNext())
        {
            record = (CommentRecord) commentsIterator.next();
            
            if (record.getColumn() != range.getFirstColumn()
                || record.getRow() != range.getFirstRow()) {
                IShapeList shapes = document.getShapes();
                
                shapes.removeShape(record.getShape(shapes));
                cellStore.remove(record);
            }
        }
    }
    
    public void removeShapes(CcDocumentRowRange range)
    {
        cellStore.removeRange(range, null, document.getShapes());
    }
    
    /**
     * Drops every merged range overlapping the given range and applies a fixed set of cell
     * properties to those dropped ranges, not to the given one. Nothing changes when none overlap.
     */
    public void deleteRange(CcDocumentRowRange range)
    {
        CcDocumentRowRange prevRanges[] = document.getMergedRanges().findOverlapping(range);
        
        if (prevRanges != null) {
            document.getMergedRanges().removeAll(prevRanges);
            CalcEditEdit edit = new CalcEditEdit(document);
            edit.setCellProperties(true, 0, false, (byte) 0, false, 0, true, false, false, false, false, false);
            edit.applyAll(prevRanges);
        }
    }
    
    /**
     * Drops every merged range overlapping any range in the list, without changing any format.
     */
    public void discardRanges(RangeList rl)
    {
        CcDocumentRowRange[] prevRanges;
        prevRanges = document.getMergedRanges().findAllOverlapping(rl);

        if (prevRanges != null)
            document.getMergedRanges().removeAll(prevRanges);
    }

    /**
     * Like discardRanges, but the caller's edit is applied to each dropped merged range.
     */
    public void discardRangesWith(RangeList rl, CalcEditEdit edit)
    {
        CcDocumentRowRange[] prevRanges;
        prevRanges = document.getMergedRanges().findAllOverlapping(rl);

        if (prevRanges != null) {
            document.getMergedRanges().removeAll(prevRanges);
            edit.applyAll(prevRanges);
        }
    }
    
    /*
     * Takes the format of the first cell in the range and applies it to all cells in the range.
     */
    protected void copyFormat(CalcEditEdit edit, CcDocumentRowRange range)
    {
        int col = range.getFirstColumn(), row = range.getFirstRow();
        CcFormatCellFormat originalCellFormat = document.getCellFormat(row, col);
        CellStyle originalStyle = document.getStyle(originalCellFormat);
        CalcEditEdit copyEdit = new CalcEditEdit(document);
        
        copyEdit.setCellAttributes(true, originalCellFormat.getNumberFormat(),
                   true, originalCellFormat.getIndent(),
                   true, originalCellFormat.getFontIndex(),
                   true, originalCellFormat.isShrinkToFit(),
                   true, originalCellFormat.isLocked(),
                   true, originalCellFormat.isHidden());
		
        copyEdit.setFont(true,
                   originalStyle.getFontName(),
                   true,
                   originalStyle.getFontSize(),
                   true,
                   originalStyle.getFontColor(),
                   true,
                   originalStyle.isBold(),
                   true,
                   originalStyle.isItalic(),
                   true,
                   originalStyle.getUnderline(),
                   true,
                   originalStyle.isStrikeout(),
                   true,
                   originalStyle.getScript(),
                   originalStyle.getCharset());

        copyEdit.setWrapText(originalCellFormat.isWrapText());
        
        byte orient = originalCellFormat.getOrientation();
        
        // When the orientation equals 1, the vertical and horizontal alignments are passed in
        // swapped order.
        if (orient == 1)
            copyEdit.setAlignment(
                true, originalCellFormat.getVerticalAlignment(),
                true, originalCellFormat.getHorizontalAlignment(),
                true,
                orient);
        else
            copyEdit.setAlignment(
                true, originalCellFormat.getHorizontalAlignment(),
                true, originalCellFormat.getVerticalAlignment(),
                true,
                orient);
        
        copyEdit.setTextDirection(
            true, originalCellFormat.getTextDirection(),
            true, originalCellFormat.getReadingOrder());
        
        int firstCol    = range.getFirstColumn();
        int lastCol     = range.getLastColumn();
        int firstRow    = range.getFirstRow();
        int lastRow     = range.getLastRow();

        // Edge borders are seeded from the top-left cell's left and top borders and from the
        // bottom-right cell's right and bottom borders. Each *Align variable holds a border colour
        // and each *Width variable a border style.
        byte leftInteriorAlign  = originalCellFormat.getLeftBorderColor();
        byte leftInteriorWidth  = originalCellFormat.getLeftBorderStyle();
        byte topInteriorAlign   = originalCellFormat.getTopBorderColor();
        byte topInteriorWidth   = originalCellFormat.getTopBorderStyle();
        
        CcFormatCellFormat bottomRightCellFormat = document.getCellFormat(lastRow, lastCol);
        
        byte rightInteriorAlign  = bottomRightCellFormat.getRightBorderColor();
        byte rightInteriorWidth  = bottomRightCellFormat.getRightBorderStyle();
        
        byte bottomInteriorAlign = bottomRightCellFormat.getBottomBorderColor();
        byte bottomInteriorWidth = bottomRightCellFormat.getBottomBorderStyle();

        // a border that differs along the edge falls back to 56 / 0
        if (edit.isLeftBorderSet())
        {
            leftInteriorAlign   = edit.getLeftBorderColor();
            leftInteriorWidth   = edit.getLeftBorderStyle();
        } else {
            copyEdit.setLeftBorderSet(false);
            
            // Starts one past the first row, since that row supplied the seed. For a one-row range
            // the loop does not run and the seed is kept. For example, with rows 3 to 5, a
            // different left colour at row 4 triggers the fallback.
            for (int i = firstRow + 1; i <= lastRow; i++) {
                CcFormatCellFormat format = document.getCellFormat(i, firstCol);

                if (!((format.getLeftBorderColor() == leftInteriorAlign)
                        && (format.getLeftBorderStyle() == leftInteriorWidth))) {
                    leftInteriorAlign  = 56;
                    leftInteriorWidth = 0;
                    break;
                }
            }
        }
        
        if (edit.isRightBorderSet())
        {
            rightInteriorAlign = edit.getRightBorderColor();
            rightInteriorWidth = edit.getRightBorderStyle();
        } else {
            copyEdit.setRightBorderSet(false);
            
            for (int i = firstRow + 1; i <= lastRow; i++) {
                CcFormatCellFormat format = document.getCellFormat(i, lastCol);

                if (!((format.getRightBorderColor() == rightInteriorAlign)
                        && (format.getRightBorderStyle() == rightInteriorWidth))) {
                    rightInteriorAlign = 56;
                    rightInteriorWidth = 0;
                    break;
                }
            }
        }
        
        if(edit.isTopBorderSet())
        {
            topInteriorAlign = edit.getTopBorderColor();
            topInteriorWidth = edit.getTopBorderStyle();
        } else {
            copyEdit.setTopBorderSet(false);
            // The top edge is checked along the first row, from the second column onward.
            for (int i = firstCol + 1; i <= lastCol; i++) {
                CcFormatCellFormat format = document.getCellFormat(firstRow, i);

                if (!((format.getTopBorderColor() == topInteriorAlign)
                        && (format.getTopBorderStyle() == topInteriorWidth))) {
                    topInteriorAlign = 56;
                    topInteriorWidth = 0;
                    break;
                }
            }
        }
        
        if (edit.isBottomBorderSet())
        {
            bottomInteriorAlign = edit.getBottomBorderColor();
            bottomInteriorWidth = edit.getBottomBorderStyle();
        } else {
            copyEdit.setBottomBorderSet(false);
            
            // The bottom edge is checked along the last row, from the second column onward,
            // against the bottom-right seed.
            for (int i = firstCol + 1; i <= lastCol; i++) {
                CcFormatCellFormat format = document.getCellFormat(lastRow, i);

                if (!((format.getBottomBorderColor() == bottomInteriorAlign)
                        && (format.getBottomBorderStyle() == bottomInteriorWidth))) {
                    bottomInteriorAlign = 56;
                    bottomInteriorWidth = 0;
                    break;
                }
            }
        }

        // The four edges and the top-left cell's fill are applied. The two border groups passed
        // with false are left unset.
        copyEdit.setBorders(true,
                   leftInteriorAlign, leftInteriorWidth, 
                   true,
                   topInteriorAlign, topInteriorWidth,
                   true,
                   rightInteriorAlign, rightInteriorWidth,
                   true,
                   bottomInteriorAlign, bottomInteriorWidth,
                   false, (byte) 0, (byte) 0,
                   false, (byte) 0, (byte) 0,
                   true,
                   originalCellFormat.getFillForeground(), originalCellFormat.getFillBackground(),
                   true,
                   originalCellFormat.getFillPattern());
        
        copyEdit.apply(range);
    }

    /**
     * True when any range overlaps an existing merged range. A null or empty lookup counts as no
     * overlap.
     */
    public boolean hasDependents(CcDocumentRowRange[] ranges)
    {
        CcDocumentRowRange[] dependencies;
        
        for (int i = 0; i < ranges.length; i++)
        {
            dependencies = document.getMergedRanges().findOverlapping(ranges[i]);
            
            if (dependencies != null && dependencies.length > 0)
                return true;
        }
        
        return false;
    }
    
    /**
     * For each range, every formula range that intersects it must lie wholly inside it; otherwise
     * the result is false. Even then, a contained formula range starting in the same column as the
     * range makes it false. For example, a range over columns 1 to 3 and rows 1 to 4 with a
     * formula range at column 2, rows 2 to 3 passes. A formula range at column 1, rows 0 to 2 only
     * intersects it, so the counts differ and the result is false.
     */
    public static boolean isSafeToEdit(SheetDocument document, RangeList rl)
    {
        CcDocumentRowRange range;
        RangeFormulaList rfl, included, encompassed;
        FlaggedRangeFormula f;
        
        rfl = document.getFormulaRanges();
        
        // see if any of the ranges completely encloses the formula
        // 
        for (int i = 0; i < rl.size(); i++)
        {
            range = rl.getRange(i);
            included = rfl.findIncluding(range);
            
            if (included.size() > 0)
            {
                encompassed = rfl.findWithin(range);
                
                if (encompassed.size() != included.size())
                    return false;
                else for (int j = 0; j < encompassed.size(); j++)
                {
                    f = (FlaggedRangeFormula) encompassed.get(j);
                    
                    if (f.getRange().getFirstColumn() == range.getFirstColumn())
                        return false;
                }
            }
        } 
        return true;
    }
}
