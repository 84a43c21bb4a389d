/*
 * Sets flag 8192 on a copy of the active cell's format, applies it with a CalcEditEdit and commits
 * that edit.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calcedit.edit.CalcEditEdit;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;

import java.awt.event.ActionEvent;

public class LeftToRightAction extends AbstractCalcAction {
	
	/** Action name    */
    public static final String NAME = "LeftToRightAction";
	/** Singleton instance. */
	public static final LeftToRightAction INSTANCE 
			= new LeftToRightAction(new ActionBinding[] {
					CalcViewCopyAction.INSTANCE,
					CalcViewPasteAction.INSTANCE
	});
	
	public LeftToRightAction(ActionBinding[] bindings) {
	    super(NAME, bindings);
	}
	
	public void actionPerformed(ActionEvent e) {
		
		CalcWindow frame = (CalcWindow)CalcViewRegistry.getActiveFrame();
		CalcEditEdit cedit = null; 
		// Nothing happens without an active frame.
		if( frame != null) {
			
			cedit = new CalcEditEdit( frame.getDocument2());
			int row = frame.getDocument2().getSelection().getActiveRow();
			int col = frame.getDocument2().getSelection().getActiveColumn();

			// Only the active cell's format is read; the clone is changed instead of the object
			// getCellFormat returned, and applyFormat then writes it.
			CcFormatCellFormat format = (CcFormatCellFormat)frame.getDocument2().getCellFormat( row, col).clone();
			format.setFlag(8192);
			cedit.applyFormat( format, false, false, false, false);
			// commit ends the edit; cedit is then cleared, so the object is not reused.
			cedit.commit();
			cedit = null;
		}
	}
	
	protected String getIconPath(){ return null; }
    protected String getName(){ return null; }
    protected String getShortDescription()	{ return null; }
}
