package com.tf.common.control;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JFrame;

/**
 * Base of the editor frames. It applies an extended state even where the toolkit cannot
 * maximize a frame.
 */
public class ApplicationFrame extends JFrame {

	/** The extended state that maximizes the frame. */
	protected int maximizedState = MAXIMIZED_BOTH;

	public ApplicationFrame() {
		super();
	}

	public ApplicationFrame(String title) {
		super(title);
	}

	/**
	 * Applies an extended state. A maximized state on a toolkit that cannot maximize frames
	 * fills the usable screen area instead.
	 */
	public void applyExtendedState(int state) {
		if ((state & MAXIMIZED_BOTH) != 0 && !getToolkit().isFrameStateSupported(state)) {
			setBounds(getUsableScreenBounds());
			return;
		}
		setExtendedState(state);
	}

	/** Whether the frame is maximized at present. */
	public boolean isMaximized() {
		return (getExtendedState() & MAXIMIZED_BOTH) == MAXIMIZED_BOTH;
	}

	/** The screen area without task bars of the screen the frame is on. */
	protected Rectangle getUsableScreenBounds() {
		GraphicsConfiguration gc = getGraphicsConfiguration();
		if (gc == null) {
			return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		}
		Rectangle bounds = gc.getBounds();
		Insets insets = getToolkit().getScreenInsets(gc);
		return new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
				bounds.width - insets.left - insets.right, bounds.height - insets.top - insets.bottom);
	}
}
