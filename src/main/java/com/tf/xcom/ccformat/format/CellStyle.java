package com.tf.xcom.ccformat.format;

/**
 * The font attributes of a cell's format, as one value: name, size, colour, bold, italic,
 * underline, strikeout, script and character set.
 */
public class CellStyle {

	private final CellFormat font;
	private final byte charset;

	public CellStyle(CellFormat font) {
		this(font, 0);
	}

	public CellStyle(CellFormat font, int charset) {
		this.font = font != null ? font : new CellFormat();
		this.charset = (byte) charset;
	}

	public CellFormat getCellFormat() {
		return font;
	}

	public String getFontName() {
		return font.getName();
	}

	/** The size in whole points. */
	public short getFontSize() {
		return (short) Math.round(font.getSize());
	}

	public float getSize() {
		return font.getSize();
	}

	public byte getFontColor() {
		return font.getColor();
	}

	public boolean isBold() {
		return font.isBold();
	}

	public boolean isItalic() {
		return font.isItalic();
	}

	public byte getUnderline() {
		return font.getUnderline();
	}

	public boolean isStrikeout() {
		return font.isStrikeout();
	}

	/** 0 normal, 1 superscript, 2 subscript. */
	public byte getScript() {
		return font.getScript();
	}

	public byte getCharset() {
		return charset;
	}
}
