/*
 * Button listener that records the click count of each left-button press on its owner before
 * normal press handling runs.
 */
package com.tf.calc.control;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicButtonListener;

class ButtonPressListener extends BasicButtonListener
{
	ClipboardToggleButton button;
	private final ClipboardToggleButton owner;

	public ButtonPressListener(ClipboardToggleButton cb, ClipboardToggleButton toggleButton)
	{
		super(toggleButton);
		this.owner = cb;
	}

	/**
	 * Presses with other mouse buttons are ignored completely, including the superclass handling.
	 */
	public void mousePressed(MouseEvent e)
	{
		if (SwingUtilities.isLeftMouseButton(e))
		{
			ClipboardToggleButton.setIndex(owner, e.getClickCount());
			super.mousePressed(e);
		}
	}
}
