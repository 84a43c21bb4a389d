/*
 * Holds a zoom as a percentage string. setValue turns numbers and bare digits into "N%" so they
 * match the list items, and getZoom parses the selection back, rejecting values outside the
 * allowed zoom range.
 */
package com.tf.calcview.control;

/**
 * Editable zoom box of the standard toolbar ("200%" ... "25%", or a typed percentage). Its
 * action reads the chosen item.
 */
public class ZoomComboBox extends CalcComboBox implements ZoomControl {

	public static final String NAME = "ZoomComboBox";

	public static final String[] CHOICES = { "200%", "100%", "75%", "50%", "25%" };

	public ZoomComboBox() {
		super(CHOICES);
		setName(NAME);
		setEditable(true);
		setValue("100%");
	}

	public void setZoom(int percent) {
		setValue(percent + "%");
	}

	public int getZoom() {
		int p = parsePercent(getSelectedItem());
		// Typed entries such as "500%" or "abc" give -1 rather than a zoom.
		if (p < MIN_ZOOM || p > MAX_ZOOM) {
			return -1;
		}
		return p;
	}

	public void setValue(Object value) {
		if (value instanceof Number) {
			// A number is rounded, e.g. 33.6 becomes "34%".
			value = Math.round(((Number) value).floatValue()) + "%";
		} else if (value != null && parsePercent(value) > 0 && !value.toString().trim().endsWith("%")) {
			// A bare "75" becomes "75%", so it matches the list item.
			value = parsePercent(value) + "%";
		}
		super.setValue(value);
	}

	/** "75%", "75" or 75 give 75; anything else -1. */
	public static int parsePercent(Object value) {
		if (value instanceof Number) {
			return Math.round(((Number) value).floatValue());
		}
		if (value == null) {
			return -1;
		}
		String s = value.toString().trim();
		if (s.endsWith("%")) {
			s = s.substring(0, s.length() - 1).trim();
		}
		try {
			// Decimals are allowed and rounded, e.g. "62.5%" gives 63.
			return (int) Math.round(Double.parseDouble(s));
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
