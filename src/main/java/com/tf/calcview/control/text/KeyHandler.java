package com.tf.calcview.control.text;

import java.awt.event.KeyEvent;

/**
 * Receives the keys of a text control that end the edit (Tab) besides Enter and Escape.
 */
public interface KeyHandler {

	void handleKeyEvent(KeyEvent e);
}
