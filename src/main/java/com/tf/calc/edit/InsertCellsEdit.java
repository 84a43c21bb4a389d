/*
 * Sets up an insert that copies one edge cell of the selection, or the merged area containing it,
 * over the rest of the selection. Mode picks the edge. Mode 1 uses the bottom-left cell and fills
 * the rows above it, and mode 2 the top-left cell and the rows below. Mode 3 uses the top-left
 * cell and the columns to its right, and mode 4 the top-right cell and the columns to its left.
 * validate refuses a destination with sheet data. It also refuses one where hasCells is true,
 * unless the source is merged and every destination cell is merged in areas of the source's size.
 */
package com.tf.calc.edit;

import com.tf.calc.doc.SheetDocument;
import com.tf.calc.exception.RangeEditException;
import com.tf.ccdoc.CcDocumentRowRange;

class InsertCellsEdit extends AbstractRangeEdit
{
    InsertCellsEdit( SheetDocument sheet, CcDocumentRowRange selection, int mode )
        throws RangeEditException
    {
        super(sheet, selection, mode);
    }

    protected CcDocumentRowRange createSourceRange()
    {
        int x, y;

        switch (mode) {
            case 1:
                x = selection.getLastRow();
                y = selection.getFirstColumn();
                break;

            case 2:
                x = selection.getFirstRow();
                y = selection.getFirstColumn();
                break;

            case 3:
                x = selection.getFirstRow();
                y = selection.getFirstColumn();
                break;

            case 4:
                x = selection.getFirstRow();
                y = selection.getLastColumn();
                break;

            default:
                throw new IllegalArgumentException();
        }

        // A merged source cell is replaced by its whole merged range, so the destination starts
        // past that range rather than past one cell.
        if (isMergedCell(x, y)) {
            return sheet.getRangeTable().getRangeAt(x, y);
        } else {
            return new CcDocumentRowRange(x, y, x, y);
        }
    }

    protected CcDocumentRowRange createDestRange()
    {
        CcDocumentRowRange dstRng = null;

        switch (mode) {
            // Example: a selection of rows 2 to 5 and columns 1 to 3 in mode 1, with an unmerged
            // source (5, 1), gives a destination of rows 2 to 4, columns 1 to 3. This reads
            // srcRange, which the base constructor builds first.
            case 1:
                dstRng = new CcDocumentRowRange(
                    true, selection.getFirstRow(),
                    true, selection.getFirstColumn(),
                    true, srcRange.getFirstRow() - 1,
                    true, selection.getLastColumn()
                );
                break;

            case 2:
                dstRng = new CcDocumentRowRange(
                    true, srcRange.getLastRow() + 1,
                    true, selection.getFirstColumn(),
                    true, selection.getLastRow(),
                    true, selection.getLastColumn()
                );
                break;

            case 3:
                dstRng = new CcDocumentRowRange(
                    true, selection.getFirstRow(),
                    true, srcRange.getLastColumn() + 1,
                    true, selection.getLastRow(),
                    true, selection.getLastColumn()
                );
                break;

            case 4:
                dstRng = new CcDocumentRowRange(
                    true, selection.getFirstRow(),
                    true, selection.getFirstColumn(),
                    true, selection.getLastRow(),
                    true, srcRange.getFirstColumn() - 1
                );
                break;
        }

        return dstRng;
    }

    protected void validate()
        throws RangeEditException
    {
        if (hasSheetData(dstRange)) {
             throw new RangeEditException();
        }

        if (isMergedCell(srcRange.getFirstRow(), srcRange.getFirstColumn())) {
            if (isAllMerged(dstRange)) {
                if (!hasUniformSize(dstRange)) {
                    throw new RangeEditException();
                }
            } else if (hasCells(dstRange)) {
                throw new RangeEditException();
            }
        } else if (hasCells(dstRange)) {
            throw new RangeEditException();
        }
    }
}
