package com.tf.xcom.control;

import com.tf.common.control.TFColorChooser;

import java.awt.Color;

/**
 * A colour chooser button for fills and lines that remembers a default colour: the colour it
 * shows and reports while nothing has been chosen.
 */
public class TFXColorChooser extends TFColorChooser {

	private Color defaultColor;

	public TFXColorChooser(int itemType, int rows, int columns, boolean showMore) {
		super(itemType, rows, columns, showMore);
		setItemType(itemType);
	}

	/** Sets the default colour and shows it as the current choice. */
	public void setDefaultColor(Color color) {
		defaultColor = color;
		if (color != null) {
			selectColor(color);
		}
	}

	public Color getDefaultColor() {
		return defaultColor;
	}
}
