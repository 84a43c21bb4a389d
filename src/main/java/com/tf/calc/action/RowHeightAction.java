/*
 * Opens the row-size dialog preloaded with the height that every selected row shares, or with -1
 * when the selected rows differ in height. actionPerformed reads the active window's sheet
 * document and takes the first selected row's height as the candidate. It then walks each selected
 * row range, clipped to the document's minimum and maximum row indices, and compares every row in
 * it against that candidate. The dialog is then packed, centred over the window and shown.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.dlgs.RowColumnSizeDlg;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.ui.CellGroup;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class RowHeightAction extends AbstractCalcAction {
    public static final String ACTION_NAME = "RowHeightAction";

    /**
     * Shared instance bound to the listed copy, paste, group, worksheet, delete, undo and
     * select-all actions.
     */
    public static final RowHeightAction INSTANCE = new RowHeightAction(new ActionBinding[]{CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE, CellGroup.INSTANCE, CalcViewWorksheetAction.INSTANCE, CalcViewDeleteAction.INSTANCE, CalcViewUndoAction.INSTANCE, CalcViewSelectAllAction.INSTANCE});

    public RowHeightAction(ActionBinding[] d) {
        super(ACTION_NAME, d);        
    }
    
    public void actionPerformed(ActionEvent e) {
        CalcWindow xlsWnd = (CalcWindow)CalcViewRegistry.getActiveFrame();
        // With no active frame the action does nothing.
        if (xlsWnd != null) {
            SheetDocument sheetDocument = xlsWnd.getDocument2();
            RangeList rangeList = sheetDocument.getSelection();
            int segmentCount = rangeList.size();

            // Candidate height in twips, taken from the first selected range's row; for rows 3 to
            // 5 at 300 twips each it stays 300 and the dialog receives 15 points.
            double rowHeight = sheetDocument.getRowHeight(rangeList.getFirst().getRowIndex());
            int startRow = sheetDocument.getMinRowIndex();
            int endRow = sheetDocument.getMaxRowIndex();

            for(int s = 0; s < segmentCount; s++) {
                CcDocumentRowRange rowRange = rangeList.getRange(s);
                int start = Math.max(rowRange.getStart(), startRow);
                int end = Math.min(rowRange.getEnd(), endRow);

                // One differing row, such as row 4 at 240 twips, sets -1 and leaves only this
                // inner loop; later ranges then compare against -1, so the result stays -1.
                for(int r = start; r <= end; r++) {
                    if(rowHeight != sheetDocument.getRowHeight(r)) {
                        rowHeight = -1.0;
                        break;
                    }
                }

                // A range reaching beyond the document's row bounds also counts rows outside them,
                // which this check treats as having the default height, so the shared height must
                // equal the default.
                if(start != rowRange.getStart() || end != rowRange.getEnd()) {
                    if(rowHeight != sheetDocument.getDefaultRowHeight()) {
                        rowHeight = -1.0;
                        // Here the break leaves the outer loop, since the mixed result is already
                        // final.
                        break;
                    }
                }
            }
            // The heights above are twips (20 to a point); the dialog takes points.
            RowColumnSizeDlg dlg = new RowColumnSizeDlg(xlsWnd, 0, rowHeight < 0 ? rowHeight : rowHeight / 20, true);
            // Packing first gives the dialog its final size, so the centring on the next line uses
            // real dimensions.
            dlg.pack();
            dlg.setLocationRelativeTo((Component) xlsWnd);
            dlg.setVisible(true);
        }
    }    
    
    // ---------------------------------------------------------------------
    //	Methods with key for dynamic multiple key binding
    // ---------------------------------------------------------------------
    protected String getIconPath() {
        return "com/tf/calc/images/calc_RowHeight.png";
    }

    protected String getLongDescription() {
        return UiResources.getLongDescription(60);
    }

    protected String getMenuLabel() {
        return UiResources.getMenuItem(58);
    }

    protected String getShortDescription() {
        return UiResources.getLocalizedLongDescription(11);
    }

    protected int getMnemonicKey() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FORMAT_ROW_HEIGHT").charAt(0);
    }
    
    /**
     * Reports the action as enabled whatever the current state.
     */
    public boolean isAlwaysEnabled() {
		return true;
	}
}
