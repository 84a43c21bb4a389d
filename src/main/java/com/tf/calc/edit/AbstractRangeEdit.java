/*
 * Base for edits that copy a source range of one sheet onto a destination range. The constructor
 * stores the sheet, selection and mode, then builds srcRange, builds dstRange and runs validate,
 * in that order. A subclass may therefore read srcRange when it builds dstRange, and validate sees
 * both. apply copies srcRange as a selection copy and pastes it into dstRange through a
 * BlockEditCommand, skipping an empty source. The protected tests query the sheet's range table
 * and cell info for use in validate.
 */
package com.tf.calc.edit;

import com.tf.calc.doc.SheetDocument;
import com.tf.calc.exception.RangeEditException;
import com.tf.calcedit.exception.EditWarningException;
import com.tf.calcview.edit.CVEditParameters;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.common.debug.DebugFlags;

abstract class AbstractRangeEdit
{
    protected SheetDocument sheet;
    protected int mode;

    protected CcDocumentRowRange selection;
    protected CcDocumentRowRange srcRange;
    protected CcDocumentRowRange dstRange;

    AbstractRangeEdit( SheetDocument sheet, CcDocumentRowRange selection, int mode )
        throws RangeEditException
    {
        this.sheet = sheet;
        this.selection = selection;
        this.mode = mode;

        this.srcRange = createSourceRange();
        this.dstRange = createDestRange();

        // validate runs inside the constructor, so a RangeEditException here means no edit object
        // is returned.
        this.validate();
    }

    protected abstract CcDocumentRowRange createSourceRange();
    protected abstract CcDocumentRowRange createDestRange();

    protected abstract void validate() throws RangeEditException;

    protected void apply( boolean exec )
        throws RangeEditException, EditWarningException
    {
        try {
            if (!srcRange.isEmpty()) {
                BlockEditCommand cmd = new BlockEditCommand(
                    buildCopyData(sheet, srcRange)
                );
                cmd.paste(buildPasteData(sheet, dstRange));
            }
        } catch (RuntimeException e) {
            if (DebugFlags.enabled) {
                e.printStackTrace();
            }
            throw new RangeEditException();
        }
    }

    private CVSelectionCopyData buildCopyData(ActiveSheet sheet, CcDocumentRowRange range)
    {
        CVEditParameters inputData = new CVEditParameters(0, 8);
        inputData.put("sheet", sheet);
        inputData.put("ranges", new CcDocumentRowRange[] { range });
        return new CVSelectionCopyData(inputData);
    }

    private PasteSpecialOptions buildPasteData(ActiveSheet sheet, CcDocumentRowRange range)
    {
        PasteSpecialOptions outputData = new PasteSpecialOptions(false);
        outputData.put("sheet", sheet);
        outputData.put("ranges", new CcDocumentRowRange[] { range });
        return outputData;
    }

    protected boolean hasSingleArea(CcDocumentRowRange r)
    {
        if (sheet.getRangeTable().getRangesIn(r).toArray().length != 1) {
            return false;
        } else {
            return true;
        }
    }

    protected boolean hasSheetData(CcDocumentRowRange r)
    {
        if (sheet.getRangeTable().getDataRange(r) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * x is the row and y the column, as isAllMerged passes them.
     */
    protected boolean isMergedCell(int x, int y)
    {
        if (sheet.getCellInfo(x, y).isMerged()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks every cell row by row and stops at the first unmerged one; a range with no cells
     * yields true.
     */
    protected boolean isAllMerged(CcDocumentRowRange r)
    {
        for (int x = r.getFirstRow(); x <= r.getLastRow(); x++) {
            for (int y = r.getFirstColumn(); y <= r.getLastColumn(); y++) {
                if (!sheet.getCellInfo(x, y).isMerged()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Each range the table reports inside range must have the same row and column counts as
     * srcRange; when none are reported, the result is true.
     */
    protected boolean hasUniformSize(CcDocumentRowRange range)
    {
        CcDocumentRowRange[] r = sheet.getRangeTable().getRangesIn(range).toArray();

        for (int i = 0; i < r.length; i++) {
            if(r[i].getRowCount() != srcRange.getRowCount() ||
               r[i].getColumnCount() != srcRange.getColumnCount()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true whenever getRangesIn(r).toArray() gives a non-null array; the array's length is
     * not checked.
     */
    protected boolean hasCells(CcDocumentRowRange r)
    {
        if (sheet.getRangeTable().getRangesIn(r).toArray() != null) {
            return true;
        } else {
            return false;
        }
    }
}
