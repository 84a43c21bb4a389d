package com.tf.common.control;

/**
 * A menu or popup menu that holds menu item controls.
 */
public interface MenuContainer {
}
