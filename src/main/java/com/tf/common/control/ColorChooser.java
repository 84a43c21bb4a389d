package com.tf.common.control;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Picks a palette colour by index, or no colour (-1): a "No Color" button above the swatches
 * of the default palette.
 */
public class ColorChooser extends JPanel {

	/** The index of "no colour". */
	public static final int NO_COLOR = -1;

	private final ColorButtonPanel buttons;

	private final JToggleButton noColorButton;

	/**
	 * @param gap   the space between two swatches, in pixels
	 * @param group the group the buttons join
	 */
	public ColorChooser(int gap, ButtonGroup group) {
		super(new BorderLayout(0, Math.max(0, gap)));
		if (group == null) {
			group = new ButtonGroup();
		}
		buttons = new ColorButtonPanel(gap, group);
		noColorButton = new JToggleButton(getNoColorText()) {
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				if (isSelected()) {
					g.setColor(Color.darkGray);
					g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
				}
			}
		};
		noColorButton.setFocusPainted(false);
		noColorButton.setPreferredSize(new Dimension(noColorButton.getPreferredSize().width, 22));
		group.add(noColorButton);
		add(noColorButton, BorderLayout.NORTH);
		add(buttons, BorderLayout.CENTER);
		noColorButton.setSelected(true);
	}

	/** Shows the palette's colours (RGB values from index 0), so the indexes are the palette's. */
	public void setColors(int[] palette) {
		buttons.setColors(palette);
	}

	/** The selected palette index, or NO_COLOR. */
	public int getSelectedColor() {
		return buttons.getSelectedIndex();
	}

	/** Selects the palette index; NO_COLOR or any index outside the palette selects "No Color". */
	public void setSelectedColor(int index) {
		if (index >= 0 && index < ColorButtonPanel.COLOR_COUNT) {
			buttons.setSelectedIndex(index);
		} else {
			noColorButton.setSelected(true);
		}
	}

	static String getNoColorText() {
		return "No Color";
	}
}
