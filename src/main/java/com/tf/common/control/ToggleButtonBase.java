package com.tf.common.control;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.JToolTip;

/**
 * Flat toggle button of the toolbars: it never takes the focus, shows a raised border under
 * the mouse and a lowered one while selected.
 */
public class ToggleButtonBase extends JToggleButton {

	public ToggleButtonBase() {
		this(null, null);
	}

	public ToggleButtonBase(Action action) {
		this(null, null);
		setAction(action);
	}

	public ToggleButtonBase(Icon icon) {
		this(null, icon);
	}

	public ToggleButtonBase(String text) {
		this(text, null);
	}

	public ToggleButtonBase(String text, Icon icon) {
		super(text, icon);
		setRequestFocusEnabled(false);
		setFocusable(false);
		setRolloverEnabled(true);
		setFocusPainted(false);
		setBorder(ButtonBorders.createRolloverBorder());
	}

	public JToolTip createToolTip() {
		JToolTip tip = new CustomToolTip();
		tip.setComponent(this);
		return tip;
	}
}
