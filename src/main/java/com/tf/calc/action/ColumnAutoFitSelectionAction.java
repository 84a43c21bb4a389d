/*
 * Format menu command for the selected columns. When a window is active it calls applyRangeToCells
 * on the window's sheet view; with no active window it does nothing. It supplies a menu label,
 * long description and mnemonic from resources, but no tooltip or icon. The bindings passed to the
 * shared instance include the column, worksheet, delete, undo and select-all bindings.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewColumnAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;

import java.awt.event.ActionEvent;

public class ColumnAutoFitSelectionAction extends AbstractCalcAction {
    public static final String ACTION_NAME = "ColumnAutoFitSelectionAction";
    public static final ColumnAutoFitSelectionAction INSTANCE = new ColumnAutoFitSelectionAction(
							new ActionBinding[] { 
												CalcViewCopyAction.BINDING,
												CalcViewPasteAction.BINDING,
												CalcViewColumnAction.BINDING,
												CalcViewWorksheetAction.BINDING,
												CalcViewDeleteAction.BINDING,
												CalcViewUndoAction.BINDING,
												CalcViewSelectAllAction.BINDING
							});
    
    public ColumnAutoFitSelectionAction(final ActionBinding[] bindings) {
        super(ACTION_NAME, bindings);
    }

    protected String getShortDescription() {
        return null;
    }

    protected String getLongDescription() {
        return UiResources.getLongDescription(66);
    }

    protected String getIconPath() {
        return null;
    }
    
    protected String getMenuLabel() {
        return UiResources.getMenuItem(64);
    }
    
    protected int getMnemonicKey() {
        // The mnemonic is the first character of the localized resource string.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FORMAT_COL_AUTOFIT").charAt(0);
    }

    public void actionPerformed(ActionEvent e) {
		// Without an active window there is no sheet view to act on, so nothing happens.
		CalcWindow frame = (CalcWindow)CalcViewRegistry.getActiveFrame();
		if (frame != null) {
			CalcSheetView view = (CalcSheetView)frame.getBookView();
			// All the column work is done by the sheet view; this action adds no undo edit or
			// change event of its own.
			view.getSheetView().applyRangeToCells();
		}
    }    
}
