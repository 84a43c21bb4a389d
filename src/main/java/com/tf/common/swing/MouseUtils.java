package com.tf.common.swing;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Tests on mouse events for context menus and the secondary button.
 */
public final class MouseUtils {

	private MouseUtils() {
	}

	/** The event is the platform's popup trigger. */
	public static boolean isPopupTrigger(MouseEvent e) {
		return e != null && e.isPopupTrigger();
	}

	/** The event asks for a context menu: the popup trigger or the right button. */
	public static boolean isPopupGesture(MouseEvent e) {
		return isPopupTrigger(e) || isRightButton(e);
	}

	/** The right (third) button is down or changed state. */
	public static boolean isRightButton(MouseEvent e) {
		return e != null && SwingUtilities.isRightMouseButton(e);
	}

	/** The event comes from the secondary button, by button number or by modifiers. */
	public static boolean isSecondaryButton(MouseEvent e) {
		if (e == null) {
			return false;
		}
		return e.getButton() == MouseEvent.BUTTON3 || (e.getModifiersEx() & InputEvent.BUTTON3_DOWN_MASK) != 0;
	}

	/** The event is a press, release or click of the secondary button. */
	public static boolean isSecondaryClick(MouseEvent e) {
		if (e == null) {
			return false;
		}
		int id = e.getID();
		return (id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_RELEASED || id == MouseEvent.MOUSE_CLICKED)
				&& e.getButton() == MouseEvent.BUTTON3;
	}
}
