package com.tf.calcedit.edit;

import com.tf.calcedit.exception.NoDataException;
import com.tf.calcview.edit.CVEditData;

import java.awt.datatransfer.Transferable;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * An edit command that pastes clipboard data (cells, HTML, text, shapes, pictures). The data comes
 * from the internal clipboard or is read from a transferable; getEditType names the clipboard form
 * the command handles, which is also its paste level.
 */
public abstract class ClipboardEdit implements EditCommand {

	/** The data to paste. */
	protected CVEditData copyData;

	protected ClipboardEdit() {
	}

	protected ClipboardEdit(CVEditData data) {
		this.copyData = data;
	}

	/**
	 * Reads the data from the transferable; NoDataException when it holds none this command can
	 * paste.
	 */
	protected ClipboardEdit(Transferable transferable) throws NoDataException {
		if (transferable != null) {
			loadFromTransferable(transferable);
		}
		if (copyData == null) {
			throw new NoDataException();
		}
	}

	/** Sets copyData from the transferable when it offers a form this command pastes. */
	protected void loadFromTransferable(Transferable transferable) {
	}

	/** Turns copyData into the form execute works on. */
	protected void prepareData() {
	}

	/** Builds the undo of the paste before the sheet changes. */
	protected void createUndo() {
	}

	public String[] getFlavorNames() {
		return null;
	}

	public int getEditType() {
		return 0;
	}

	public CVEditData getCopyData() {
		return copyData;
	}

	public abstract void execute(EditRequest request);

	/** The undo of the last execute, or null when it made none. */
	public AbstractUndoableEdit getUndoEdit() {
		return null;
	}

	public AbstractUndoableEdit getUndoableEdit() {
		return getUndoEdit();
	}

	public int getLevel() {
		return getEditType();
	}
}
