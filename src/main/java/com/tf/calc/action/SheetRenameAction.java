/*
 * Starts renaming the active sheet. It fetches the active window's sheet tab, treats it as a
 * SheetTabBar and calls startRename, so the new name is taken through the tab bar rather than set
 * by this action. Without an active view it does nothing. The remaining methods supply the long
 * description, popup label, menu label and mnemonic.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.SheetTabBar;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;

import java.awt.event.ActionEvent;

/**
 * Action that renames the sheet when requested.
 */
public class SheetRenameAction extends AbstractCalcAction {

	/** Action name. */
	public static final String actionName = "SheetRenameAction"; //$NON-NLS-1$
	
	/** Action instance. */
	public static final SheetRenameAction INSTANCE =
        new SheetRenameAction(new ActionBinding[] {
    			CalcViewCopyAction.INSTANCE,
    			CalcViewPasteAction.INSTANCE,
    			CalcViewWorksheetAction.INSTANCE,
    			CalcViewUndoAction.INSTANCE,
    			CalcViewSelectAllAction.INSTANCE
        });
	
	/**
	 * Constructor.
	 * @param bindings
	 */
	public SheetRenameAction(ActionBinding[] bindings) {
		super(actionName, bindings);
	}

	/** 
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {
        CalcWindow window = (CalcWindow)CalcViewRegistry.getActiveView();

        if (window != null) {
        	// getSheetTab is cast to SheetTabBar because startRename is called on that type. The
        	// cast throws ClassCastException if the book view supplies a different kind of tab
        	// component.
        	SheetTabBar sheetTabBar = (SheetTabBar)window.getBookView().getSheetTab();
			sheetTabBar.startRename();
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
        return UiResources.getLongDescription(71);
    }

    /**
     * {@inheritDoc}
     */
    protected String getShortDescription() {
        // The short description comes from the popup menu resources, not from a tooltip table.
        return UiResources.getPopupMenuItem(12);
    }
    
    protected String getMenuItemText() {
    	return UiResources.getMenuItem(69);
    }

    /**
     * {@inheritDoc}
     */
    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FORMAT_SHEET_RENAME").charAt(0); //$NON-NLS-1$
    }
}
