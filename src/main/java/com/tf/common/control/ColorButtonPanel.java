package com.tf.common.control;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;

/**
 * The 56 colours of a palette as a grid of swatches, 8 to a row: the 40 standard colours
 * (palette entries 0 to 39) followed by the 16 custom colours (entries 40 to 55). The index
 * of a swatch is its palette index. Clicking a swatch selects it and tells the action
 * listeners, with the index as the action command.
 */
public class ColorButtonPanel extends JPanel {

	/** The number of colours of a palette. */
	public static final int COLOR_COUNT = 56;

	public static final int STANDARD_COUNT = 40;

	public static final int COLUMNS = 8;

	/**
	 * The default palette: entries 0 to 39 the standard colours, 40 to 55 the custom row.
	 */
	public static final int[] DEFAULT_COLORS = {
		0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
		0x800000, 0x008000, 0x000080, 0x808000, 0x800080, 0x008080, 0xC0C0C0, 0x808080,
		0x9999FF, 0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066, 0xFF8080, 0x0066CC, 0xCCCCFF,
		0x000080, 0xFF00FF, 0xFFFF00, 0x00FFFF, 0x800080, 0x800000, 0x008080, 0x0000FF,
		0x00CCFF, 0xCCFFFF, 0xCCFFCC, 0xFFFF99, 0x99CCFF, 0xFF99CC, 0xCC99FF, 0xFFCC99,
		0x3366FF, 0x33CCCC, 0x99CC00, 0xFFCC00, 0xFF9900, 0xFF6600, 0x666699, 0x969696,
		0x003366, 0x339966, 0x003300, 0x333300, 0x993300, 0x993366, 0x333399, 0x333333
	};

	private final int[] colors = new int[COLOR_COUNT];

	private final ColorSwatch[] swatches = new ColorSwatch[COLOR_COUNT];

	private final ButtonGroup group;

	private final Vector listeners = new Vector();

	/**
	 * @param gap   the space between two swatches, in pixels
	 * @param group the group the swatches join, so one swatch at most is selected
	 */
	public ColorButtonPanel(int gap, ButtonGroup group) {
		super(new GridLayout(0, COLUMNS, Math.max(0, gap), Math.max(0, gap)));
		this.group = group != null ? group : new ButtonGroup();
		for (int i = 0; i < COLOR_COUNT; i++) {
			colors[i] = DEFAULT_COLORS[i];
			final ColorSwatch swatch = new ColorSwatch(i);
			swatches[i] = swatch;
			this.group.add(swatch);
			swatch.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fireActionPerformed(swatch.index);
				}
			});
			add(swatch);
		}
		updateTooltips();
	}

	/** Sets the standard colours, palette entries 0 to 39. */
	public void setStandardColors(int[] standard) {
		copyColors(standard, 0, STANDARD_COUNT);
	}

	/** Sets the custom colours, palette entries 40 to 55. */
	public void setCustomColors(int[] custom) {
		copyColors(custom, STANDARD_COUNT, COLOR_COUNT - STANDARD_COUNT);
	}

	/** Sets the palette from entry 0 on. */
	public void setColors(int[] palette) {
		copyColors(palette, 0, COLOR_COUNT);
	}

	/** A copy of the 56 palette colours as RGB values. */
	public int[] getColors() {
		int[] copy = new int[COLOR_COUNT];
		System.arraycopy(colors, 0, copy, 0, COLOR_COUNT);
		return copy;
	}

	public Color getColor(int index) {
		return new Color(colors[index] & 0xFFFFFF);
	}

	/** The index of the selected swatch, or -1. */
	public int getSelectedIndex() {
		for (int i = 0; i < COLOR_COUNT; i++) {
			if (swatches[i].isSelected()) {
				return i;
			}
		}
		return -1;
	}

	/** Selects the swatch of the palette index; any other index clears the selection. */
	public void setSelectedIndex(int index) {
		if (index >= 0 && index < COLOR_COUNT) {
			swatches[index].setSelected(true);
		} else {
			for (int i = 0; i < COLOR_COUNT; i++) {
				if (swatches[i].isSelected()) {
					group.clearSelection();
					break;
				}
			}
		}
	}

	/** The colour of the selected swatch, or null. */
	public Color getSelectedColor() {
		int index = getSelectedIndex();
		return index < 0 ? null : getColor(index);
	}

	/** The palette index of the colour nearest to the given one. */
	public int indexOf(Color color) {
		return nearestIndex(colors, color);
	}

	public void addActionListener(ActionListener listener) {
		listeners.addElement(listener);
	}

	public void removeActionListener(ActionListener listener) {
		listeners.removeElement(listener);
	}

	void fireActionPerformed(int index) {
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Integer.toString(index));
		Vector list = (Vector) listeners.clone();
		for (int i = 0; i < list.size(); i++) {
			((ActionListener) list.elementAt(i)).actionPerformed(event);
		}
	}

	private void copyColors(int[] source, int start, int count) {
		if (source == null) {
			return;
		}
		int n = Math.min(count, source.length);
		for (int i = 0; i < n; i++) {
			colors[start + i] = source[i] & 0xFFFFFF;
		}
		updateTooltips();
		repaint();
	}

	private void updateTooltips() {
		for (int i = 0; i < COLOR_COUNT; i++) {
			String hex = Integer.toHexString(0x1000000 | colors[i]).substring(1).toUpperCase();
			swatches[i].setToolTipText("#" + hex);
		}
	}

	/** The index in the palette of the colour nearest to the given one (exact matches first). */
	static int nearestIndex(int[] palette, Color color) {
		if (color == null) {
			return -1;
		}
		int rgb = color.getRGB() & 0xFFFFFF;
		int best = 0;
		long bestDistance = Long.MAX_VALUE;
		for (int i = 0; i < palette.length; i++) {
			int c = palette[i] & 0xFFFFFF;
			if (c == rgb) {
				return i;
			}
			long dr = ((c >> 16) & 0xFF) - ((rgb >> 16) & 0xFF);
			long dg = ((c >> 8) & 0xFF) - ((rgb >> 8) & 0xFF);
			long db = (c & 0xFF) - (rgb & 0xFF);
			long d = dr * dr + dg * dg + db * db;
			if (d < bestDistance) {
				bestDistance = d;
				best = i;
			}
		}
		return best;
	}

	/** One colour of the grid. */
	class ColorSwatch extends SwatchComponent {
		final int index;

		ColorSwatch(int index) {
			this.index = index;
			setPreferredSize(new Dimension(16, 16));
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			int w = getWidth() - 6;
			int h = getHeight() - 6;
			g.setColor(getColor(index));
			g.fillRect(3, 3, w, h);
			g.setColor(Color.gray);
			g.drawRect(3, 3, w - 1, h - 1);
		}
	}
}
