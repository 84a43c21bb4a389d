package com.tf.calcedit.undo;

import javax.swing.undo.CompoundEdit;

/**
 * The undo of an edit command: the edits the command made, undone and redone together.
 */
public class CalcUndoEdit extends CompoundEdit {

	private String name;

	public CalcUndoEdit() {
	}

	public CalcUndoEdit(String name) {
		this.name = name;
	}

	public String getPresentationName() {
		return name != null ? name : super.getPresentationName();
	}
}
