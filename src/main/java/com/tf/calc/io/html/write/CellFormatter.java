package com.tf.calc.io.html.write;

import com.tf.calcview.io.xml.XmlFormatUtil;
import com.tf.ccdoc.CalcBook;
import com.tf.xcom.ccformat.format.BorderLineRenderer;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccformat.format.CellFormat;
import com.tf.xcom.ccformat.format.FormatConstants;
import com.tf.xcom.ccformat.format.FormatTable;
import com.tf.xcom.format.FormatType;

/**
 * Turns the cell formats of a book into CSS: one rule per cell format (number format, alignment,
 * borders, fill, font, protection) and the single values the style sheet and the cell writers
 * need (font family, alignment, colour, border).
 */
public class CellFormatter implements FormatConstants {

	private static final String[] H_ALIGN = {
		"general", "left", "center", "right", "fill", "justify", "center-across", "distributed"
	};

	private static final String[] V_ALIGN = { "top", "middle", "bottom", "justify", "distributed" };

	private final CalcBook book;

	/** True for a part of one sheet: the rules then do not name style0 as their parent. */
	private final boolean partialRange;

	public CellFormatter(CalcBook book, boolean partialRange) {
		this.book = book;
		this.partialRange = partialRange;
	}

	/** The rule of the cell format with the given index, named "tf" + index. */
	public CssRule createStyle(short index) {
		CssRule rule = new CssRule(index, partialRange);
		Object o = book.getCellFormats().get(index);
		if (!(o instanceof CcFormatCellFormat)) {
			return rule;
		}
		CcFormatCellFormat xf = (CcFormatCellFormat) o;

		String numberFormat = getNumberFormat(xf.getFormatIndex());
		if (numberFormat != null) {
			rule.addProperty("mso-number-format:", quote(numberFormat));
		}
		int h = alignCode(xf.getHorizontalAlignment(), CcFormatCellFormat.H_SHIFT);
		if (h != 0) {
			rule.addProperty("text-align:", toTextAlign(xf.getHorizontalAlignment()));
		}
		rule.addProperty("vertical-align:", toVerticalAlign(xf.getVerticalAlignment()));
		if (xf.getIndent() > 0) {
			rule.addProperty("padding-left:", (xf.getIndent() * 12) + "px");
			rule.addProperty("mso-char-indent-count:", String.valueOf(xf.getIndent()));
		}
		if (xf.isWrapText()) {
			rule.addProperty("white-space:", "normal");
		}
		if (xf.getRotation() != 0) {
			rule.addProperty("mso-rotate:", String.valueOf(xf.getRotation()));
		}

		addBorder(rule, "border-top:", xf.getTopBorder(), xf.getTopBorderColor());
		addBorder(rule, "border-right:", xf.getRightBorder(), xf.getRightBorderColor());
		addBorder(rule, "border-bottom:", xf.getBottomBorder(), xf.getBottomBorderColor());
		addBorder(rule, "border-left:", xf.getLeftBorder(), xf.getLeftBorderColor());

		if (xf.getFillPattern() != PATTERN_NONE) {
			int color = xf.getFillPattern() == PATTERN_SOLID ? xf.getPatternColor() : xf.getBackgroundColor();
			rule.addProperty("background:", toCssColor(color, "auto"));
			rule.addProperty("mso-pattern:", "auto none");
		}

		Object f = book.getFonts().get(xf.getFontIndex());
		if (f instanceof CellFormat) {
			addFont(rule, (CellFormat) f);
		}

		if (!xf.isLocked()) {
			rule.addProperty("mso-protection:", xf.isHidden() ? "unlocked hidden" : "unlocked visible");
		} else if (xf.isHidden()) {
			rule.addProperty("mso-protection:", "locked hidden");
		}
		return rule;
	}

	/** Adds the properties of a font to a rule. */
	void addFont(CssRule rule, CellFormat font) {
		rule.addProperty("color:", toCssColor(font.getColor(), "windowtext"));
		rule.addProperty("font-size:", formatSize(font.getSize()) + "pt");
		rule.addProperty("font-weight:", font.isBold() ? "700" : "400");
		rule.addProperty("font-style:", font.isItalic() ? "italic" : "normal");
		String decoration = font.getUnderline() != 0 ? "underline" : "none";
		if (font.isStrikeout()) {
			decoration = font.getUnderline() != 0 ? "underline line-through" : "line-through";
		}
		rule.addProperty("text-decoration:", decoration);
		if (font.getUnderline() != 0) {
			rule.addProperty("text-underline-style:", font.getUnderline() == 2 ? "double" : "single");
		}
		rule.addProperty("font-family:", toFontFamily(font));
	}

