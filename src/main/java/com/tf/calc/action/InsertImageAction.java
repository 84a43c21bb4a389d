/*
 * Inserts an image into the active document, starting the file chooser in a remembered directory.
 * In read-only view mode it first refuses with a message when the active cell's format is locked.
 * ImageInserter does the choosing and inserting, and its return value becomes the start path for
 * the next use.
 */
package com.tf.calc.action;

import com.tf.calc.CalcDocumentView;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewImageAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.CalcViewAccessor;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.MessageBox;
import com.tf.common.filesystem.util.FileSystemUtil;
import com.tf.drawing.ImageInserter;

import java.awt.event.ActionEvent;

public class InsertImageAction extends AbstractCalcAction {

	/** Action name*/
    public static final String NAME = "PICTURE";
    
    /** Last opened image file path */
    private String lastImagePath = null;
    
	/** Singleton instance. */
	public static final InsertImageAction INSTANCE 
			= new InsertImageAction(new ActionBinding[] {
				CalcViewCopyAction.INSTANCE,
				CalcViewPasteAction.INSTANCE,
				CalcViewImageAction.INSTANCE,
				CalcViewWorksheetAction.INSTANCE,
	            CalcViewUndoAction.INSTANCE,
	            CalcViewSelectAllAction.INSTANCE
	});
	
	
	public InsertImageAction(ActionBinding[] bindings) {
	    super(NAME, bindings);
	}
	
	public void actionPerformed(ActionEvent e) {
		
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		BaseBookView view = frame.getBookView();
		ActiveSheet acs = view.getActiveSheet();
		RangeList acs_sel = acs.getSelection();
		
		// The locked-cell check applies only in read-only mode; in other modes the lock is not
		// consulted here.
		if (CalcViewAccessor.ViewModes.isReadOnly() == true) {
		    int rowid = acs_sel.getActiveRow();
		    int colid = acs_sel.getActiveColumn();
		    
		    if( acs.getCellFormat( rowid, colid).isLocked()) {

			      MessageBox.showMessageDialog(view, UiResources.getMessage(52), frame.getApplicationName(), 2);
		        return;
		    }
		}

		// The result of insertImage replaces lastImagePath, so the next dialog starts where this
		// one ended; the default directory is used only while no path is stored.
		lastImagePath = ImageInserter.insertImage((CalcDocumentView)frame.getMainBean(), 
				         (lastImagePath == null) ? FileSystemUtil.getDefaultDirectory() : lastImagePath, 
				         true, true);
	}
	
	protected String getIconPath(){ return "com/tf/common/images/common_InsertImage_18.png"; }
    protected String getName(){ return UiResources.getMenuItem(53); }
    protected String getShortDescription()	{ return null; }
    protected String getDescription(){ return UiResources.getLongDescription(56); }
    protected int getMnemonic()	{ return UiResources.getResourceString("ID_MNEMONIC_MENU_INSERT_IMAGE").charAt(0);}
    
    /**
     * Stays enabled in read-only mode, which is why actionPerformed does its own locked-cell
     * check.
     */
    public boolean isEnabledWhenReadOnly() {
    	
    	return true;
    }
}
