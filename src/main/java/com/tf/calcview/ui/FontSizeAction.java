package com.tf.calcview.ui;

/**
 * Holds while a font size can be applied: cells or shapes are selected, or text is being
 * edited. The font size box of the formatting toolbar follows it.
 */
public final class FontSizeAction extends ActionBinding {

	public static final FontSizeAction INSTANCE = new FontSizeAction();

	private FontSizeAction() {
	}

	protected boolean isEnabled() {
		return hasDocument() && (getSelection() != null || isEditing());
	}
}
