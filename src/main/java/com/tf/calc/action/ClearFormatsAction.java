/*
 * Removes formatting from the selected cells of the active window as one undoable edit. It stops
 * with a message when the view mode is active and the active cell is locked, or when an array
 * formula is only partly selected. It does not check for formula range mismatches. The compound
 * edit is set up and ended before clearFormats runs, and finished after the cursor reset. The edit
 * is then posted to undo, and a "cellData" event is fired with the ClearContentsAction class as
 * its source.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.SelectionCompoundEdit;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellEditorView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewImageAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.view.CalcViewAccessor;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.MessageBox;
import com.tf.common.i18n.LocaleManager;

import java.awt.event.ActionEvent;
import java.util.Locale;

public class ClearFormatsAction extends AbstractCalcAction {
    public static final String ACTION_NAME = "ClearFormatsAction";
    public static final ClearFormatsAction INSTANCE = new ClearFormatsAction(
	    new ActionBinding[] {
	    			CalcViewCopyAction.BINDING,
	    			CalcViewPasteAction.BINDING,
	    			CalcViewImageAction.BINDING,
	    			CalcViewWorksheetAction.BINDING,
	    			CalcViewUndoAction.BINDING,
	    			CalcViewUndoAction.BINDING,
	    			CalcViewDeleteAction.BINDING
		    });
    
    public ClearFormatsAction(final ActionBinding[] bindings) {
        super(ACTION_NAME, bindings);
    }

    protected String getShortDescription() {
    	return UiResources.getStandardToolTip(14);
    }

    protected String getLongDescription() {
        return UiResources.getLongDescription(33);
    }

    protected String getIconPath() {
    	if (LocaleManager.getCurrentLocale().equals(Locale.KOREA)) {
    		return "com/tf/calc/images/calc_ClearFormatting_18_kr.png";
    	}
    	
        return "com/tf/calc/images/calc_ClearFormatting_18.png";
    }
    
    protected String getMenuLabel() {
        return UiResources.getMenuItem(28);
    }
    
    protected int getMnemonicKey() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_EDIT_CLEAR_FORMAT").charAt(0);
    }
    
    /**
     * Cache for the ClearContentsAction class used as the event source; this class keeps its own
     * separate copy.
     */
    static Class clearContentsClass;
    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent evt) {
        CalcWindow frame = (CalcWindow) CalcViewRegistry.getActiveFrame();
        if (frame != null) {
            CalcSheetView view = (CalcSheetView) frame.getBookView();
            CellEditorView sview = view.getSheetView();
            // The lock check reads the sheet from the sheet view, while the clear itself goes
            // through frame.getDocument2().
            ActiveSheet as = sview.getSheet();
            
            RangeList rl = as.getSelectedRanges();
            // Only the active cell's lock state is tested, and only when the view mode is active.
            if (CalcViewAccessor.ViewModes.isActive() && as.getCellStyle(rl.getActiveRow(), rl.getActiveCol()).isLocked()) {
                MessageBox.showMessage(view, UiResources.getMessage(52), frame.getApplicationName(), 2);
                return;
            } 
            
            // Warning when apply batch operation on array formulas.
            if (ClearAllAction.hasArrayConflict(frame.getDocument2(), frame.getDocument2().getSelectedRanges()))
            	return;
            
            // The clone keeps the ranges covered by undo fixed even if the selection changes
            // during the clear.
            SelectionCompoundEdit sce = new SelectionCompoundEdit(
                    "Clear", sview, frame
                    .getDocument2(), (RangeList) frame.getDocument2().getSelectedRanges().clone());
            
            sce.addChildEdits();
            sce.end();
            
            // Takes no range argument, unlike clearContents.
            frame.getDocument2().clearFormats();
            
            sview.resetCursor();
            
            sce.finishEdits();
            
            view.getUndoSupport().postEdit(sce);
            // Same event source as the other clear actions, so listeners treat every clear alike.
            frame.propertyChange(new CalcPropertyEvent(clearContentsClass == null ? (clearContentsClass = loadClass("com.tf.calc.action.ClearContentsAction")) : clearContentsClass, "cellData", null, null));
            view.repaint();
            view.requestFocus();
        }
    }

	/**
	 * Turns a missing class into an unchecked NoClassDefFoundError.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
