package com.tf.calcedit.action;

import com.tf.calcedit.view.CalcEditBookView;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.view.BaseBookView;

/**
 * Base of the cell edit actions: an action bound to the active frame's book view.
 */
public abstract class CalcEditAction extends AbstractCalcAction {

	protected CalcEditAction(ActionBinding[] bindings) {
		this(null, bindings);
	}

	protected CalcEditAction(String name, ActionBinding[] bindings) {
		super(name, bindings);
	}

	/** The edit book view of the active frame, or null. */
	public static CalcEditBookView getEditBookView() {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		if (frame == null) {
			return null;
		}
		BaseBookView view = frame.getBookView();
		return view instanceof CalcEditBookView ? (CalcEditBookView) view : null;
	}
}
