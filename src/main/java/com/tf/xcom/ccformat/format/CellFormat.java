/*
 * Holds one font's attributes (name, point size, palette colour index, underline code and a byte
 * of style bits) and builds an AWT Font from them. The Font is cached lazily, and each setter of
 * name, size or flags clears the cache. The constructor folds its bold, italic, strikeout and
 * script arguments into the flag byte, and the superscript and subscript setters clear each other.
 * Font metrics come from one shared off-screen graphics object that is created on first use and
 * used under a class-wide lock. Equality covers the five stored attributes but not the cached
 * font.
 */
package com.tf.xcom.ccformat.format;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * A font format: name, size in points, palette colour index, underline code, style flags
 * (bold, italic, strikeout, superscript, subscript, outline, shadow).
 * <p>
 * Style flag bits: 1 superscript, 2 subscript, 4 bold, 8 italic, 0x10 strikeout, 0x20 outline,
 * 0x40 shadow. Underline codes: 0 none, 1 single, 2 double, 0x21 single accounting, 0x22 double
 * accounting.
 */
public class CellFormat implements Cloneable {

	public static final byte SUPERSCRIPT = 1;
	public static final byte SUBSCRIPT = 2;
	public static final byte BOLD = 4;
	public static final byte ITALIC = 8;
	public static final byte STRIKEOUT = 0x10;
	public static final byte OUTLINE = 0x20;
	public static final byte SHADOW = 0x40;

	public static final byte UNDERLINE_NONE = 0;
	public static final byte UNDERLINE_SINGLE = 1;
	public static final byte UNDERLINE_DOUBLE = 2;
	public static final byte UNDERLINE_SINGLE_ACCOUNTING = 0x21;
	public static final byte UNDERLINE_DOUBLE_ACCOUNTING = 0x22;

	/**
	 * A 1x1 image graphics object shared by all instances for measuring text; it is created and
	 * used only inside the class lock in getFontMetrics.
	 */
	private static Graphics2D measure;

	private String name;
	private float size;
	private byte color;
	private byte underline;
	private byte styleFlags;
	/**
	 * The result of getFont. Clone and the name, size and flag setters reset it to null so that it
	 * is rebuilt from current values; colour and underline do not feed the AWT font, so their
	 * setters leave it alone.
	 */
	private transient Font font;

	public CellFormat() {
		this(FontDefaults.getDefaultFontName(), FontDefaults.getDefaultFontSize(), (byte) 0, false, false,
				(byte) 0, false, (byte) 0);
	}

	/**
	 * @param script 0 normal, 1 superscript, 2 subscript
	 */
	public CellFormat(String name, float size, byte color, boolean bold, boolean italic, byte underline,
			boolean strikeout, byte script) {
		this.name = name;
		this.size = size;
		this.color = color;
		this.underline = underline;
		byte flags = 0;
		if (bold) {
			flags |= BOLD;
		}
		if (italic) {
			flags |= ITALIC;
		}
		if (strikeout) {
			flags |= STRIKEOUT;
		}
		// Only 1 and 2 set a bit; any other value, such as 3, leaves both script bits clear, so
		// the constructor never sets both.
		if (script == 1) {
			flags |= SUPERSCRIPT;
		} else if (script == 2) {
			flags |= SUBSCRIPT;
		}
		this.styleFlags = flags;
	}

	/** The default font size of the context multiplied by scale. */
	public static float scaleFontSize(FormatContext context, int scale) {
		float size = context != null ? context.getDefaultFontSize() : FontDefaults.getDefaultFontSize();
		// Example: a context default of 10 with scale 2 gives 20.0.
		return size * scale;
	}

