/*
 * Adds a worksheet to the active window's book through the sheet view, then gives keyboard focus
 * back to the book view. Besides the menu mnemonic it supplies a separate mnemonic for the popup
 * menu; both are the first character of a resource string.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;

import java.awt.event.ActionEvent;

public class InsertWorkSheetAction extends AbstractCalcAction {

	
	/** Action name    */
    public static final String NAME = "InsertWorkSheetAction";
	
	/** Singleton instance. */
	public static final InsertWorkSheetAction INSTANCE 
			= new InsertWorkSheetAction(new ActionBinding[] {
				CalcViewCopyAction.INSTANCE,
				CalcViewPasteAction.INSTANCE,
				CalcViewWorksheetAction.INSTANCE,
				CalcViewUndoAction.INSTANCE,
	            CalcViewSelectAllAction.INSTANCE
	});
	
	
	public InsertWorkSheetAction(ActionBinding[] bindings) {
	    super(NAME, bindings);
	}
	
	public void actionPerformed(ActionEvent e) {
		
		CalcWindow frame = (CalcWindow)CalcViewRegistry.getActiveFrame();
		// With no active frame the action does nothing.
		if (frame != null) {
			
			((CalcSheetView)frame.getBookView()).insertSheet();
			// Focus is requested after insertSheet so that the book view, not the control that
			// triggered the action, holds focus afterwards.
			frame.getBookView().requestFocus();
		}
	}
    
	protected String getIconPath(){ return "com/tf/calc/images/calc_InsertWorksheet_18.png"; }
    protected String getName(){ return UiResources.getMenuItem(46); }
    protected String getShortDescription()	{ return UiResources.getStandardToolTip(38); }
    protected String getDescription(){ return UiResources.getLongDescription(49); }
    protected int getMnemonic()	{ return UiResources.getResourceString("ID_MNEMONIC_MENU_INSERT_WORKSHEET").charAt(0);}
    /**
     * Separate from getMnemonic, so the popup menu entry takes its key from a different resource
     * string.
     */
    protected int getPopupMnemonic() {
       	return UiResources.getResourceString("ID_MNEMONIC_POPMENU_INSERTWORKSHEET").charAt(0);
    }
}
