package com.tf.common.control;

/**
 * Toolbar made of controls bound to actions (the standard, formatting and drawing toolbars).
 */
public class ControlToolBar extends TFToolBar {

	public ControlToolBar() {
		super();
	}

	public ControlToolBar(String name) {
		super(name);
	}

	public ControlToolBar(String name, int orientation) {
		super(name, orientation);
	}
}