	/** The code of a number format, or null for the general format. */
	String getNumberFormat(int index) {
		if (index == 0) {
			return null;
		}
		FormatTable table = book.getFormatTable();
		if (table == null) {
			return null;
		}
		FormatType type = table.getFormatType(index);
		if (type == null) {
			return null;
		}
		String code = type.toPattern(true);
		return code == null || code.length() == 0 || "General".equalsIgnoreCase(code) ? null : code;
	}

	/** The font family of a font, quoted when the name has a space. */
	public String toFontFamily(CellFormat font) {
		String name = font == null ? null : font.getName();
		if (name == null || name.length() == 0) {
			return "sans-serif";
		}
		if (name.indexOf(' ') >= 0 || name.indexOf(',') >= 0) {
			name = "\"" + name.replace('"', '\'') + "\"";
		}
		return name + ", sans-serif";
	}

	/** The text-align value of a (packed or plain) horizontal alignment. */
	public String toTextAlign(int align) {
		int code = alignCode(align, CcFormatCellFormat.H_SHIFT);
		return code < H_ALIGN.length ? H_ALIGN[code] : "general";
	}

	/** The vertical-align value of a (packed or plain) vertical alignment. */
	public String toVerticalAlign(int align) {
		int code = alignCode(align, CcFormatCellFormat.V_SHIFT);
		return code < V_ALIGN.length ? V_ALIGN[code] : "bottom";
	}

	/** "#RRGGBB" of a palette colour; the automatic colours give fallback. */
	public String toCssColor(int colorIndex, String fallback) {
		int index = colorIndex & 0xff;
		if (index == COLOR_AUTOMATIC || index == COLOR_NONE || index == 0x40 || index == 0x41 || index == 0x7fff) {
			return fallback;
		}
		return XmlFormatUtil.toColorString(XmlFormatUtil.getColor(book, index));
	}

	/** The CSS border value of a border style code and colour, e.g. ".5pt solid windowtext". */
	public String formatBorder(int style, int colorIndex) {
		int weight = BorderLineRenderer.weightOf(style);
		if (weight == 0) {
			return "none";
		}
		int pattern = BorderLineRenderer.patternOf(style);
		String width;
		switch (weight) {
		case 2:
			width = "1.0pt";
			break;
		case 3:
			width = "1.5pt";
			break;
		default:
			width = pattern == BorderLineRenderer.HAIR ? ".5pt" : ".5pt";
		}
		String line;
		switch (pattern) {
		case BorderLineRenderer.DOUBLE:
			line = "double";
			width = "2.0pt";
			break;
		case BorderLineRenderer.DOTTED:
		case BorderLineRenderer.HAIR:
			line = "dotted";
			break;
		case BorderLineRenderer.DASHED:
		case BorderLineRenderer.MEDIUM_DASHED:
			line = "dashed";
			break;
		case BorderLineRenderer.DASH_DOT:
			line = "dot-dash";
			break;
		case BorderLineRenderer.DASH_DOT_DOT:
			line = "dot-dot-dash";
			break;
		case BorderLineRenderer.SLANTED_DASH_DOT:
			line = "dot-dash-slanted";
			break;
		default:
			line = "solid";
		}
		return width + " " + line + " " + toCssColor(colorIndex, "windowtext");
	}

	private void addBorder(CssRule rule, String name, int style, int color) {
		if (BorderLineRenderer.weightOf(style) != 0) {
			rule.addProperty(name, formatBorder(style, color));
		}
	}

	private static int alignCode(int align, int shift) {
		if (align >= (1 << shift)) {
			return (align >> shift) & 7;
		}
		return align & 7;
	}

	static String formatSize(float size) {
		if (size == (int) size) {
			return String.valueOf((int) size) + ".0";
		}
		return String.valueOf(size);
	}

	private static String quote(String code) {
		StringBuffer sb = new StringBuffer("\"");
		for (int i = 0; i < code.length(); i++) {
			char c = code.charAt(i);
			if (c == '"') {
				sb.append("\\0022");
			} else if (c == '\\') {
				sb.append("\\\\");
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
