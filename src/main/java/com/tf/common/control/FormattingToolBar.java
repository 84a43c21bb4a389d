package com.tf.common.control;

/**
 * The formatting toolbar ("Formatting"): font, size, style, alignment, number style, border and
 * colour controls.
 */
public class FormattingToolBar extends ControlToolBar {

	public static final String NAME = "Formatting";

	public FormattingToolBar() {
		super(NAME);
	}

	public FormattingToolBar(String name) {
		super(name);
	}
}
