package com.tf.common.control;

import java.awt.Container;

/**
 * A menu item that acts for an action; its parent is the menu that holds it.
 */
public interface MenuItemControl {

	Container getParent();
}
