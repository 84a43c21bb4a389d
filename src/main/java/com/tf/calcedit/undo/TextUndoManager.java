package com.tf.calcedit.undo;

import com.tf.calcview.util.CalcUndoManager;

/**
 * The undo manager of a text field or text being edited: its own history, separate from the book's,
 * dropped when the text source changes.
 */
public class TextUndoManager extends CalcUndoManager {

	public TextUndoManager() {
	}
}
