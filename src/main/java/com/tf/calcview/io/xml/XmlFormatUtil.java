package com.tf.calcview.io.xml;

import java.awt.Color;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CoordinateConverter;
import com.tf.ccdoc.SectionContent;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccformat.format.PaletteDefaults;

/**
 * Value conversions of the XML spreadsheet writers: text escaping, colors as "#RRGGBB", page
 * margins (kept in pixels at 96 per inch) in inches, split positions in twips, and header and
 * footer sections in their "&amp;"-code form.
 */
public final class XmlFormatUtil {

	private static final double PIXELS_PER_INCH = 96.0;

	private XmlFormatUtil() {
	}

	/** text with &amp;, &lt;, &gt;, quotes and line breaks escaped for XML; null gives "". */
	public static String escape(String text) {
		if (text == null) {
			return "";
		}
		StringBuffer sb = null;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String r = null;
			switch (c) {
			case '&':
				r = "&amp;";
				break;
			case '<':
				r = "&lt;";
				break;
			case '>':
				r = "&gt;";
				break;
			case '"':
				r = "&quot;";
				break;
			case '\'':
				r = "&apos;";
				break;
			case '\n':
				r = "&#10;";
				break;
			case '\r':
				r = "&#13;";
				break;
			default:
				if (c < 0x20 && c != '\t') {
					r = "";
				}
			}
			if (r != null) {
				if (sb == null) {
					sb = new StringBuffer(text.length() + 16);
					sb.append(text, 0, i);
				}
				sb.append(r);
			} else if (sb != null) {
				sb.append(c);
			}
		}
		return sb == null ? text : sb.toString();
	}

	/** A margin in pixels as inches (rounded to 1/100 inch); vertical is kept for the callers. */
	public static double toInches(int pixels, boolean vertical) {
		return Math.round(pixels / PIXELS_PER_INCH * 100.0) / 100.0;
	}

	public static double convertMargin(int pixels, boolean vertical) {
		return toInches(pixels, vertical);
	}

	/** A split position in pixels as twips. */
	public static double toTwips(int pixels) {
		return pixels * (double) CoordinateConverter.TWIPS_PER_PIXEL;
	}

	/** One run of a header or footer section in its escaped "&amp;"-code form. */
	public static String formatSection(ActiveSheet sheet, SectionContent content) {
		if (content == null) {
			return "";
		}
		return escape(content.toCode());
	}

	public static String formatSectionContent(ActiveSheet sheet, SectionContent content) {
		return formatSection(sheet, content);
	}

	/** The color of a palette index of the book. */
	public static Color getColor(CalcBook book, int index) {
		index &= 0xff;
		int[] colors = null;
		if (book != null && book.getPalette() != null) {
			colors = book.getPalette().getColors();
		}
		if (colors == null) {
			colors = PaletteDefaults.getDefaultColors();
		}
		if (index < colors.length) {
			return new Color(colors[index]);
		}
		Color c = PaletteDefaults.getSystemColor(index);
		return c == null ? Color.black : c;
	}

	/** The fill color of a cell format (its background color). */
	public static Color resolveColor(CalcBook book, CcFormatCellFormat format) {
		return getColor(book, format.getBackgroundColor());
	}

	public static Color resolveColor(CalcBook book, int index) {
		return getColor(book, index);
	}

	/** "#RRGGBB" of color. */
	public static String toColorString(Color color) {
		if (color == null) {
			return "#000000";
		}
		String hex = Integer.toHexString(color.getRGB() & 0xffffff).toUpperCase();
		while (hex.length() < 6) {
			hex = "0" + hex;
		}
		return "#" + hex;
	}

	public static String toColorValue(Color color) {
		return toColorString(color);
	}
}
