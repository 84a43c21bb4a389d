/*
 * Opens UnhideSheetDlg for the active window, passing the window and its book cast to
 * CalcDocument. The action itself unhides nothing and does nothing without an active view. It
 * reports itself as always enabled, and its bindings include SheetContentCondition.INSTANCE
 * alongside the copy, paste, worksheet, delete, undo and select-all bindings.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.dlgs.UnhideSheetDlg;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.ui.SheetContentCondition;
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

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Action that opens the dialog for showing hidden sheets.
 */
public class SheetUnhideAction extends AbstractCalcAction {

	/** Action name. */
	public static final String actionName = "SheetUnhideAction"; //$NON-NLS-1$
	
	/** Action instance. */
	public static final SheetUnhideAction INSTANCE =
        new SheetUnhideAction(new ActionBinding[] {
    			CalcViewCopyAction.INSTANCE,
    			CalcViewPasteAction.INSTANCE,
    			CalcViewWorksheetAction.INSTANCE,
    			CalcViewDeleteAction.INSTANCE,
    			CalcViewUndoAction.INSTANCE,
                CalcViewSelectAllAction.INSTANCE,
                SheetContentCondition.INSTANCE
        });
	
	/**
	 * Constructor.
	 * @param bindings
	 */
	public SheetUnhideAction(ActionBinding[] bindings) {
		super(actionName, bindings);
	}
	
	/**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {
        CalcWindow window = (CalcWindow)CalcViewRegistry.getActiveView();
        
        if (window != null) {
    		// The book is cast to CalcDocument for the dialog constructor; a book of any other
    		// type would throw ClassCastException here.
    		UnhideSheetDlg dialog = new UnhideSheetDlg(window, (CalcDocument)window.getBook(), true);
    		
    		// Packing before placing lets setLocationRelativeTo centre the dialog using its final
    		// size. Making it visible last avoids a first paint at the default position.
    		dialog.pack();
    		dialog.setLocationRelativeTo((Component) window);
    		dialog.setVisible(true);
        }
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
    protected String getText() {
        return UiResources.getLongDescription(73);
    }

    /**
     * {@inheritDoc}
     */
    protected String getShortDescription() {
        return null;
    }
    
    protected String getMenuItemText() {
    	return UiResources.getMenuItem(71);
    }

    /**
     * {@inheritDoc}
     */
    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FORMAT_SHEET_UNHIDE").charAt(0); //$NON-NLS-1$
    }
    
    /**
     * Returns true on every call, without checking the window or its sheets.
     */
    public boolean isAlwaysEnabled() {
        return true;
    }
}
