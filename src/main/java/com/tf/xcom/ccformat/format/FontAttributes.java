package com.tf.xcom.ccformat.format;

/**
 * Marks an object that collects font attributes (name, size, colour, underline, style flags).
 * The style flag bits are those of CellFormat.
 */
public interface FontAttributes {

	byte SUPERSCRIPT = CellFormat.SUPERSCRIPT;
	byte SUBSCRIPT = CellFormat.SUBSCRIPT;
	byte BOLD = CellFormat.BOLD;
	byte ITALIC = CellFormat.ITALIC;
	byte STRIKEOUT = CellFormat.STRIKEOUT;
}
