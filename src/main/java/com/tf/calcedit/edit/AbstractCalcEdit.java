package com.tf.calcedit.edit;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * A user edit of the book (paste, paste special): whether it can run now, running it on a context,
 * and the undo it left.
 */
public abstract class AbstractCalcEdit implements EditCommand {

	public abstract boolean isEnabled();

	public abstract void perform(IEditContext context);

	public boolean canExecute() {
		return isEnabled();
	}

	public void execute(EditRequest request) {
		IEditContext context;
		if (request instanceof IEditContext) {
			context = (IEditContext) request;
		} else {
			EditParams params = new EditParams(request == null || request.isUndoable());
			for (int i = 0; i < KEYS.length; i++) {
				params.put(KEYS[i], request == null ? null : request.get(KEYS[i]));
			}
			context = params;
		}
		perform(context);
	}

	private static final String[] KEYS = {"bookView", "book", "sheet", "ranges", "pasteSpecial"};

	public abstract AbstractUndoableEdit getUndoableEdit();
}
