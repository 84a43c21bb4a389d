package com.tf.calcedit.edit;

import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.PasteEntry;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * An edit that runs on a request and leaves an undoable edit behind. A command that holds copied
 * cells is also a paste entry (its range and destination).
 */
public interface EditCommand extends PasteEntry {

	void execute(EditRequest request);

	/** The undo of the last execute, or null. */
	AbstractUndoableEdit getUndoableEdit();

	default AbstractUndoableEdit getEdit() {
		return getUndoableEdit();
	}

	default boolean canExecute() {
		return true;
	}

	/** The clipboard form this command pastes; a failed paste tries the forms past it. */
	default int getLevel() {
		return 0;
	}

	default CcDocumentRowRange getRange() {
		return null;
	}

	default CcDocumentRowRange getDestination() {
		return getRange();
	}
}
