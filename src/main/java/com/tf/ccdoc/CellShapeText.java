package com.tf.ccdoc;

import com.tf.drawing.ShapeText;
import com.tf.xcom.cctext.TextPosition;

/**
 * The text of a text box or comment shape on a sheet: the plain text, its format runs (each
 * run starts at an offset and names a format index of the book) and the horizontal alignment.
 */
public class CellShapeText extends ShapeText implements Cloneable {

	/** Alignment values as the text shapes use them. */
	public static final int ALIGN_LEFT = 0x800000;
	public static final int ALIGN_CENTER = 0x1000000;
	public static final int ALIGN_RIGHT = 0x1800000;

	private String text;
	private TextPosition[] positions;
	private int alignment = ALIGN_LEFT;

	public CellShapeText(String text, TextPosition[] runs) {
		this.text = text == null ? "" : text;
		this.positions = runs == null ? new TextPosition[0] : runs;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	/** Returns the format runs, in offset order. */
	public TextPosition[] getPositions() {
		return positions;
	}

	public void setPositions(TextPosition[] positions) {
		this.positions = positions == null ? new TextPosition[0] : positions;
	}

	/** Same as {@link #setPositions(TextPosition[])}. */
	public void setRuns(TextPosition[] runs) {
		setPositions(runs);
	}

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	/** Returns a copy with its own run array. */
	public Object clone() {
		TextPosition[] runs = new TextPosition[positions.length];
		System.arraycopy(positions, 0, runs, 0, runs.length);
		CellShapeText copy = new CellShapeText(text, runs);
		copy.alignment = alignment;
		return copy;
	}

	public String toString() {
		return text;
	}
}
