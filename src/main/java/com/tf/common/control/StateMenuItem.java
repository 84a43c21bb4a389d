package com.tf.common.control;

/**
 * A menu item with an on/off state.
 */
public interface StateMenuItem extends MenuItemControl {

	boolean getState();

	void setState(boolean state);
}
