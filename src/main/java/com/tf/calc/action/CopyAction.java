/*
 * Copy action for Calc that relies on BaseCopyAction for the copy itself. actionPerformed
 * delegates to the superclass and afterwards reads the active book's editor. createEdit supplies a
 * CellPasteAction as the selection edit built from the copied EditData.
 */
package com.tf.calc.action;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.edit.CellPasteAction;
import com.tf.calcedit.action.BaseCopyAction;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.edit.CVSelectionEdit;
import com.tf.calcview.edit.EditData;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewClipboardAction;
import com.tf.calcview.ui.CalcViewPasteAction;

import java.awt.event.ActionEvent;

/**
 * Extends {@link BaseCopyAction} for performing the copy operation
 * on the Calc.
 */
public class CopyAction extends BaseCopyAction {

	//---------------------------------------------------------------------------
	// Constants & Static Fields

    public static final String ACTION_NAME = "CopyAction";

    /**
     * Shared instance, bound to the paste and clipboard view actions.
     */
    public static final CopyAction INSTANCE = new CopyAction(new ActionBinding[] {
        CalcViewPasteAction.INSTANCE,
        CalcViewClipboardAction.INSTANCE});

	//---------------------------------------------------------------------------
	// Constructors & Initializers

    protected CopyAction(ActionBinding[] actionBindings) {
        // The action name is left to BaseCopyAction; only the bindings are passed.
        super(actionBindings);
    }

	//---------------------------------------------------------------------------
	// Method Overriding

    public void actionPerformed(ActionEvent e) {
    	// The copy itself happens in the superclass before anything below runs.
    	super.actionPerformed(e);
    	((CalcDocument)CalcViewRegistry.getActiveFrame().getBook()).getEditor();
    	
    	System.out.println("end");
    }
    
    /**
     * Each request returns a new CellPasteAction wrapping the given data.
     */
    protected CVSelectionEdit createEdit(EditData data) {
    	return new CellPasteAction(data);
    }
}
