package com.tf.xcom.ccformat.format;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The colour palette of a workbook: 56 editable colours plus the system colours from index 56.
 * beginChange keeps a copy of the colours so the change can be undone with cancelChange;
 * every change fires a "palette" property change.
 */
public class PaletteModel implements ColorPalette, Cloneable {

	private int[] colors;
	private int[] saved;
	private boolean modified;
	private transient PropertyChangeSupport support;

	public PaletteModel() {
		colors = PaletteDefaults.getDefaultColors();
	}

	public PaletteModel(int[] colors) {
		this();
		setColors(colors);
	}

	/** A copy of the RGB values; callers may sort or change it freely. */
	public int[] getColors() {
		return colors.clone();
	}

	public void setColors(int[] rgb) {
		int n = Math.min(rgb.length, colors.length);
		for (int i = 0; i < n; i++) {
			colors[i] = rgb[i] | 0xFF000000;
		}
		changed();
	}

	public int getColorCount() {
		return colors.length;
	}

	/** The RGB value at index; system colours for 56 and above. */
	public int getRGB(int index) {
		index &= 0xff;
		if (index < colors.length) {
			return colors[index];
		}
		return PaletteDefaults.getSystemColor(index).getRGB();
	}

	public Color getColor(int index) {
		return new Color(getRGB(index));
	}

	/** The automatic (window text) colour, index 56. */
	public Color getAutomaticColor() {
		return getColor(PaletteDefaults.AUTO_FOREGROUND);
	}

	public byte getColorIndex(int rgb) {
		rgb |= 0xFF000000;
		for (int i = 0; i < colors.length; i++) {
			if (colors[i] == rgb) {
				return (byte) i;
			}
		}
		return -1;
	}

	/** The index of the palette colour nearest to rgb. */
	public byte getNearestIndex(int rgb) {
		int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
		int best = 0;
		long bestDist = Long.MAX_VALUE;
		for (int i = 0; i < colors.length; i++) {
			int dr = ((colors[i] >> 16) & 0xff) - r;
			int dg = ((colors[i] >> 8) & 0xff) - g;
			int db = (colors[i] & 0xff) - b;
			long d = (long) dr * dr + (long) dg * dg + (long) db * db;
			if (d < bestDist) {
				bestDist = d;
				best = i;
			}
		}
		return (byte) best;
	}

	public void setColor(byte index, int rgb) {
		int i = index & 0xff;
		if (i < colors.length) {
			colors[i] = rgb | 0xFF000000;
			changed();
		}
	}

	/** Remembers the current colours for cancelChange. */
	public void beginChange() {
		saved = colors.clone();
	}

	/** Restores the colours remembered by beginChange. */
	public void cancelChange() {
		if (saved != null) {
			colors = saved;
			saved = null;
			changed();
		}
	}

	public void restoreDefaults() {
		colors = PaletteDefaults.getDefaultColors();
		changed();
	}

	public boolean isDefault() {
		for (int i = 0; i < colors.length; i++) {
			if (colors[i] != PaletteDefaults.DEFAULT_COLORS[i]) {
				return false;
			}
		}
		return true;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
		if (support == null) {
			support = new PropertyChangeSupport(this);
		}
		support.addPropertyChangeListener(l);
	}

	public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
		if (support != null) {
			support.removePropertyChangeListener(l);
		}
	}

	private void changed() {
		modified = true;
		if (support != null) {
			support.firePropertyChange("palette", null, colors);
		}
	}

	public Object clone() {
		try {
			PaletteModel p = (PaletteModel) super.clone();
			p.colors = colors.clone();
			p.saved = null;
			p.support = null;
			return p;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
