package com.tf.drawing.ui;

/**
 * The drawing controls of an editor window (its drawing toolbar). They work only while the
 * document may be edited.
 */
public interface DrawingView {

	/** Allows or forbids drawing, after the protection of the document. */
	void setEditable(boolean editable);
}
