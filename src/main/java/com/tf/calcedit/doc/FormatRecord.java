package com.tf.calcedit.doc;

import com.tf.ccdoc.FormatEntry;

/**
 * The format of a column as kept by the edit format table: the columns it covers, its style
 * index, width and options. Undo keeps clones of these records.
 */
public class FormatRecord extends FormatEntry {

	private int first;
	private int last;
	private short style;
	private short options;
	private short width = -1;

	public FormatRecord(int first, int last, short style, short options) {
		super(first, null);
		this.first = first;
		this.last = last;
		this.style = style;
		this.options = options;
	}

	public FormatRecord(int first, int last, short width, short style, short options) {
		this(first, last, style, options);
		this.width = width;
	}

	public int getFirst() {
		return first;
	}

	public int getLast() {
		return last;
	}

	public void setRange(int first, int last) {
		this.first = first;
		this.last = last;
		setIndex(first);
	}

	public short getStyle() {
		return style;
	}

	public void setStyle(short style) {
		this.style = style;
	}

	public short getOptions() {
		return options;
	}

	public void setOptions(short options) {
		this.options = options;
	}

	/** Width in twips; -1 for the sheet's standard width. */
	public short getWidth() {
		return width;
	}

	public void setWidth(short width) {
		this.width = width;
	}
}
