package com.tf.common.control;

import javax.swing.Action;

/**
 * Toolbar button bound to an action: it takes its text, icon, tooltip and enabled state from
 * the action and performs it when pressed.
 */
public class ActionButton extends CommonButton {

	public ActionButton(Action action) {
		super(action);
	}
}
