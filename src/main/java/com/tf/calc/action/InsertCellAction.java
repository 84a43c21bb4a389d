/*
 * Handles the Insert Cell command in one of two ways, depending on what the clipboard holds. If it
 * holds no selection edit, the action hands off to the whole-sheet, column or row insert actions,
 * or opens the insert-cells dialog. If it holds a selection edit, the action first fits the
 * current selection to the copied range with fitRange. It then shifts cells down or right through
 * CellShiftEdit, or opens the paste variant of the dialog. After a successful shift it sends an
 * "insertDelete" property event to the frame and repaints the view.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.dlgs.InsertDeleteCellsDialog;
import com.tf.calc.edit.CellShiftEdit;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellActionUpdater;
import com.tf.calcedit.exception.EditException;
import com.tf.calcedit.ui.EditResourceStrings;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.edit.CVEditTransfer;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.calcview.edit.CVSelectionEdit;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.ActionRegistry;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewImageAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;
import com.tf.ccdoc.CalcBook;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;

/**
 * This action is intended to be used when an item in top-level menu "insert" or toolbar is selected.
 *
 */
public class InsertCellAction extends InsertActionBase {

    /**
     * the command name of this action. */
    static public final String commandName = "InsertCellAction"; //$NON-NLS-1$

    /**
     * The single shared instance; because InsertActionBase registers every instance with the
     * action registry, these bindings control when the action is enabled.
     */
    public static final InsertCellAction instance = new InsertCellAction(new ActionBinding[]
    {CalcViewCopyAction.instance,
     CalcViewPasteAction.instance, 
     CalcViewImageAction.instance, 
     CalcViewWorksheetAction.instance,
     CalcViewDeleteAction.instance,
     CalcViewUndoAction.instance, 
     CalcViewSelectAllAction.instance});
    
    /**
     * Returned by isSheetAction and changed only through setDialogInvoker, which fires a property
     * change when the value changes.
     */
    private boolean dialogInvoker = false;

    protected InsertCellAction(ActionBinding[] bindings) {
        super(commandName, bindings);
    }

