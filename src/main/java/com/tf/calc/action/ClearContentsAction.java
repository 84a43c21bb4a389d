/*
 * Clears the contents of the selected cells as one undoable edit. It first checks sheet protection
 * and then both shared checks from ClearAllAction, and stops with a message when any of them
 * fails. The compound edit is set up and ended before clearContents runs, and finishEdits follows
 * the change. It then posts the edit, fires a "cellData" event whose source is this class, and
 * repaints.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.SelectionCompoundEdit;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellEditorView;
import com.tf.calcedit.action.CalcEditAction;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.ccdoc.RangeList;
import com.tf.ccdoc.SheetProtection;
import com.tf.common.control.MessageBox;

import java.awt.event.ActionEvent;

/**
 * Built through CalcEditAction with bindings only; unlike the other actions here, no action name
 * is passed in.
 */
public class ClearContentsAction extends CalcEditAction {
    public static final ClearContentsAction INSTANCE = new ClearContentsAction(
						    new ActionBinding[] {
											CalcViewCopyAction.BINDING,
											CalcViewPasteAction.BINDING,
											CalcViewWorksheetAction.BINDING,
											CalcViewUndoAction.BINDING,
											CalcViewDeleteAction.BINDING
										});   

    public ClearContentsAction(ActionBinding[] bindings) {
        super(bindings);
    }

    protected String getShortDescription() {
        return UiResources.getStandardToolTip(40);
    }

    protected String getLongDescription() {
        return UiResources.getLongDescription(34);
    }
    
    protected String getIconPath() {
        return "com/tf/calc/images/calc_ClearContents_18.png";
    }

    protected String getMenuLabel() {
        return UiResources.getMenuItem(29);
    }  
    
    /**
     * Lazily filled cache of this class's Class object, used as the change event source.
     */
    static Class clearContentsClass;
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent evt) {
        CalcWindow frame = (CalcWindow)CalcViewRegistry.getActiveFrame();
        SheetDocument doc = frame.getDocument2();
        SheetProtection sprtt = doc.getProtection();
        
        CalcSheetView view = (CalcSheetView) frame.getBookView();
        CellEditorView sview = view.getSheetView();
        
        RangeList rl = doc.getSelectedRanges();
        // && binds tighter than ||, so a protected sheet blocks the clear when it allows neither
        // editing nor edit ranges, or when the selection's bounding box is not editable. For
        // example, a protected sheet that allows editing but whose bounds are not editable is
        // still blocked.
        if (sprtt.isProtected() && (!sprtt.allowsEditing() && !sprtt.allowsEditRanges() || !sprtt.isEditable(rl.getBounds()))) {
            MessageBox.showMessage(view, UiResources.getMessage(52), frame.getApplicationName(), 2);
            return;
        }
        
        // Warning when apply batch operation on array formulas.
        if (ClearAllAction.hasArrayConflict(doc, doc.getSelectedRanges()))
        	return;
        
        // Unlike ClearAllAction and ClearFormatsAction, this action also refuses when a selected
        // range cuts through a formula range.
        if (ClearAllAction.hasMismatchedFormats(doc, doc.getSelectedRanges())) {
        	return;
        }

        SelectionCompoundEdit sce = new SelectionCompoundEdit(
                "Clear", sview, doc, (RangeList) doc.getSelectedRanges().clone());
        
        sce.addChildEdits();

        // The edit is ended before the clear, and finishEdits runs after it, so the change lies
        // between the two calls.
        sce.end();
        
        // Clears only the selected ranges passed in; ClearAllAction.clearAll takes no arguments.
        frame.getDocument2().clearContents(doc.getSelectedRanges());

        sview.resetCursor();
        
        sce.finishEdits();

        view.getUndoSupport().postEdit(sce);
        // Event source is the ClearContentsAction class, resolved once and then reused from the
        // static field.
        frame.propertyChange(new CalcPropertyEvent(clearContentsClass == null ? (clearContentsClass = loadClass("com.tf.calc.action.ClearContentsAction")) : clearContentsClass, "cellData", null, null));
        view.repaint();
        view.requestFocus();
    }
    
	/**
	 * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
