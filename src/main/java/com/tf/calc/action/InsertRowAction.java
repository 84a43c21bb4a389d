/*
 * Inserts rows at the selection through CellShiftEdit and then keeps a frozen pane in step. When
 * selected ranges start above the freeze row, the freeze row and the top row move down by the
 * total row count of those ranges. Afterwards it fires an insertDelete property event and
 * refreshes the view. The event is tagged fromPaste when the clipboard holds a selection copy in
 * mode 0.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.edit.CellShiftEdit;
import com.tf.calc.ui.SelectionLockedCondition;
import com.tf.calc.ui.UiResources;
import com.tf.calcedit.ui.EditResourceStrings;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.edit.CVClipboard;
import com.tf.calcview.edit.CVEditTransfer;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.calcview.edit.CVSelectionEdit;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewRowAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;

import java.awt.event.ActionEvent;

public class InsertRowAction extends InsertActionBase {

	
	/** Action name    */
    public static final String NAME = "InsertRowAction";
	
	/** Singleton instance. */
	public static final InsertRowAction INSTANCE 
			= new InsertRowAction(new ActionBinding[] {
				CalcViewCopyAction.INSTANCE,
				CalcViewPasteAction.INSTANCE,
				CalcViewRowAction.INSTANCE,
				SelectionLockedCondition.INSTANCE,
				CalcViewWorksheetAction.INSTANCE,
				CalcViewDeleteAction.INSTANCE,
				CalcViewUndoAction.INSTANCE,
				 CalcViewSelectAllAction.INSTANCE
	});
	
	
	protected InsertRowAction(ActionBinding[] bindings) {
	    super(NAME, bindings);
	}
	
	public void actionPerformed(ActionEvent e) {
		
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		// Created outside the try, and any exception from the steps below is printed and reported
		// with message 69, after which the event and repaint still follow.
		CellShiftEdit edit = new CellShiftEdit((CalcWindow)frame);
		
		try {
			
			ActiveSheet sheet = frame.getBook().getActiveSheet();
			RangeList selrange = sheet.getSelection();
			
			edit.prepare();
			
			if( sheet.hasFreezePane() && 
				sheet.getFreezeRow() > 0 ) {
	
				int freezerow = sheet.getFreezeRow();
				int count = 0;
				// Only ranges whose first row is above the freeze row count. Example: with freeze
				// row 3 and a selection of rows 1 to 2, count is 2, so the freeze row and the top
				// row both become 5.
				for( int i=0; i<selrange.getRangeCount(); ++i) {
	
					CcDocumentRowRange rng = selrange.getRange(i);
					if( rng.getFirstRow() < freezerow) {
						count+= rng.getRowCount();
					}
				}
				if( count > 0 ) {
	
					sheet.setFreezeRow( freezerow + count);
					sheet.setTopRow( freezerow + count);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			UiResources.showMessage(69);
		}
		
		CVEditTransfer clip = CVClipboard.clipboard.getTransfer();
		CalcPropertyEvent pe = new CalcPropertyEvent(this, "insertDelete", null, null); 
		// The fromPaste tag is set only for a CVSelectionEdit transfer whose copy data exists and
		// has mode 0; any other transfer sends the untagged event.
		if( clip != null && clip instanceof CVSelectionEdit) {
			
			CVSelectionCopyData copy = ((CVSelectionEdit)clip).getCopyData(); 
			if( copy != null && copy.getMode() == 0 ) {
				
				pe.setPropagationId( "fromPaste" );
			}
		}
		// Fired after the try, so listeners hear about the insert even when an exception was
		// reported.
		frame.propertyChange( pe);
		
		BaseBookView view = frame.getBookView();
		// Revalidation is limited to sheets with a freeze pane, whose layout depends on the freeze
		// row; other sheets only repaint.
		if( view.getActiveSheet().hasFreezePane() == true) {
			view.revalidate();
		}
		view.repaint();
	}
	
	protected String getIconPath(){ return "com/tf/calc/images/calc_InsertRow.gif"; }
    protected String getName(){ return UiResources.getMenuItem(44); }
    protected String getShortDescription()	{ return EditResourceStrings.getToolbarTip(3); }
    protected String getDescription(){ return UiResources.getLongDescription(47); }
    protected int getMnemonic()	{
    	return EditResourceStrings.getMnemonic("ID_MNEMONIC_MENU_INSERT_ROW").charAt(0);
    }
}
