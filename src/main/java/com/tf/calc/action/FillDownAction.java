/*
 * Fills the selected cells of the active sheet in one direction and records the change for undo.
 * fillDown is the shared static worker: FillLeftAction and FillRightAction call it with their own
 * mode, and this action calls it with the down mode. A protected sheet with a locked active cell
 * gets a message and no change. An EditException undoes the partial fill and, unless the editor
 * view handles the exception, retries once with the applier's flag set to true.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.edit.CellRangeApplier;
import com.tf.calc.exception.CalcOperationException;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.RangeUndoEdit;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellEditorView;
import com.tf.calcedit.exception.EditException;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewImageAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.view.CalcViewAccessor;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.MessageBox;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class FillDownAction
extends AbstractCalcAction {

    static final public String NAME = "FillDownAction";

    /**
     * Shared instance; the seven bindings are passed unchanged to the superclass constructor with
     * NAME.
     */
    static final public FillDownAction INSTANCE = new FillDownAction(
                                                    new ActionBinding[] {   CalcViewCopyAction.BINDING,
                                                                            CalcViewPasteAction.BINDING,
                                                                            CalcViewImageAction.BINDING,
                                                                            CalcViewDeleteAction.BINDING,
                                                                            CalcViewUndoAction.BINDING,
                                                                            CalcViewWorksheetAction.BINDING,
                                                                            CalcViewSelectAllAction.BINDING });

    /**
     * FillDownAction Constructor.
     */
    public FillDownAction(ActionBinding[] actionBinder) {
        super(NAME, actionBinder);
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {
        CalcWindow calcWindow = (CalcWindow) CalcViewRegistry.getActiveFrame();
        // Without an active window nothing happens; fillDown itself does not make this check.
        if (calcWindow == null) return;

        fillDown(2);
    }

    // mode: 2 = down, 3 = right, 4 = left
    static final void fillDown(int mode) {

        // fillDown reads the active frame again instead of taking it as a parameter, so it must
        // run while a CalcWindow is active.
        CalcWindow calcWindow = (CalcWindow) CalcViewRegistry.getActiveFrame();

        CalcSheetView calcSheetView = (CalcSheetView) calcWindow.getBookView();
        CellEditorView edit = (CellEditorView) calcWindow.getBookView().getEditorView();

        SheetDocument sheet = (SheetDocument) edit.getDocument();
        RangeList range = sheet.getSelection();
        // On a protected sheet only the active cell's lock flag is tested; a locked cell shows the
        // message and stops the fill before any undo edit exists.
        if (CalcViewAccessor.ViewModes.isProtected()) {
            if (sheet.getCellStyle(range.getActiveRow(), range.getActiveColumn()).isLocked()) {
                MessageBox.showMessage(calcSheetView, UiResources.getMessage(52), calcWindow.getApplicationName(), 2);
                return;
            }
        }

        // The undo edit is created before the applier runs, on a clone of the selection.
        RangeUndoEdit ue = new RangeUndoEdit("fill down undo !", calcSheetView, sheet, (RangeList) range.clone());

        String errMsg = UiResources.getMessage(37);

        try {
            // The applier works on the window's document and its current selection with the given
            // mode; the first attempt passes false.
            new CellRangeApplier(calcWindow.getDocument2(), calcWindow.getDocument2().getSelection(), mode).applyToSelection(false);
            edit.setSelection(calcWindow.getDocument2().getSelection());
            // On success the edit is posted to the undo support before the view refreshes.
            calcSheetView.getUndoSupport().postEdit(ue);
            calcSheetView.refreshView();
        } catch (CalcOperationException ex) {
            // A CalcOperationException shows the message from UiResources and posts no undo edit.
            MessageBox.showMessage((Component) calcWindow, errMsg, calcWindow.getApplicationName(), 2);
        } catch (EditException ex) {
            // The edit is posted and then undone at once through the window's undo manager, which
            // rolls back whatever the failed fill already changed.
            calcSheetView.getUndoSupport().postEdit(ue);
            calcWindow.getActiveUndoManager().undo();
            // When handleEditException returns false, the fill is retried with a fresh undo edit
            // and true passed to applyToSelection; a CalcOperationException in the retry shows the
            // same message.
            if (!edit.handleEditException(ex)) {
                try {
                    ue = new RangeUndoEdit("fill down undo !", calcSheetView, sheet, (RangeList) range.clone());
                    new CellRangeApplier(calcWindow.getDocument2(), calcWindow.getDocument2().getSelection(), mode).applyToSelection(true);
                    edit.setSelection(calcWindow.getDocument2().getSelection());
                    calcSheetView.getUndoSupport().postEdit(ue);
                } catch (CalcOperationException ex2) {
                    MessageBox.showMessage((Component) calcWindow, errMsg, calcWindow.getApplicationName(), 2);
                } catch (EditException ex2) {
                    // no more exception
                }
            }
        }

        // The book view repaints on every path that reached the fill, whether it succeeded or
        // failed.
        calcWindow.getBookView().repaint();
    }

    /**
     * {@inheritDoc}
     */
    protected String getIconPath() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    protected String getLongDescription() {
        return UiResources.getLongDescription(26);
    }

    /**
     * {@inheritDoc}
     */
    protected String getToolTip() {
        return null;
    }

    /**
     * {@inheritDoc}
     * @see com.tf.calcview.ui.AbstractCalcAction#getMenuText()
     */
    protected String getMenuText() {
        return UiResources.getMenuItem(21);
    }

    /**
     * {@inheritDoc}
     * @see com.tf.calcview.ui.AbstractCalcAction#getMnemonic()
     */
    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_EDIT_FILL_DOWN").charAt(0);
    }
}