	public Object clone() {
		try {
			CellFormat f = (CellFormat) super.clone();
			// The copy builds its own font on its first getFont call.
			f.font = null;
			return f;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public String getName() {
		return name;
	}

	public String getFontName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		font = null;
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
		font = null;
	}

	public byte getColor() {
		return color;
	}

	public void setColor(byte color) {
		this.color = color;
	}

	public byte getUnderline() {
		return underline;
	}

	public void setUnderline(byte underline) {
		this.underline = underline;
	}

	public byte getStyleFlags() {
		return styleFlags;
	}

	public void setStyleFlags(byte flags) {
		styleFlags = flags;
		font = null;
	}

	private void setFlag(int flag, boolean on) {
		if (on) {
			styleFlags |= flag;
		} else {
			// The int mask narrows back to the byte field, so clearing BOLD (4) from 0x0C leaves
			// 0x08.
			styleFlags &= ~flag;
		}
		font = null;
	}

	public boolean isBold() {
		return (styleFlags & BOLD) != 0;
	}

	public void setBold(boolean bold) {
		setFlag(BOLD, bold);
	}

	public boolean isItalic() {
		return (styleFlags & ITALIC) != 0;
	}

	public void setItalic(boolean italic) {
		setFlag(ITALIC, italic);
	}

	public boolean isStrikeout() {
		return (styleFlags & STRIKEOUT) != 0;
	}

	public boolean isStrikeThrough() {
		return isStrikeout();
	}

	public void setStrikeout(boolean strikeout) {
		setFlag(STRIKEOUT, strikeout);
	}

	public boolean isSuperscript() {
		return (styleFlags & SUPERSCRIPT) != 0;
	}

	public void setSuperscript(boolean on) {
		setFlag(SUPERSCRIPT, on);
		// Clearing subscript keeps the script bits exclusive; turning superscript off leaves
		// subscript unchanged.
		if (on) {
			setFlag(SUBSCRIPT, false);
		}
	}

	public boolean isSubscript() {
		return (styleFlags & SUBSCRIPT) != 0;
	}

	public void setSubscript(boolean on) {
		setFlag(SUBSCRIPT, on);
		if (on) {
			setFlag(SUPERSCRIPT, false);
		}
	}

	/** 0 normal, 1 superscript, 2 subscript. */
	public byte getScript() {
		// Superscript is tested first, so flags holding both bits (possible through setStyleFlags)
		// give 1.
		return isSuperscript() ? (byte) 1 : isSubscript() ? (byte) 2 : (byte) 0;
	}

	public boolean isOutline() {
		return (styleFlags & OUTLINE) != 0;
	}

	public boolean isShadow() {
		return (styleFlags & SHADOW) != 0;
	}

	/** The AWT font: name, bold/italic style and the size in points. */
	public Font getFont() {
		if (font == null) {
			int style = (isBold() ? Font.BOLD : 0) | (isItalic() ? Font.ITALIC : 0);
			// The Font constructor takes an integer size, so the font is made at size 1 and then
			// derived with the float size, which keeps fractional sizes such as 10.5.
			font = new Font(name, style, 1).deriveFont(size);
		}
		return font;
	}

	public FontMetrics getFontMetrics() {
		synchronized (CellFormat.class) {
			if (measure == null) {
				measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
			}
			return measure.getFontMetrics(getFont());
		}
	}

	public boolean equals(Object o) {
		if (!(o instanceof CellFormat)) {
			return false;
		}
		CellFormat f = (CellFormat) o;
		// Names are compared with null allowed on both sides; sizes are compared as floats with
		// ==.
		return (name == null ? f.name == null : name.equals(f.name)) && size == f.size && color == f.color
				&& underline == f.underline && styleFlags == f.styleFlags;
	}

	public int hashCode() {
		return (name == null ? 0 : name.hashCode()) * 31 + Float.floatToIntBits(size) * 7 + color * 131
				+ underline * 17 + styleFlags;
	}

	public String toString() {
		// Only name, size, bold and italic appear; colour, underline and other flags are omitted.
		return name + " " + size + (isBold() ? " bold" : "") + (isItalic() ? " italic" : "");
	}
}
