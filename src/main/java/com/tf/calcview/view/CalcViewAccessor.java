package com.tf.calcview.view;

/**
 * Access to the modes of the current view: CalcViewAccessor.ViewModes.isEditable(),
 * CalcViewAccessor.current.isProtected(), ...
 */
public final class CalcViewAccessor {

	/** The view modes (editable, read-only, protected, ...). */
	public static final com.tf.calcview.view.ViewModes ViewModes = com.tf.calcview.view.ViewModes.INSTANCE;

	/** The same modes, as the protection permissions of the active sheet. */
	public static final com.tf.calcview.view.ViewModes current = com.tf.calcview.view.ViewModes.INSTANCE;

	private CalcViewAccessor() {
	}
}
