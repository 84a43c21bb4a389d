package com.tf.calc.action;

import com.tf.calcview.edit.CVClipboard;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.ActionRegistry;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;

import javax.swing.Action;

/**
 * The base class for insert actions; each one registers itself with the action registry
 * (and implements CVClipboard).
 */
public abstract class InsertActionBase extends AbstractCalcAction implements CVClipboard {

    /**
     *
     * @param name is the command name of the action
     * @param bindings is a list of ActionBindings that define the mappings for this action.
     */
    protected InsertActionBase(String name, ActionBinding[] bindings) {
        // The registry receives this before the subclass constructor body runs, so subclass fields
        // still hold their defaults at that point. Each static instance is registered as soon as
        // its class initializes.
        super(name, bindings);
        ActionRegistry.registry.register(this);
    }

    /**
     * This method modify the range(current range in the rangelist) properly for inserting the clipboard data
     * @param ranges the selection whose current range is replaced
     * @param clipRange the range of the clipboard data
     */
    protected void fitRange(RangeList ranges, CcDocumentRowRange clipRange) {
        // Works on a copy. The list's current range changes only at the final setCurrentRange
        // call.
        CcDocumentRowRange range = (CcDocumentRowRange) ranges.getCurrentRange().clone();
        int startRow = range.getStartRow();
        int startcol = range.getStartColumn();

        int rowC = clipRange.getRowCount();
        int colC = clipRange.getColumnCount();

        CcDocumentRowRange finalRange = null;

        // For example, a single cell at row 5, column 2 with a 3x4 clipboard becomes rows 5-7,
        // columns 2-5.
        if (range.getRowCount() == 1 && range.getColumnCount() == 1) { // 1. Single cell is selected then selection range will be clipboard range fitting start selected selection.
            finalRange = new CcDocumentRowRange(startRow, startcol, startRow + rowC - 1, startcol + colC - 1);
        } else if (range.getRowCount() == 1) { // 2. Horizontal range is selected.
            // A one-row selection keeps its width only if it is a whole multiple of the clipboard
            // width. For example, 6 columns with a 2-column clipboard keeps all 6, while 5 columns
            // falls back to the clipboard size. colC must be nonzero here.
            if (range.getColumnCount() % colC == 0) { // ColCount is proper numbers.
                finalRange = new CcDocumentRowRange(startRow, startcol, startRow + rowC - 1, range.getEndColumn());
            } else {
                finalRange = new CcDocumentRowRange(startRow, startcol, startRow + rowC - 1, startcol + colC - 1);
            }
        } else if (range.getColumnCount() == 1) { // 3. Vertical range is selected.
            // Same rule for a one-column selection, applied to rows. rowC must be nonzero.
            if (range.getRowCount() % rowC == 0) { // RowCount is proper numbers.
                finalRange = new CcDocumentRowRange(startRow, startcol, range.getEndRow(), startcol + colC - 1);
            } else {
                finalRange = new CcDocumentRowRange(startRow, startcol, startRow + rowC - 1, startcol + colC - 1);
            }
        } else {
            // A multi-row, multi-column selection is kept unchanged when it overlaps the clipboard
            // range. Otherwise it is resized to the clipboard at its top-left cell.
            if (range.overlaps(clipRange)) { // selection is spanning more than 1 cell. 
                finalRange = (CcDocumentRowRange) range.clone();
            } else { // overwrite
                finalRange = new CcDocumentRowRange(startRow, startcol, startRow + rowC - 1, startcol + colC - 1);
            }
        }

        ranges.setCurrentRange(finalRange);
    }

    protected void setShortDescription(String desc) {
        putValue(Action.SHORT_DESCRIPTION, desc);
    }

    protected void setName(String name) {
        putValue(Action.NAME, name);
    }
}
