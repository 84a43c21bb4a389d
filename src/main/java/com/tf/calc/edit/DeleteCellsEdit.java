/*
 * Sets up a delete by taking the one-row or one-column strip just outside the selection as the
 * source and the selection itself as the destination, so the base apply copies that neighbouring
 * strip over the selection. Mode picks the side: 1 below, 2 above, 3 left, 4 right. validate
 * refuses the edit when the strip holds sheet data. It also refuses it when the table reports
 * ranges across the strip that do not span whole rows (modes 1 and 2) or whole columns (modes 3
 * and 4).
 */
package com.tf.calc.edit;

import com.tf.calc.doc.SheetDocument;
import com.tf.calc.exception.RangeEditException;
import com.tf.ccdoc.CcDocumentRowRange;

class DeleteCellsEdit extends AbstractRangeEdit
{
    DeleteCellsEdit( SheetDocument sheet, CcDocumentRowRange selection, int mode )
        throws RangeEditException
    {
        super(sheet, selection, mode);
    }

    protected CcDocumentRowRange createSourceRange()
    {
        CcDocumentRowRange srcRng = null;

        switch (mode) {
            // Example: a selection of rows 5 to 7 and columns 2 to 4 in mode 1 gives row 8,
            // columns 2 to 4. Any mode other than 1 to 4 leaves the source null.
            case 1:
                srcRng = new CcDocumentRowRange(
                    true, selection.getLastRow() + 1,
                    true, selection.getFirstColumn(),
                    true, selection.getLastRow() + 1,
                    true, selection.getLastColumn()
                );
                break;
            case 2:
                srcRng = new CcDocumentRowRange(
                    true, selection.getFirstRow() - 1,
                    true, selection.getFirstColumn(),
                    true, selection.getFirstRow() - 1,
                    true, selection.getLastColumn()
                );
                break;
            case 3:
                srcRng = new CcDocumentRowRange(
                    true, selection.getFirstRow(),
                    true, selection.getFirstColumn() - 1,
                    true, selection.getLastRow(),
                    true, selection.getFirstColumn() - 1
                );
                break;
            case 4:
                srcRng = new CcDocumentRowRange(
                    true, selection.getFirstRow(),
                    true, selection.getLastColumn() + 1,
                    true, selection.getLastRow(),
                    true, selection.getLastColumn() + 1
                );
                break;
        }

        return srcRng;
    }

    protected CcDocumentRowRange createDestRange( )
    {
        return selection;
    }

    protected void validate()
        throws RangeEditException
    {
        if (hasCells(srcRange) &&
            !hasNoBlockingCells(srcRange)) {
            throw new RangeEditException();
        }

        if (hasSheetData(srcRange)) {
             throw new RangeEditException();
        }
    }

    private boolean hasNoBlockingCells(CcDocumentRowRange r)
    {
        // An empty result from getRangesAcross means nothing blocks, so the method returns true;
        // modes outside 1 to 4 never block.
        CcDocumentRowRange[] rranges = sheet.getRangeTable().getRangesAcross(r);

        for (int count = 0; count < rranges.length; count++) {
            switch (mode) {
                case 1:
                case 2:
                    if (!rranges[count].isWholeRow()) {
                        return false;
                    }
                    break;
                case 3:
                case 4:
                    if (!rranges[count].isWholeColumn()) {
                        return false;
                    }
                    break;
            }
        }

        return true;
    }
}
