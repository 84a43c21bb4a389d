/*
 * Fills the selection toward the right by delegating to FillDownAction.fillDown with mode 3.
 * Before delegating it checks sheet protection itself, so a locked active cell on a protected
 * sheet shows a message and stops here. After fillDown returns it refreshes the sheet view. Menu
 * text, long description and mnemonic come from UiResources; icon and tooltip are null.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CalcSheetView;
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

import java.awt.event.ActionEvent;

public class FillRightAction extends AbstractCalcAction {

    static final public String NAME = "FillRightAction";

    /**
     * Shared instance; the seven bindings match the set FillDownAction uses and go unchanged to
     * the superclass constructor with NAME.
     */
    static final public FillRightAction INSTANCE = new FillRightAction(
                                                    new ActionBinding[] {   CalcViewCopyAction.BINDING,
                                                                            CalcViewPasteAction.BINDING,
                                                                            CalcViewImageAction.BINDING,
                                                                            CalcViewDeleteAction.BINDING,
                                                                            CalcViewUndoAction.BINDING,
                                                                            CalcViewWorksheetAction.BINDING,
                                                                            CalcViewSelectAllAction.BINDING });

    /**
     * FillRightAction Constructor.
     */
    public FillRightAction(ActionBinding[] actionBinder) {
        super(NAME, actionBinder);
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {
        CalcWindow calcWindow = (CalcWindow) CalcViewRegistry.getActiveFrame();
        // No active window means no fill and no message.
        if (calcWindow == null) return;

        // The sheet view serves as the owner of the warning message and as the target of the final
        // refresh.
        CalcSheetView calcSheetView = (CalcSheetView)calcWindow.getBookView();
        SheetDocument sheet = calcWindow.getDocument2();
        // The selection is read only for its active cell, which the lock test uses.
        RangeList range = sheet.getSelection();
        // Same locked-cell check as in fillDown.
        if (CalcViewAccessor.ViewModes.isProtected()) {
            if (sheet.getCellStyle(range.getActiveRow(), range.getActiveColumn()).isLocked()) {
                MessageBox.showMessage(calcSheetView, UiResources.getMessage(52), calcWindow.getApplicationName(), 2);
                return;
            }
        }
        // Mode 3 means right. fillDown posts the undo edit when the fill succeeds.
        FillDownAction.fillDown(3);
        // The refresh runs after fillDown returns, including when the fill failed and only a
        // message was shown.
        calcSheetView.refreshView();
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
        return UiResources.getLongDescription(27);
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
        return UiResources.getMenuItem(22);
    }

    /**
     * {@inheritDoc}
     * @see com.tf.calcview.ui.AbstractCalcAction#getMnemonic()
     */
    protected int getMnemonic() {
        // The mnemonic is the first character of the localized resource string.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_EDIT_FILL_RIGHT").charAt(0);
    }
}
