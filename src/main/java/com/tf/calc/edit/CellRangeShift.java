/*
 * Splits a cell range into a kept block of count rows or columns at one end and a tail covering
 * the rest, clears the tail and then runs fills over the range. The constructor checks count
 * against the range. apply then runs these steps in order: validate for merged-cell conflicts, an
 * early return when nothing would be cleared, a refusal when formula ranges cross the tail, the
 * tail reset, a copy of whole-row or whole-column formats, and one AutoFill per strip from
 * splitRange. Before those fills run, computeShifts and linkPairs flag equal neighbouring values
 * across them. Every step reads the same offset and count fields, so offset picks both the axis
 * and the end that is kept.
 */
package com.tf.calc.edit;

import com.tf.calc.doc.RangeFormulaList;
import com.tf.calc.doc.SheetDocument;
import com.tf.calcedit.doc.ColumnFormatEntry;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CellRow;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.ColumnFormat;
import com.tf.ccdoc.ColumnFormatTable;
import com.tf.ccdoc.RangeList;
import com.tf.ccdoc.RowFormat;
import com.tf.xcom.ccutil.IndexRange;

import java.util.Enumeration;
import java.util.Vector;

public class CellRangeShift {
    
    /**
     * Sheet that every merged-region, formula, format and cell lookup below is made against; it is
     * also handed to each AutoFill.
     */
    private SheetDocument doc;
    
    /**
     * Whole range being worked on; shiftRange and getTailRange split it into kept block and tail,
     * and it is the range reported in the change event.
     */
    private CcDocumentRowRange range;
    
    /**
     * Passed unchanged to each AutoFill built in buildShifts.
     */
    private FillSeries direction;

    /**
     * Fill direction: 1 and 2 run along the rows, 3 and 4 along the columns.
     */
    private int offset;
    
    /**
     * Passed unchanged to each AutoFill.
     */
    private boolean extendFlag;

    /**
     * Size of the kept block in rows (offsets 1, 2) or columns (offsets 3, 4); the constructor
     * rejects values above the range's extent on that axis, and computeShifts calls linkPairs once
     * per position below it.
     */
    private int count;
    
    /**
     * Passed to each AutoFill as its copy flag.
     */
    boolean copyMode;

