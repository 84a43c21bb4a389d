/*
 * Clears everything in the selected cells of the active window as one undoable edit, then also
 * deletes floating shapes. Before changing anything it refuses when the view mode is active and
 * the active cell is locked, or when an array formula is only partly selected. hasArrayConflict
 * and hasMismatchedFormats are shared checks that show a message and return true when the caller
 * must stop; the other clear actions call them too. The change event uses the ClearContentsAction
 * class as its source, loaded lazily into a cached field.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.RangeFormulaList;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.SelectionCompoundEdit;
import com.tf.calc.view.CellEditorView;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewImageAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.view.CalcViewAccessor;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.MessageBox;
import com.tf.common.i18n.LocaleManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Locale;

public class ClearAllAction extends AbstractCalcAction {
    public static final String ACTION_NAME = "ClearAllAction";
    public static final ClearAllAction INSTANCE = new ClearAllAction(
            new ActionBinding[] {
                CalcViewCopyAction.BINDING,
                CalcViewPasteAction.BINDING,
                CalcViewImageAction.BINDING
            });

    public ClearAllAction(ActionBinding[] bindings) {
        super(ACTION_NAME, bindings);
    }

    protected String getShortDescription() {
        return UiResources.getStandardToolTip(15);
    }

    protected String getLongDescription() {
        return UiResources.getLongDescription(32);
    }
    
    protected String getIconPath() {
    	if (LocaleManager.getCurrentLocale().equals(Locale.KOREA)) {
    		return "com/tf/calc/images/calc_ClearAll_18_kr.png";
    	}
    	
        return "com/tf/calc/images/calc_ClearAll_18.png";
    }

    protected String getMenuLabel() {
        return UiResources.getMenuItem(27);
    }
    
    protected int getMnemonicKey() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_EDIT_CLEAR_ALL").charAt(0);
    }
    
    /**
     * Cache for the ClearContentsAction class, used as the event source; it is filled on first use
     * by loadClass.
     */
    static Class clearContentsClass;
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent evt) {
        CalcWindow frame = (CalcWindow)CalcViewRegistry.getActiveFrame();
        if (frame != null) {
            SheetDocument doc = frame.getDocument2();
            CalcSheetView view = (CalcSheetView) frame.getBookView();
            CellEditorView sview = view.getSheetView();
            
            RangeList rl = doc.getSelectedRanges();
            // Only the active cell's style is checked, not every cell in the selection.
            if (CalcViewAccessor.ViewModes.isActive() && doc.getCellStyle(rl.getActiveRow(), rl.getActiveCol()).isLocked()) {
                MessageBox.showMessage(view, UiResources.getMessage(52), frame.getApplicationName(), 2);
                return;
            }
            
            // Warning when apply batch operation on array formulas.
            if (hasArrayConflict(doc, frame.getDocument2().getSelectedRanges()))
            	return;
            
            // The compound edit gets a clone of the selection, so later selection changes do not
            // alter what the edit covers.
            SelectionCompoundEdit sce = new SelectionCompoundEdit(
                    "Clear", sview, frame
                    .getDocument2(), (RangeList) doc.getSelectedRanges().clone());
            
            // Unlike the clear contents and clear formats actions, clearAll runs between
            // addChildEdits and end here.
            sce.addChildEdits();
            doc.clearAll();
            sce.end();
            
            // Array formula ranges are removed after the edit has ended, outside the addChildEdits/end
            // bracket.
            doc.getArrayFormulas().removeAll(doc.getArrayFormulas().takeWithin(doc.getSelectedRanges()));

            // resetCursor runs before finishEdits, so the edit is completed after the cursor is
            // reset.
            sview.resetCursor();
            
            sce.finishEdits();

            // Shape deletion runs as its own action after finishEdits and before this edit is
            // posted.
            DeleteShapeAction.INSTANCE.actionPerformed(evt); //delete floating shapes.
    
            view.getUndoSupport().postEdit(sce);
            // The source is the ClearContentsAction class, the same object the other clear actions
            // pass.
            frame.propertyChange(new CalcPropertyEvent(clearContentsClass == null ? (clearContentsClass = loadClass("com.tf.calc.action.ClearContentsAction")) : clearContentsClass, "cellData", null, null));
            view.repaint();
            view.requestFocus();
        }        
    }

	/**
	 * Returns true, after showing a message on the active frame, when an array formula lies partly
	 * in the selection. Callers must stop on true.
	 */
	public static final boolean hasArrayConflict(SheetDocument doc, RangeList selectedRange) {
		CalcWindow frame = (CalcWindow) CalcViewRegistry.getActiveFrame();
        // Compares array formulas touching the selection with those lying wholly inside it. For
        // example, if the selection covers one array formula fully and cuts through another,
        // including gives 2 and within gives 1; since 2 > 1, a message is shown and true is
        // returned.
        if (doc.getArrayFormulas().takeIncluding(selectedRange).size() > doc.getArrayFormulas().takeWithin(selectedRange).size()) {
            String err = UiResources.getMessage(36);
            MessageBox.showMessage((Component) frame, err, frame.getApplicationName(), 2);
            return true;
        }
        return false;
	}
	
	/**
	 * Returns true, after showing a message, when any selected range cuts through a formula range.
	 * Ranges are checked in order and the first mismatch stops the loop; an empty RangeList
	 * returns false.
	 */
	public static final boolean hasMismatchedFormats(SheetDocument doc, RangeList selectedRange) {
		CalcWindow frame = (CalcWindow) CalcViewRegistry.getActiveFrame();
        for(int i = 0; i < selectedRange.getCount(); i++) {
			RangeFormulaList list = doc.getFormulaRanges().findIncluding(
					selectedRange.getRange(i));

			// A formula range that overlaps the selected range but does not fit wholly inside it
			// makes the two sizes differ.
			if (list.size() != list.findWithin(selectedRange.getRange(i)).size()) {
				String err = UiResources.getMessage(50);
				MessageBox.showMessage((Component) frame, err, frame.getApplicationName(), 2);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Turns a missing class into an unchecked NoClassDefFoundError, so callers need no try block.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
