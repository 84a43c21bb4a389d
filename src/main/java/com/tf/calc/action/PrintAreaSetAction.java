/*
 * Calls confirmAndCommit on the active CalcWindow's CellEditorView and then repaints the book
 * view, doing nothing when no frame is active. Description, menu text and mnemonic come from
 * UiResources, and icon and tooltip are null. Its constructor is public, unlike the clear and menu
 * print-area actions. Its shared INSTANCE binds six view actions: copy, paste, worksheet, delete,
 * undo and select-all.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CellEditorView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;

import java.awt.event.ActionEvent;

public class PrintAreaSetAction extends AbstractCalcAction {

    public static final String NAME = "PrintAreaSetAction";

    public static final PrintAreaSetAction INSTANCE = new PrintAreaSetAction(new ActionBinding[] {
            CalcViewCopyAction.INSTANCE, 
            CalcViewPasteAction.INSTANCE, 
            CalcViewWorksheetAction.INSTANCE, 
            CalcViewDeleteAction.INSTANCE, 
            CalcViewUndoAction.INSTANCE, 
            CalcViewSelectAllAction.INSTANCE });

    /**
     * @param bindings
     */
    public PrintAreaSetAction(ActionBinding bindings[]) {
        super(NAME, bindings);
    }

    /**
     * @see AbstractAction#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        CalcWindow calcWindow = (CalcWindow) CalcViewRegistry.getActiveFrame();

        if (calcWindow != null) {
            // The editor view must be a CellEditorView, or this cast throws ClassCastException.
            CellEditorView editor = (CellEditorView) calcWindow.getBookView().getEditorView();
            editor.confirmAndCommit();
            // The repaint is requested after confirmAndCommit returns, so the book view redraws
            // with whatever that call changed.
            calcWindow.getBookView().repaint();
        }
    }

    /**
     * @see com.tf.calcview.ui.AbstractCalcAction#getIconPath()
     */
    protected String getIconPath() {
        return null;
    }

    /**
     * @see com.tf.calcview.ui.AbstractCalcAction#getDescription()
     */
    protected String getDescription() {
        return UiResources.getLongDescription(17);
    }

    /**
     * @see com.tf.calcview.ui.AbstractCalcAction#getToolTip()
     */
    protected String getToolTip() {
        return null;
    }

    /**
     * @see com.tf.calcview.ui.AbstractCalcAction#getMenuText()
     */
    protected String getMenuText() {
        return UiResources.getMenuItem(8);
    }
    
    /**
     * @see com.tf.calcview.ui.AbstractCalcAction#getMnemonic()
     */
    protected int getMnemonic() {
        // Only the first character of the resource string is used as the mnemonic, so that
        // resource must be non-empty.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FILE_PRINTAREA_SET").charAt(0);
    }
}
