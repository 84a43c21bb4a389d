package com.tf.drawing;

/**
 * The text of a shape. Subclasses keep the characters and their formatting; this base keeps
 * whether the text may be edited in place.
 */
public class ShapeText implements Cloneable {

	private boolean editable = true;

	public ShapeText() {
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/** The plain characters of the text; subclasses that keep characters return them. */
	public String toString() {
		return "";
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