    public CellRangeShift(SheetDocument document,
                          CcDocumentRowRange range, FillSeries direction, int offset, boolean extenedFlag, int count, boolean copyFlag)
    {
        doc = document;
        this.range = range;
        this.extendFlag = extenedFlag;
        this.direction = direction;
        this.offset = offset;
        this.count = count;
        this.copyMode = copyFlag;

        // Offsets 1 and 2 measure count in rows and any other value in columns; e.g. a 10-row
        // range with offset 1 accepts count up to 10 and throws at 11. An unknown offset is not
        // rejected here but in isNoOp, after validate has run.
        if ((offset == 1) ||
            (offset == 2)) {
            if (range.getRowCount() < count) {
                throw new IllegalArgumentException();
            }
        } else {
            if (range.getColumnCount() < count) {
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Returns the area widened by the sheet's merged regions; validate compares the result with
     * the unwidened area to find merged blocks crossing its border.
     */
    private CcDocumentRowRange resolveRange(ActiveSheet sheet, CcDocumentRowRange area)
    {
        return sheet.getMergedRegions().expand(area);
    }
    
    /**
     * Throws when the shift would split merged cells, checking the kept block (dstRange) and the
     * tail; apply calls it before any change to the document.
     */
    private void validate() throws com.tf.calc.exception.MergedCellException, com.tf.calcedit.exception.RangeExpansionException {
        CcDocumentRowRange dstRange = shiftRange(range, count, offset);
        CcDocumentRowRange tailRange = getTailRange(range, count, offset);
        CcDocumentRowRange tailRange2 = resolveRange(doc, tailRange);
        
        // For column shifts the widened tail must keep the kept block's row count, for row shifts
        // its column count; a merged block reaching past the range on the other axis changes that
        // count.
        if ((offset == 3) || (offset == 4)) {
            if (dstRange.getRowCount() != tailRange2.getRowCount())
                throw new com.tf.calc.exception.MergedCellException();
        } else {
            if (dstRange.getColumnCount() != tailRange2.getColumnCount())
                throw new com.tf.calc.exception.MergedCellException();
        }
        // Any other growth of the tail, e.g. a merged block crossing the border between kept block
        // and tail, is reported as a range expansion instead.
        if (!tailRange.equals(tailRange2))
            throw new com.tf.calcedit.exception.RangeExpansionException();
        
        // hasSource means some merged region meets the block, hasTarget that the block is exactly
        // one merged region; when the kept block is one merged region, a tail holding merged cells
        // must be tiled by copies of its shape.
        if (hasSource(dstRange)) {
            if (hasTarget(dstRange)) {
                if (hasSource(tailRange) && !covered(dstRange, tailRange)) {
                    throw new com.tf.calc.exception.MergedCellException();
                }
            } else {
                // The kept block holds several merged regions: if they share one size the tail
                // must be tiled by that size, otherwise a tail with merged cells must itself be
                // exactly one merged region.
                CcDocumentRowRange commonDstRange = findCommonBlock(doc, dstRange);
                if (commonDstRange == null) {
                    if (hasSource(tailRange) && !hasTarget(tailRange)) {
                        throw new com.tf.calc.exception.MergedCellException();
                    }
                } else {
                    if (hasSource(tailRange) && !hasTarget(tailRange) && !covered(commonDstRange, tailRange)) {
                        throw new com.tf.calc.exception.MergedCellException();
                    }
                }
            }
        } else {
            // With no merged cells in the kept block, any merged cell in the tail is refused.
            if (hasSource(tailRange)) {
                throw new com.tf.calc.exception.MergedCellException();
            }
        }
    }
    
    /**
     * Returns the merged block shared by all regions in the range, or null
     * when the regions differ in size.
     */
    private CcDocumentRowRange findCommonBlock(ActiveSheet sheet, CcDocumentRowRange baseRange) {
        CcDocumentRowRange[] ranges = sheet.getMergedRegions().getRegionsWithin(baseRange);
        
        if (ranges.length == 1) {
            return ranges[0];
        } else {
            // Checks every region, the first included, against the first one's row and column
            // counts; the first mismatch returns null.
            CcDocumentRowRange standardRange = ranges[0];
            for (int i = 0; i < ranges.length; i++) {
                if (standardRange.getRowCount() != ranges[i].getRowCount() ||
                    standardRange.getColumnCount() != ranges[i].getColumnCount()) {
                    return null;
                }
            }
            return standardRange;
        }
    }
    
    /**
     * True only when every tile corner of toRange lies in a merged region shaped like fromRange.
     */
    private boolean covered(CcDocumentRowRange fromRange, CcDocumentRowRange toRange) {
        // Both loops step by fromRange's size (count minus one, then the ++): a 2x3 fromRange over
        // rows 10..13 and columns 0..5 checks cells (10,0), (10,3), (12,0) and (12,3).
        for (int i = toRange.getFirstRow(); i <= toRange.getLastRow(); i += (fromRange.getRowCount() - 1), i++) {
            for (int j = toRange.getFirstColumn(); j <= toRange.getLastColumn(); j += (fromRange.getColumnCount() - 1), j++) {
                CcDocumentRowRange r = doc.getMergedRegions().getRegionAt(i, j);
                if((r != null) && r.hasSameShape(fromRange)) {
                          
                } else {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * True when the sheet's merged regions report one intersecting the range.
     */
    private boolean hasSource(CcDocumentRowRange dstRange) {
        if(doc.getMergedRegions().findIntersecting(dstRange) == null) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * True only when the range equals one of the merged regions exactly, as found by indexOf.
     */
    private boolean hasTarget(CcDocumentRowRange dstRange)
    {
        if (doc.getMergedRegions().indexOf(dstRange) == -1) {
            return false;
        } else {
            return true;
        }
    }
        
    /**
     * validate throws before any change and the formula check runs before the tail is reset;
     * addUndo goes to the reset and to every fill.
     */
    public void apply(boolean addUndo) throws com.tf.calc.exception.MergedCellException,
                                              com.tf.calcedit.exception.RangeExpansionException,
                                              com.tf.calcedit.exception.CellEditException,
                                              com.tf.calcedit.exception.EditException {
        validate();
        if (isNoOp()) {
            return;
        }
        CcDocumentRowRange tailRange = getTailRange(range, count, offset);
        
        // Checked before applyRange, so a refused edit leaves the tail as it was.
        if (isConflicting(tailRange)) {
            throw new EditRuntimeException();
        }
        
        applyRange(tailRange, addUndo);
        copyFormats(range, count, offset);
        Enumeration e = buildShifts();
        AutoFill f;
        while (e.hasMoreElements()) {
            f = (AutoFill) e.nextElement();
            f.applyFill(addUndo);
        }
        
        // Listeners are told about the whole original range, tagged with this sheet's key.
        RangeList list = new RangeList(range);
        list.setSheetKey(doc.getSheetKey());
        doc.getEventDispatcher().rangesChanged(list); 
    }

    private void applyRange(CcDocumentRowRange tailRange, boolean addUndo)
    {
        doc.resetRange(tailRange, addUndo);
    }

    private boolean isConflicting(CcDocumentRowRange tailRange)
    {
        RangeFormulaList list = doc.getFormulaRegistry().findIncluding(tailRange);
            
        // When some formula entry the registry returns for the tail is not within the tail,
        // resetting the tail would cut it, so the edit is refused.
        if (list.size() != list.findWithin(tailRange).size()) return true;
        return false;
    }

    /**
     * Returns a copy of l cut to its kept block: offset 1 keeps the last count rows, 2 the first
     * rows, 3 the first columns, 4 the last columns. E.g. rows 5..14 with count 3 give rows 12..14
     * for offset 1 and rows 5..7 for offset 2; other offsets return the copy unchanged.
     */
    public static CcDocumentRowRange shiftRange(CcDocumentRowRange l, int count, int offset)
    {
        CcDocumentRowRange r = (CcDocumentRowRange) l.clone();
        switch (offset) 
        {
            case 1:
            {
                r.setFirstRow(l.getLastRow() - count + 1);
                break;
            }
            case 2:
            {
                r.setLastRow(l.getFirstRow() + count - 1);
                break;
            }
            case 3:
            {
                r.setLastColumn(l.getFirstColumn() + count - 1);
                break;
            }
            case 4:
            {
                r.setFirstColumn(l.getLastColumn() - count + 1);
                break;
            }
            default : 
                break;
        }
        return r;
    }

    /**
     * Returns what shiftRange leaves of l: for rows 5..14 and count 3, offset 1 gives rows 5..11
     * and offset 2 gives rows 8..14. When count equals the extent the tail is inverted (e.g. rows
     * 5..4), which isNoOp stops before the reset; other offsets return a full copy.
     */
    public static CcDocumentRowRange getTailRange(CcDocumentRowRange l, int count, int offset)
    {
        CcDocumentRowRange keptRange = shiftRange(l, count, offset);
        CcDocumentRowRange r = (CcDocumentRowRange) l.clone();
        if (offset == 1) {
            r.setLastRow(l.getLastRow() - keptRange.getRowCount());
        }
        else
        if (offset == 2) {
            r.setFirstRow(l.getFirstRow() + keptRange.getRowCount());
        }
        else
        if (offset == 4) {
            r.setLastColumn(l.getLastColumn() - keptRange.getColumnCount());
        }
        else
        if (offset == 3) {
            r.setFirstColumn(l.getFirstColumn() + keptRange.getColumnCount());
        }
        return r;
    }

    /**
     * Acts only when l spans whole rows or columns; each tail row or column then takes a kept
     * one's format, cycling by index modulo the kept size, so a kept block of 3 rows and a tail of
     * 7 use source rows 0,1,2,0,1,2,0.
     */
    private void copyFormats(CcDocumentRowRange l, int count, int offset)
    {
        if (l.isEntireRows() || l.isEntireColumns()) {
            // continue
        } else {
            return;
        }
        CcDocumentRowRange keptRange = shiftRange(l, count, offset);
        CcDocumentRowRange tailRange = getTailRange(l, count, offset);
        RowFormat rowFormat = null;
        SheetClipboard c = null;
        
        if (l.isEntireRows()) {
            // Row formats are read from a clipboard snapshot of the kept block, indexed from 0.
            c = new SheetClipboard(doc, keptRange);
            for (int i = 0; i < tailRange.getRowCount(); i++) {
                rowFormat = c.getRowFormat(i%c.getRowCount());
                CellRow t = doc.getRow(tailRange.getFirstRow() + i);
                // A kept row with no format leaves the tail row with the document's default style;
                // the same setAttribute call is made in both cases.
                if (rowFormat != null) {
                    t.setAttribute(3, (short) 0);
                    t.getFormat().setStyle(rowFormat.getStyle());
                    t.getFormat().setSize(rowFormat.getSize());
                    t.getFormat().setOptions(rowFormat.getOptions());
                } else {
                    t.setAttribute(3, (short) 0);
                    t.getFormat().setStyle(doc.getDefaultStyle());
                }
            }
        }
        else {
            c = new SheetClipboard(doc, keptRange);
            for (int i = 0; i < tailRange.getColumnCount(); i++) {
                ColumnFormat tailFormat = null;
                ColumnFormat columnFormat = c.getColumnFormat(i%c.getColumnCount());
                ColumnFormatTable c2 = doc.getColumnFormats();
                // A tail column with no entry gets a new one-column entry with the source's size
                // and style; an existing entry is updated in place, options included.
                if (columnFormat != null) {
                    tailFormat = c2.get(tailRange.getFirstColumn() + i);      
                    if (tailFormat == null) {
                        c2.put(tailRange.getFirstColumn() + i, new ColumnFormatEntry(tailRange.getFirstColumn() + i, tailRange.getFirstColumn() + i, columnFormat.getSize(), columnFormat.getStyle()));
                    } else {
                        tailFormat.setStyle(columnFormat.getStyle());
                        tailFormat.setSize(columnFormat.getSize());
                        tailFormat.setOptions(columnFormat.getOptions());
                    }
                }
                else {
                    // A kept column with no format gives the tail column the clipboard's base
                    // style over a one-column index range.
                    c2.setAttribute(3, c.getBaseStyle(), new IndexRange(tailRange.getFirstColumn()+i, tailRange.getFirstColumn()+i));
                }
            }
        }
    }

    /**
     * True when count covers the whole range on its axis, so the tail is empty and apply stops; an
     * offset outside 1..4 throws here.
     */
    private boolean isNoOp()
    {
        boolean result = false;
        switch (offset) {
            case 1:
            case 2: 
                if (range.getRowCount() == count) {
                    result = true;
                }
                break;
            case 3:
            case 4:
                if (range.getColumnCount() == count) {
                    result = true;
                }
                break;
            default:
                throw new IllegalArgumentException("Invalid Direction Information");
        }
        return result;
    }
    
    /**
     * Builds one AutoFill per strip of the range, each given the whole range and its own strip,
     * and links their values before apply runs them in strip order.
     */
    private Enumeration buildShifts()
        throws com.tf.calc.exception.MergedCellException
    { 
        Vector v = new Vector();
        Enumeration e = splitRange(range);
        CcDocumentRowRange dstRange;
        AutoFill f;

        while(e.hasMoreElements()) {
            dstRange = (CcDocumentRowRange) e.nextElement();
            f = new AutoFill(doc, range, dstRange, direction, offset, extendFlag, count, copyMode);
            v.addElement(f);
        }

        computeShifts(v);
        return v.elements();
    }

    /**
     * Fills are marked absolute only when there are two or more strips; then each fill's cell
     * infos are gathered and linkPairs runs once for every position below count.
     */
    private void computeShifts(Vector v)
    {
        AutoFill f;
        boolean absolute;

        for (int i = 0; i < v.size(); i++) {
            f = (AutoFill) v.elementAt(i);
        
            if (v.size() > 1) {
                absolute = true;
            } else {
                absolute = false;
            }
            f.setAbsolute(absolute);
        }
        TypedValue[][][] infos = new TypedValue[v.size()][][];
        for (int i = 0; i < v.size(); i++) {
            infos[i] = ((AutoFill) v.elementAt(i)).getCellInfos();
        }
        int count = 0;
        count = this.count;
        
        for (int i = 0; i < count; i++) {
            linkPairs(infos, i);
        }
    }
    
    /**
     * Walks each row of each fill in order, taking the value at index from each; nulls and blanks
     * are skipped and do not change the last value b.
     */
    void linkPairs(TypedValue[][][] t, int index)
    {
        TypedValue a = null, b = null, a0 = null;
        boolean link = true;
        int position = 0;
        for (int i = 0; i < t.length; i++) {
            for (int j = 0; j < t[i].length; j++) {
                a = pickAt(t[i][j], index);
                // Only the first wrapped range met at this index is used; each later one resets b
                // to that first wrapper and is skipped.
                if (a instanceof RangeEditWrapper) {
                    if (a0 == null) {
                        a0 = a;
                        position++;
                    } else {
                        b = a0;
                        a = null;
                        continue;
                    }
                } else {
                    position++;
                }
                if ((a == null)||(a.getType() == CellInfoFactory.KIND_BLANK)) {
                    // nothing
                } else {
                    // A match is always flagged, but the value before it only while link is true,
                    // and link flips on each match: with unequal x and y, x,x,y,y flags both x
                    // values and only the second y.
                    if (a.equals(b)) {
                        a.setFlag(true);
                        if (link) {
                            b.setFlag(true);
                            link = false;
                        } else {
                            link = true;
                        }
                    }
                    b = a;
                   	a = null;
                }
            }
        }
    }
    
    /**
     * Returns the value at the given position, where a wrapped range counts
     * as its length along the fill.
     */
    TypedValue pickAt(TypedValue[] t, int index)
    {
        int count = 0;
        
        // A plain value advances the position by one and a wrapper by its range's column count
        // (offsets 3, 4) or row count (1, 2): for [v, 3-column wrapper, w] under offset 3 the
        // positions are 0, 1 and 4, so index 2, 3 or past the end gives null.
        for (int i = 0; i < t.length; i++) {
            if (count == index) {
                return t[i];
            }
            if (t[i] instanceof RangeEditWrapper) {
                if ((offset != 2) && (offset != 1)) {
                    count += ((RangeEditWrapper) t[i]).getRange().getColumnCount();
                } else {
                    count += ((RangeEditWrapper) t[i]).getRange().getRowCount();
                }
            } else {
                count++;
            }
        }
        return null;
    }

    private Enumeration splitRange(CcDocumentRowRange l)
        throws com.tf.calc.exception.MergedCellException
    {
        // Column shifts (offsets 3 and 4) cut the range into row strips and row shifts into column
        // strips.
        if ((offset != 2) && (offset != 1)) {
            return splitRows(l);
        } else {
            return splitColumns(l);
        }
    }

    /**
     * Makes one full-width strip per used row in the range's columns, but a row holding a merged
     * cell becomes one strip over that region's rows: rows 3..8 with a merged block on rows 4..5
     * give strips 3, 4-5, 6, 7, 8.
     */
    private Enumeration splitRows(CcDocumentRowRange l)
        throws com.tf.calc.exception.MergedCellException
    {
        Vector v = new Vector();
        CcDocumentRowRange r = null;
        int start = Math.max(l.getFirstRow(), doc.getFirstUsedRow(l.getFirstColumn(), l.getLastColumn())); // first row
        int end = Math.min(l.getLastRow(), doc.getLastUsedRow(l.getFirstColumn(), l.getLastColumn()));
        
        // A last used row of -1 means the columns hold nothing, so no strips and no fills are
        // made.
        if (end == -1) {
            return v.elements();
        }
        for (int i = start; i <= end; i++)
        {
            boolean found = false;
            for (int j = l.getFirstColumn(); j <= l.getLastColumn(); j++) {
                // Only the first merged cell found in the row sets the strip's rows.
                if (doc.getCellInfo(i, j).isMerged()) {
                    found = true;
                    r = doc.getMergedRegions().getRegionAt(i, j);
                    break;
                }
            }
            if (found) {
                // A merged block taller than the whole range cannot fit in one strip, so the shift
                // is refused.
                if (r.getRowCount() > l.getRowCount()) {
                    throw new com.tf.calc.exception.MergedCellException();
                }
                v.addElement(new CcDocumentRowRange(true, r.getFirstRow(), true, l.getFirstColumn(), true, r.getLastRow(), true, l.getLastColumn()));
                // Resume after the merged block; the loop's i++ moves to the row below it.
                i = r.getLastRow();
            } else {
                v.addElement(new CcDocumentRowRange(true, i, true, l.getFirstColumn(), true, i, true, l.getLastColumn()));
            }
        }
        return v.elements();
    }

    /**
     * Same as splitRows with rows and columns swapped: one full-height strip per used column,
     * widened to a merged region's columns where one occurs.
     */
    private Enumeration splitColumns(CcDocumentRowRange l)
        throws com.tf.calc.exception.MergedCellException
    {
        Vector v = new Vector();
        CcDocumentRowRange r = null;
        int start = Math.max(l.getFirstColumn(), doc.getFirstUsedColumn(l.getFirstRow(), l.getLastRow()));
        int end = Math.min(l.getLastColumn(), doc.getLastUsedColumn(l.getFirstRow(), l.getLastRow()));
        
        if (end == -1) {
            return v.elements();
        }
        for (int i = start; i <= end; i++)
        {
            boolean found = false;
            for (int j = l.getFirstRow(); j <= l.getLastRow(); j++) {
                if (doc.getCellInfo(j, i).isMerged()) {
                    found = true;
                    r = doc.getMergedRegions().getRegionAt(j, i);
                    break;
                }
            }
            if (found) {
                if (r.getColumnCount() > l.getColumnCount()) {
                    throw new com.tf.calc.exception.MergedCellException();
                }
                v.addElement(new CcDocumentRowRange(true, l.getFirstRow(), true, r.getFirstColumn(), true, l.getLastRow(), true, r.getLastColumn()));
                i = r.getLastColumn();
            } else {
                v.addElement(new CcDocumentRowRange(true, l.getFirstRow(), true, i, true, l.getLastRow(), true, i));
            }
        }
        return v.elements();
    }

    private boolean isExtendable(CcDocumentRowRange area)
    {
        switch (offset) 
        {
            case 1: {
            }
            case 2: {
                if (area.isVerticalRange()) {
                    return true;
                }
                return false;
            }
            case 3: {
            }
            case 4: {
                if (area.isHorizontalRange()) {
                    return true;
                }
                return false;
            }
            default : {
                throw new IllegalArgumentException();
            }
        }
    }
}