    /**
     * If there's valid clipboard data(checking with CVClipboard), it will paste its content.
     * otherwise it inserts the entire sheet, columns or rows, or shows the insert dialog.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        CalcViewFrame frame = CalcViewRegistry.getCurrentFrame();
        JDialog dialog = null;
        // The clipboard content decides which path runs; anything that is not a CVSelectionEdit,
        // including null, is treated as nothing to paste.
        CVEditTransfer data = clipboard.getContent();
        if (data == null || data instanceof CVSelectionEdit == false) {
            RangeList r = ((CalcSheetView) frame.getBookView()).getActiveSheet().getRangeList();
            // no clipboard selection to insert
            if (r.isEntireSheet()) {
            	InsertAllAction.instance.actionPerformed(e);
            } else if (r.isEntireColumn()) {
                InsertColAction.instance.actionPerformed(e);
            } else if (r.isEntireRow()) {
                InsertRowAction.INSTANCE.actionPerformed(e);
            } else {
                // For a plain cell selection the user chooses the shift direction in the
                // insert-mode dialog; the view is repainted before the dialog is shown.
                dialog = new InsertDeleteCellsDialog((CalcWindow) frame, true, InsertDeleteCellsDialog.MODE_INSERT);
                dialog.pack();
                dialog.setLocationRelativeTo((Component) frame);
                frame.getBookView().repaint();
                dialog.setVisible(true);
            }
        } else { // paste case
            CVSelectionCopyData cpyData = ((CVSelectionEdit) data).getCopyData();
            // Only the first copied range is used to size the insertion, even when the copy held
            // several ranges.
            CcDocumentRowRange cpyRange = cpyData.getRanges()[0];
            RangeList selRange = frame.getBookView().getActiveSheet().getRangeList();
            CcDocumentRowRange range = selRange.getCurrentRange();

            // Copy type 8 has its own path: fit the selection, then compare the copied range with
            // the selection read before fitRange ran, to choose rows or columns.
            if (cpyData.getType() == 8) {
                fitRange(selRange, cpyRange);

                int result = compareSelection(cpyRange, range);
                // A direct shift happens only for origin 1 with a row or column match; result 1
                // shifts rows down and result 2 shifts columns right, and every other case opens
                // the paste-mode dialog with the copy data.
                if (cpyData.getOrigin() == 1 && result > 0) {
                    CellShiftEdit shifter = new CellShiftEdit((CalcWindow) frame, cpyData);
                    try {
                        if (result == 1) {
                            shifter.shiftRowsDown(selRange);
                        } else {
                            shifter.shiftColumnsRight(selRange);
                        }
                        CalcPropertyEvent ce = new CalcPropertyEvent(this, "insertDelete", null, null);
                        if (cpyData.getOrigin() == 0) {
                            ce.setPropagationId("fromPaste");
                        }
                        frame.propertyChange(ce);
                    } catch (EditException ex) {
                        ex.printStackTrace();
                        // An EditException leaves the event unsent; the stack trace is printed and
                        // message 69 is shown.
                        UiResources.showMessage(69);
                    }

                } else {
                    dialog = new InsertDeleteCellsDialog((CalcWindow) frame, true, InsertDeleteCellsDialog.MODE_INSERT_PASTE, cpyData);
                    dialog.pack();
                    dialog.setLocationRelativeTo((Component) frame);
                    frame.getBookView().repaint();
                    dialog.setVisible(true);
                }
                frame.getBookView().repaint();
                // Returning here keeps the type-8 path out of the start-position checks and shifts
                // below.
                return;
            }

            // Types 1, 3 and 5 need the selection to start at a particular edge. Type 1 needs row
            // 0 and column 0, type 3 needs column 0, and type 5 needs row 0. A selection starting
            // at row 2, column 0 passes for type 3 but fails for types 1 and 5.
            boolean noPlaceToPaste = false;
            if (cpyData.getType() == 1 && (range.getStartRow() != 0 || range.getStartColumn() != 0)) {
                noPlaceToPaste = true;
            } else if (cpyData.getType() == 3 && range.getStartColumn() != 0) {
                noPlaceToPaste = true;
            } else if (cpyData.getType() == 5 && range.getStartRow() != 0) {
                noPlaceToPaste = true;
            }

            if (noPlaceToPaste == true) {
                // If the check fails, message 25 is shown and nothing is changed.
                UiResources.showMessage(25);
                return; // NO Place to paste
            }

            // The selection is resized to the clipboard shape before the shifter reads it, so the
            // shift covers the copied area.
            fitRange(selRange, cpyRange);
            CellShiftEdit shifter = new CellShiftEdit((CalcWindow) frame, cpyData);
            try {
                // Types 1 and 3 push existing cells down; every other type pushes them right.
                if (cpyData.getType() == 1 || cpyData.getType() == 3) {
                    shifter.shiftCellsDown(selRange);
                } else {
                    shifter.shiftCellsRight(selRange);
                }

                CalcPropertyEvent ce = new CalcPropertyEvent(this, "insertDelete", null, null);
                // Origin 0 marks the event as coming from a paste, so listeners can tell it apart
                // from a plain insert.
                if (cpyData.getOrigin() == 0) {
                    ce.setPropagationId("fromPaste");
                }
                frame.propertyChange(ce);
            } catch (EditException ex) {
                ex.printStackTrace();
                UiResources.showMessage(69);
            }

            frame.getBookView().repaint();
        }
    }

    /**
     * Compares given two selections.
     * @param cpyRange one selection from clipboard.
     * @param selRange the other selection from book sheet.
     * @return 1 if the row range of cpyRange contains that of selRange, 2 if its column range
     *         contains that of selRange, 0 otherwise.
     */
    private int compareSelection(CcDocumentRowRange cpyRange, CcDocumentRowRange selRange) {
        // The row span is checked first, so a selection covered by the copied range in both rows
        // and columns returns 1. For example, copied rows 2–5 with selected rows 3–4 give 1;
        // copied rows 2–3 with selected rows 1–4 fall through to the column test.
        if (cpyRange.getRowRange().contains(selRange.getRowRange()) == true) {
            return 1;
        } else if (cpyRange.getColumnRange().contains(selRange.getColumnRange()) == true) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    protected String getIconPath() {
        return null;
    }

    @Override
    protected String getLongDescription() {
        return UiResources.getLongDescription(46);
    }

    @Override
    protected String getShortDescription() {
        return UiResources.getPopupMenuItem(3);
    }

    @Override
    protected String getMenuText() {
        return UiResources.getMenuItem(43);
    }

    @Override
    protected int getMnemonic() {
        return EditResourceStrings.getMnemonicString("ID_MNEMONIC_MENU_INSERT_CELL").charAt(0);
    }

    @Override
    protected int getPopupMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_POPMENU_INSERTCELL").charAt(0);
    }
    
    /**
     * When the registry itself reports a change, selection-dependent action state for the current
     * book is recomputed; nothing is done when no frame is open.
     */
    public void onBindingChanged(ActionBinding binding) {
        super.onBindingChanged(binding);
        if (binding == ActionRegistry.registry) {
            CalcViewFrame frame = CalcViewRegistry.getCurrentFrame();
            if (frame != null) {
                CalcBook book = frame.getBook();
                CellActionUpdater.instance.onSelectionChanged(book, book.getActiveSheet().getRangeList());
            }
        }
    }
    
    public void setDialogInvoker(boolean flag){
    	// The previous value is kept so that listeners are told only about real changes.
    	boolean oldValue = dialogInvoker;
    	dialogInvoker = flag;
        if (oldValue != flag) {
            firePropertyChange("DialogInvoker", oldValue ? Boolean.TRUE : Boolean.FALSE, flag ? Boolean.TRUE : Boolean.FALSE);
        }
    }
    
    /**
     * Returns the dialog-invoker flag rather than a fixed value, so the sheet-action status
     * follows the last setDialogInvoker call.
     */
    public boolean isSheetAction() {
        return dialogInvoker;
    }
}
