package com.tf.calcedit.action;

import com.tf.calcview.ui.ActionBinding;

/**
 * Base of the actions of the Edit menu that work on the selected cells.
 */
public abstract class EditAction extends CalcEditAction {

	protected EditAction(ActionBinding[] bindings) {
		super(bindings);
	}

	protected EditAction(String name, ActionBinding[] bindings) {
		super(name, bindings);
	}
}
