/*
 * Deletes the active sheet after the user confirms, and refuses when the book has only one sheet.
 * On a yes answer the view removes the active sheet, repaints its tab bar and shows whichever
 * sheet the book now reports as active. Its text, tooltip, description and both mnemonics come
 * from UiResources.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.common.control.MessageBox;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class DeleteSheetAction extends AbstractCalcAction {
	public static final String ACTION_NAME = "DeleteSheetAction";
	public static final DeleteSheetAction INSTANCE = new DeleteSheetAction(
		new ActionBinding[] {
			CalcViewCopyAction.INSTANCE, 
			CalcViewPasteAction.INSTANCE, 
			CalcViewWorksheetAction.INSTANCE, 
			CalcViewUndoAction.INSTANCE, 
			CalcViewSelectAllAction.INSTANCE});

	public DeleteSheetAction(ActionBinding[] actionBindings) {
		super(ACTION_NAME, actionBindings);
	}

	public void actionPerformed(ActionEvent e) {
		CalcWindow calcWin = (CalcWindow) CalcViewRegistry.getActiveFrame();
		
		if (calcWin != null) {
			CalcSheetView calcView = (CalcSheetView)calcWin.getBookView();
			// A book must keep at least one sheet, so with a single sheet only a message is shown.
			if (calcWin.getBook().getSheetCount() > 1) {
				int choice = MessageBox.showConfirm((Component) calcWin, UiResources.getMessage(3),
										calcWin.getApplicationName(), JOptionPane.YES_NO_OPTION);
				// Any answer other than yes, including closing the dialog, leaves the book
				// unchanged.
				if (choice == JOptionPane.YES_OPTION) {
					calcView.deleteActiveSheet();
					calcView.getTabBar().repaint();
					// The active index is read after the deletion, so the view moves to the sheet
					// the book made active in its place.
					calcView.showSheet(calcWin.getBook().getActiveSheetIndex());
				}
			} else {
				MessageBox.showMessage((Component) calcWin, UiResources.getMessage(4),
									calcWin.getApplicationName(), JOptionPane.OK_OPTION);
			}
		}
	}

	protected String getIconPath() {
		return null;
	}
	
	protected String getText() {
		return UiResources.getLongDescription(36);
	}

	protected String getToolTipText() {
		return UiResources.getPopupMenuItem(39);
	}
	
	protected String getDescription() {
        return UiResources.getMenuItem(31);
	}

	protected int getMnemonic() {
        // The menu mnemonic and the popup mnemonic below come from separate resource keys and can
        // differ; each key's string must be non-empty.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_EDIT_DELETESHEET").charAt(0); //$NON-NLS-1$
	}
    
    protected int getPopupMnemonic(){
        return UiResources.getResourceString("ID_MNEMONIC_POPMENU_DELETESHEET").charAt(0); //$NON-NLS-1$
    }
}
