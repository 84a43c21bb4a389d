package com.tf.common.control;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JToolTip;

/**
 * Tooltip of the toolbar controls: the pale yellow box with a thin dark frame.
 */
public class CustomToolTip extends JToolTip {

	static final Color BACKGROUND = new Color(255, 255, 225);

	public CustomToolTip() {
		setBackground(BACKGROUND);
		setForeground(Color.black);
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.darkGray),
				BorderFactory.createEmptyBorder(1, 3, 1, 3)));
	}
}
