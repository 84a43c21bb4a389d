/*
 * Opens a GotoDialog centred on the active CalcWindow and repaints the book view afterwards; with
 * no active window it does nothing. isDialogAction reports true, marking this as an action that
 * opens a dialog.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.dlgs.GotoDialog;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class GoToAction extends AbstractCalcAction {
    
    public static final String ACTION_ID = "GoToAction";   

    public static final GoToAction INSTANCE = new GoToAction( new ActionBinding[] {
            CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE, CalcViewWorksheetAction.INSTANCE, CalcViewUndoAction.INSTANCE, CalcViewSelectAllAction.INSTANCE
    });    

    public GoToAction(ActionBinding[] bindings) {
        super(ACTION_ID, bindings);
    }
    
    public void actionPerformed(ActionEvent e) {
        
        CalcWindow calcFrame = (CalcWindow)CalcViewRegistry.getActiveFrame();        
        
        if (calcFrame != null) {
            GotoDialog gotodialog = new GotoDialog(calcFrame, true);
            // Packing first gives the dialog its final size, so setLocationRelativeTo centres it
            // using real dimensions.
            gotodialog.pack();
            gotodialog.setLocationRelativeTo((Component)calcFrame);
            gotodialog.setVisible(true);
            
            // The repaint runs only after setVisible returns, so changes the dialog made to the
            // view get drawn.
            calcFrame.getBookView().repaint();
        }
    }   

    protected String getIconPath() {
        return null;
    }

    protected String getDescription() {
        return UiResources.getLongDescription(39);
    }

    protected String getToolTip() {
        return null;
    }

    protected String getMenuText() {
        return UiResources.getMenuItem(35);
    }

    /**
     * The mnemonic is the first character of the localized resource string.
     */
    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_EDIT_GOTO").charAt(0);
    }

    @Override
    public boolean isDialogAction() {
        return true;
    }
}
