package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.ui.SheetContentCondition;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.common.control.MessageBox;

import java.awt.event.ActionEvent;

/**
 * Action that hides the active sheet.
 */
public class SheetHideAction extends AbstractCalcAction {

	/** Action name. */
	public static final String actionName = "SheetHideAction"; //$NON-NLS-1$
	
	/** Action instance. */
	public static final SheetHideAction INSTANCE =
        new SheetHideAction(new ActionBinding[] {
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
	public SheetHideAction(ActionBinding[] bindings) {
		super(actionName, bindings);
	}
	
	/**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {
    	// Nothing happens when no view is active.
    	CalcWindow window = (CalcWindow)CalcViewRegistry.getActiveView();
    	
    	if (window != null) {
    		// The book view is cast to CalcSheetView to show the sheet selected after hiding.
    		CalcSheetView view = (CalcSheetView)window.getBookView();
    		
    		// Hiding requires more than one visible sheet in the book; otherwise the message
    		// shows instead.
    		if (window.getBook().getSheetCount() - window.getBook().getHiddenSheetNames().length > 1) {
    			((CalcDocument) window.getBook()).hideCurrentSheet();
    			view.showSheet(window.getBook().getActiveSheetIndex());
    			view.getSheetTabBar().refreshTabs();
				// The condition is refreshed after the sheet set changes. SheetUnhideAction lists
				// it among its bindings, so it depends on this update.
				SheetContentCondition.INSTANCE.update();
    			
    		} else {
    			// the last visible sheet cannot be hidden
    			MessageBox.showMessage(window.getBookView(),
    				UiResources.getMessage(4),
    				window.getApplicationName(), 0);
    		}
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
        return UiResources.getLongDescription(72);
    }

    /**
     * {@inheritDoc}
     */
    protected String getShortDescription() {
        return null;
    }
    
    protected String getMenuItemText() {
    	return UiResources.getMenuItem(70);
    }

    /**
     * {@inheritDoc}
     */
    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FORMAT_SHEET_HIDE").charAt(0); //$NON-NLS-1$
    }
}
