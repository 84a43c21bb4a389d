/*
 * Casts the active CalcWindow's editor view to CellEditorView and calls discardEdit, doing nothing
 * when no frame is active. Description, menu text and mnemonic come from UiResources, and icon and
 * tooltip are null. The constructor is private, so the shared INSTANCE, bound to the copy, paste,
 * worksheet, undo and select-all view actions, is the only instance the class creates.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CellEditorView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;

import java.awt.event.ActionEvent;

public class PrintAreaClearAction extends AbstractCalcAction {

    public static final String NAME = "PrintAreaClearAction";

    public static final PrintAreaClearAction INSTANCE = new PrintAreaClearAction(new ActionBinding[] {
            CalcViewCopyAction.INSTANCE, 
            CalcViewPasteAction.INSTANCE, 
            CalcViewWorksheetAction.INSTANCE, 
            CalcViewUndoAction.INSTANCE, 
            CalcViewSelectAllAction.INSTANCE });

    /**
     * @param bindings
     */
    private PrintAreaClearAction(ActionBinding bindings[]) {
        super(NAME, bindings);
    }

    /**
     * @param e
     * @see com.tf.calcview.ui.AbstractCalcAction#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        CalcWindow calcWindow = (CalcWindow) CalcViewRegistry.getActiveFrame();

        if (calcWindow != null) {
            // The book view's editor view must be a CellEditorView, or this cast throws
            // ClassCastException.
            CellEditorView editor = (CellEditorView) calcWindow.getBookView().getEditorView();
            // discardEdit is the only effect, and no repaint follows it in this handler.
            editor.discardEdit();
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
        return UiResources.getLongDescription(18);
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
        return UiResources.getMenuItem(9);
    }
    
    /**
     * @see com.tf.calcview.ui.AbstractCalcAction#getMnemonic()
     */
    protected int getMnemonic() {
        // Only the first character of the resource string becomes the mnemonic, so that resource
        // must be non-empty.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FILE_PRINTAREA_CLEAR").charAt(0);
    }
}
