package com.tf.calcview.control;

/**
 * A toolbar control that shows a value (a font name, a font size, a zoom) which the view sets
 * to follow the selection.
 */
public interface ValueControl {

	boolean isEnabled();

	/** Shows the value without running the control's action. Null shows nothing. */
	void setValue(Object value);

	Object getValue();
}
