package com.tf.drawing;

import java.awt.Color;

/**
 * Fill and line of a shape. Colours are RGB values; the palette index they were picked from is
 * kept beside them (-1 when the colour came from no palette).
 */
public class ShapeFormat implements Cloneable {

	private boolean filled;
	private int fillColor = 0xFFFFFF;
	private int fillColorIndex = -1;
	private boolean lined = true;
	private int lineColor = 0x000000;
	private int lineColorIndex = -1;
	private float lineWidth = 0.75f;
	private int lineStyle;

	public ShapeFormat() {
		this(true);
	}

	public ShapeFormat(boolean filled) {
		this.filled = filled;
	}

	public boolean isFilled() {
		return filled;
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(int rgb) {
		this.fillColor = rgb & 0xFFFFFF;
	}

	public int getFillColorIndex() {
		return fillColorIndex;
	}

	public void setFillColorIndex(int index) {
		this.fillColorIndex = index;
	}

	public boolean isLined() {
		return lined;
	}

	public void setLined(boolean lined) {
		this.lined = lined;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int rgb) {
		this.lineColor = rgb & 0xFFFFFF;
	}

	public int getLineColorIndex() {
		return lineColorIndex;
	}

	public void setLineColorIndex(int index) {
		this.lineColorIndex = index;
	}

	/** Line width in points. */
	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float points) {
		this.lineWidth = points;
	}

	/** 0 solid, 1 dash, 2 dot, 3 dash dot. */
	public int getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	/** The fill colour, or null when the shape is not filled. */
	public Color getFill() {
		return filled ? new Color(fillColor) : null;
	}

	/** The line colour, or null when the shape has no line. */
	public Color getLine() {
		return lined ? new Color(lineColor) : null;
	}

	public ShapeFormat copy() {
		try {
			return (ShapeFormat) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public boolean equals(Object o) {
		if (!(o instanceof ShapeFormat)) {
			return false;
		}
		ShapeFormat f = (ShapeFormat) o;
		return f.filled == filled && f.fillColor == fillColor && f.fillColorIndex == fillColorIndex
			&& f.lined == lined && f.lineColor == lineColor && f.lineColorIndex == lineColorIndex
			&& f.lineWidth == lineWidth && f.lineStyle == lineStyle;
	}

	public int hashCode() {
		return ((fillColor * 31 + lineColor) * 31 + (filled ? 1 : 0)) * 31 + (lined ? 1 : 0);
	}

	public String toString() {
		return "ShapeFormat[fill=" + (filled ? Integer.toHexString(fillColor) : "none") + ",line="
			+ (lined ? Integer.toHexString(lineColor) : "none") + "," + lineWidth + "pt]";
	}
}
