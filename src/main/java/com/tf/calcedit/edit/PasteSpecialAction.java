package com.tf.calcedit.edit;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Paste special: pastes copied cells, HTML, text, shapes or pictures from the clipboard. loadClipboard
 * picks the command for the content, starting at the form named by level; a failed form is
 * retried with the next one.
 */
public abstract class PasteSpecialAction extends AbstractCalcEdit {

	/** The command that pastes the current clipboard form. */
	protected EditCommand command;

	/** The clipboard form tried next: forms below it have failed. */
	protected int level;

	/** False once no form of the clipboard can be pasted. */
	protected boolean pasteable = true;

	private boolean loaded;

	protected PasteSpecialAction() {
	}

	protected abstract void loadClipboard();

	public abstract void paste(IEditContext context);

	private void load() {
		if (!loaded) {
			loaded = true;
			loadClipboard();
		}
	}

	public boolean isEnabled() {
		load();
		return pasteable;
	}

	public void perform(IEditContext context) {
		load();
		if (pasteable) {
			paste(context);
		}
	}

	public AbstractUndoableEdit getUndoableEdit() {
		return command != null ? command.getUndoableEdit() : null;
	}

	public int getLevel() {
		return level;
	}
}
