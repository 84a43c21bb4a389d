package com.tf.common.control;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolTip;

/**
 * Push button of the toolbars: it never takes the focus from the sheet, shows a raised border
 * only under the mouse, and a tooltip with the common look.
 */
public class CommonButton extends JButton {

	public CommonButton() {
		this(null, null);
	}

	public CommonButton(Action action) {
		this(null, null);
		setAction(action);
	}

	public CommonButton(Icon icon) {
		this(null, icon);
	}

	public CommonButton(String text) {
		this(text, null);
	}

	public CommonButton(String text, Icon icon) {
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
