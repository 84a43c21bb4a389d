package com.tf.xcom.ccformat.format;

/**
 * Constants of cell formats: border style codes (pattern plus weight, see BorderLineRenderer),
 * the automatic colour indexes and the fill pattern codes for none and solid.
 */
public interface FormatConstants {

	byte BORDER_NONE = 0;
	byte BORDER_THIN = 1;
	byte BORDER_MEDIUM = 2;
	byte BORDER_THICK = 3;
	byte BORDER_DOUBLE = 10;
	byte BORDER_DOTTED = 17;
	byte BORDER_HAIR = 25;
	byte BORDER_DASHED = 33;
	byte BORDER_MEDIUM_DASHED = 42;
	byte BORDER_DASH_DOT = 49;
	byte BORDER_MEDIUM_DASH_DOT = 50;
	byte BORDER_DASH_DOT_DOT = 57;
	byte BORDER_MEDIUM_DASH_DOT_DOT = 58;
	byte BORDER_SLANTED_DASH_DOT = 66;

	byte COLOR_AUTOMATIC = 56;
	byte COLOR_NONE = 57;

	byte PATTERN_NONE = 0;
	byte PATTERN_SOLID = 1;
}
