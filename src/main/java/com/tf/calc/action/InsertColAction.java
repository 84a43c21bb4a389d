/*
 * Inserts whole columns at the current selection using CellShiftEdit. It then widens frozen panes
 * by the number of selected columns that lie inside them. Afterwards it sends an "insertDelete"
 * property event, tagged as a paste when the clipboard copy came from a paste origin. Finally it
 * revalidates the view if panes are frozen and repaints it. A static helper asks the user to
 * confirm before overwriting merged cells.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.edit.CellShiftEdit;
import com.tf.calc.ui.SelectionUnlockedCondition;
import com.tf.calc.ui.UiResources;
import com.tf.calcedit.ui.EditResourceStrings;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.edit.CVEditTransfer;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.calcview.edit.CVSelectionEdit;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewColumnAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.MessageBox;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * This action is attached to the Insert Columns menu/toolbar item
 */
public class InsertColAction extends InsertActionBase {

    /**
     * the command name of this action.
     */
    static public final String commandName = "InsertColAction"; //$NON-NLS-1$

    /**
     * The shared instance; SelectionUnlockedCondition in the bindings ties enablement to the
     * selection's lock state.
     */
    public final static InsertColAction instance = new InsertColAction(new ActionBinding[] { CalcViewCopyAction.instance,
            CalcViewPasteAction.instance, CalcViewColumnAction.instance, SelectionUnlockedCondition.INSTANCE, CalcViewWorksheetAction.instance,
            CalcViewDeleteAction.instance, CalcViewUndoAction.instance, CalcViewSelectAllAction.instance });

    protected InsertColAction(ActionBinding[] bindings) {
        super(commandName, bindings);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        CalcViewFrame frame = CalcViewRegistry.getCurrentFrame();
        CellShiftEdit shifter = new CellShiftEdit((CalcWindow) frame);
        try {
            ActiveSheet as = frame.getBook().getActiveSheet();
            // The range list is read before the insert so that the frozen-pane adjustment counts
            // the selection as it was when the action started.
            RangeList ranges = as.getRangeList();
            shifter.insertEntireColumns();
            
            // update frozen panes information after insert action
            if (as.hasFrozenPanes() && as.getFrozenColumns() > 0) {
                // Each selected range starting left of the frozen boundary widens the frozen area
                // by its full column count. For example, with 3 frozen columns and ranges at
                // columns 1–2 and 5, the offset is 2, so 5 columns stay frozen and the scroll
                // column moves to 5.
                int fc = as.getFrozenColumns();
                int offset = 0;
                for (int i = 0; i < ranges.size(); i++) {
                    CcDocumentRowRange r = ranges.getRange(i);
                    if (r.getStartColumn() < fc) {
                        offset += r.getColumnCount();
                    }
                }
                // Frozen state is changed only when some range started inside the frozen columns;
                // the scroll column is set to match the new boundary.
                if (offset > 0) {
                    as.setFrozenColumnCount(fc + offset);
                    as.setScrollColumn(fc + offset);
                }
            }
        } catch (Exception ex) {
            // Any failure prints a stack trace and shows message 69, but execution continues to
            // the event and repaint below.
            ex.printStackTrace();
            UiResources.showMessage(69);
        }
        // The event is sent whether or not the insert succeeded.
        CalcPropertyEvent ce = new CalcPropertyEvent(this, "insertDelete", null, null);
        CVEditTransfer data = clipboard.getContent();
        if (data != null && data instanceof CVSelectionEdit) {
            CVSelectionCopyData cpyData = ((CVSelectionEdit) data).getCopyData();
            // A copy with origin 0 marks the event as coming from a paste.
            if (cpyData != null && cpyData.getOrigin() == 0) {
                ce.setPropagationId("fromPaste");
            }
        }
        frame.propertyChange(ce);

        BaseBookView bookView = frame.getBookView();
        // Frozen panes need a layout pass as well as a repaint, because their size changed.
        if (bookView.getActiveSheet().hasFrozenPanes()) {
            bookView.revalidate();
        }
        bookView.repaint();
    }

    /**
     * In mode 1, asks the user for confirmation when any of the given ranges overlaps merged cells.
     *
     * @return false if the user answered the confirmation with button 1 or 2, true otherwise
     */
    static boolean confirmOverwrite(int mode, BaseBookView view, ActiveSheet as, CcDocumentRowRange ranges[]) {
        // Every mode other than 1 skips the merged-cell check and allows the operation.
        if (mode != 1) {
            return true;
        }

        // check whether any of the ranges overlaps merged cells
        boolean isOverlapping = false;
        // The first range that overlaps a merged range is enough to trigger the question; the loop
        // stops there.
        for (int i = 0; i < ranges.length; ++i) {
            if (as.getMergedRanges().overlaps(ranges[i])) {
                isOverlapping = true;
                break;
            }
        }

        if (isOverlapping) {
            String mesg = UiResources.getMessage(22);
            int button = MessageBox.confirm((Component) view.getFrame(), mesg, view.getFrame().getApplicationName(), 0);
            // Buttons 1 and 2 both cancel. Any other answer, or no overlap at all, returns true.
            if (button == 2 || button == 1) {
            	
                return false;
            } 
        }

        return true;
    }

    @Override
    protected String getIconPath() {
        return "com/tf/calc/images/calc_InsertCol.gif";
    }

    @Override
    protected String getLongDescription() {
        return UiResources.getLongDescription(48);
    }

    @Override
    protected String getShortDescription() {
        return EditResourceStrings.getMenuItem(3);
    }

    @Override
    protected String getMenuText() {
        return UiResources.getMenuItem(45);
    }

    @Override
    protected int getMnemonic() {
        return EditResourceStrings.getMnemonicString("ID_MNEMONIC_MENU_INSERT_COL").charAt(0);
    }
}
