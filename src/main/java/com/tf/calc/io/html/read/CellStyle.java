/*
 * Collects the CSS properties of one cell style and turns them into a cell format, a font and a
 * number format code. Each property arrives as a setPropertyName call followed by an applyValue
 * call. Names the font reader accepts go to the FontStyleReader; all others are stored raw in
 * properties and tried by the number-format, border, text, background and protection parsers,
 * which set fields on format2. merge and clone build new styles from copies of these parts, and
 * writeTo registers font, number format and cell format in a CalcBook and returns the cell format
 * index.
 */
package com.tf.calc.io.html.read;

import com.tf.ccdoc.CalcBook;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccformat.format.ColorPalette;
import com.tf.xcom.ccformat.format.FormatTable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CellStyle extends CssStyleParser implements Style {

    /**
     * Used only in writeTo: a format still equal to it, with an unchanged font index and no number
     * format, yields index 0 instead of a registered format.
     */
    private static final CcFormatCellFormat DEFAULT_FORMAT = CcFormatCellFormat.createDefault();

    private CcFormatCellFormat format2;

    private FontStyleReader font;

    /**
     * Number format code after alias expansion and escape decoding, or null when no
     * mso-number-format was given; merge prefers the other style's non-null value.
     */
    private String numberFormat;

    // transient for mapping style
    transient String pendingName = null;

    /**
     * Raw value strings of non-font properties, keyed by the name with its trailing colon, such as
     * "border-top:". merge replays them and StyleSheet reads "mso-style-parent:" from here. Font
     * properties never land in this map.
     */
    private Map properties;

    public CellStyle(ColorPalette format) {
        super(format);
        format2 = CcFormatCellFormat.createDefault();
        font = new FontStyleReader(format);
        properties = new HashMap();
    }

    private CellStyle(ColorPalette format, CcFormatCellFormat xf, FontStyleReader font, String numberFormat, Map properties) {
        super(format);
        this.format2 = xf;
        this.font = font;
        this.numberFormat = numberFormat;
        this.properties = properties;
    }

    /**
     * Merge two styles into a new one. The other's properties has higher
     * precedence than this's. The result style is a new style.
     */
    public Style merge(Style style) {
        // The cast requires a CellStyle argument; any other Style implementation throws
        // ClassCastException.
        CellStyle other = (CellStyle) style;
        FontStyleReader otherFont = other.getFontStyle();
        // Font properties are never in the property map, so they are combined through the font
        // reader's own merge and not by the replay below.
        FontStyleReader theFont = (FontStyleReader) font.merge(otherFont);
        String otherNumberFormat = other.getNumberFormat();
        String theNumberFormat = null;
        // A number format on the other style wins; otherwise this style's code, possibly null, is
        // kept.
        if (otherNumberFormat != null) {
            theNumberFormat = otherNumberFormat;
        } else {
            theNumberFormat = numberFormat;
        }
        // The replay below works on this new style's cloned format and its own copied map.
        CellStyle newStyle = new CellStyle(format, (CcFormatCellFormat) format2.clone(), theFont, theNumberFormat,
                copyProperties());

        // apply others properties from the other. The others properties has
        // higher precedence than this's
        Map otherProps = other.getProperties();
        Set keys = otherProps.keySet();
        Iterator keyIter = keys.iterator();
        // Each stored property of the other style is parsed again on the new style, overwriting
        // the format fields it touches and the same key in the copied map. Example: this has
        // text-align left and the other has text-align center, so the new format gets 16777216 and
        // the map entry becomes center.
        while (keyIter.hasNext()) {
            String key = (String) keyIter.next();
            Object value = otherProps.get(key);
            newStyle.setPropertyName(key);
            newStyle.applyValue((String) value);
        }
        return newStyle;
    }

    /**
     * Clone this style.
     */
    public Object clone() {
        // The new style gets a cloned format, a cloned font reader and its own property map
        // holding the same value strings.
        CellStyle newStyle = new CellStyle(format, (CcFormatCellFormat) format2.clone(), (FontStyleReader) font.clone(),
                numberFormat, copyProperties());
        return newStyle;
    }

    /**
     * Copy properties for cloning.
     */
    private Map copyProperties() {
        // Returns null when this style has no map, so a copy of it has none either; getProperty
        // and removeProperty tolerate that.
        if (properties != null) {
            Map copied = new HashMap();
            Set oldKeys = properties.keySet();
            Iterator iter = oldKeys.iterator();

            // copy properties
            while (iter.hasNext()) {
                Object key = iter.next();
                copied.put(key, properties.get(key));
            }
            return copied;
        } else {
            return null;
        }
    }

    /**
     * A cell style only takes property and value events, so it can be handed to CssParser directly
     * only for text without '{', since a selector there ends up here and throws.
     */
    void handleText(String text) {
        throw new IllegalStateException("Not support !");
    }

    /**
     * Clearing pendingName makes the following applyValue go to the font reader as well; any other
     * name is held until its value arrives.
     */
    void setPropertyName(String name) {
        if (isFontProperty(name)) {
            font.setPropertyName(name);
            pendingName = null;
        } else {
            pendingName = name;
        }
    }

    /**
     * The raw value is stored before parsing, so even a value no parser recognizes is kept and
     * replayed by merge.
     */
    void applyValue(String value) {
        if (pendingName == null) {
            font.applyValue(value);
        } else {
            properties.put(pendingName, value);
            // The parsers are tried in this order and the chain stops at the first one that claims
            // the name; protection comes last and its result is not needed.
            if (!applyNumberFormat(pendingName, value) && !applyBorder(pendingName, value) && !applyTextProperty(pendingName, value)
                    && !applyBackground(pendingName, value)) {
                applyPageProtection(pendingName, value);
            }
        }
    }

    private boolean applyPageProtection(String name, String value) {
        boolean applied = false;
        // The value is split at its first space: only the exact word locked locks the cell and
        // only the exact word visible keeps it shown, so "unlocked hidden" gives unlocked and
        // hidden. A value without a space changes nothing, yet the name still counts as handled.
        if (name.equals("mso-protection:")) {
            // locked visible
            int pos = value.indexOf(' ');
            if (pos > -1) {
                String locked = value.substring(0, pos);
                if (locked.equals("locked")) {
                    format2.setLocked(true);
                } else {
                    format2.setLocked(false);
                }
                String visible = value.substring(pos + 1);
                if (visible.equals("visible")) {
                    format2.setHidden(false);
                } else {
                    format2.setHidden(true);
                }
            }
            applied = true;
        }
        return applied;
    }

    private boolean applyBackground(String name, String value) {
        boolean applied = false;
        if (name.equals("background:")) {
            format2.setBackgroundColor(parseColorIndex(value, (byte) 56));
            applied = true;
        } else if (name.equals("mso-pattern:")) {
            // color pattern
            int pos = value.indexOf(' ');
            // The first word goes to parseColorIndex as the pattern color and the rest names the
            // pattern; for "X gray-50" the pattern becomes 3. Without a space both are left
            // unchanged.
            if (pos > -1) {
                String colorIndex = value.substring(0, pos);
                format2.setPatternColor(parseColorIndex(colorIndex, (byte) 57));
                format2.setPattern(parsePattern(value.substring(pos + 1)));
            }
            applied = true;
        }
        return applied;
    }

    private byte parsePattern(String value) {
        // Matching is by prefix and an unknown name keeps the initial 1; none of these prefixes
        // starts another, so their order does not change the result.
        byte pattern = 1;
        if (value.startsWith("gray-75")) {
            pattern = 19;
        } else if (value.startsWith("gray-50")) {
            pattern = 3;
        } else if (value.startsWith("gray-25")) {
            pattern = 26;
        } else if (value.startsWith("gray-125")) {
            pattern = 18;
        } else if (value.startsWith("gray-0625")) {
            pattern = 10;
        } else if (value.startsWith("horz-stripe")) {
            pattern = 45;
        } else if (value.startsWith("vert-stripe")) {
            pattern = 37;
        } else if (value.startsWith("reverse-diag-stripe")) {
            pattern = 20;
        }

        else if (value.startsWith("diag-stripe")) {
            pattern = 28;
        } else if (value.startsWith("diag-cross")) {
            pattern = 25;
        } else if (value.startsWith("thick-diag-cross")) {
            pattern = 40;
        } else if (value.startsWith("thin-horz-stripe")) {
            pattern = 13;
        } else if (value.startsWith("thin-vert-stripe")) {
            pattern = 5;
        } else if (value.startsWith("thin-reverse-diag-stripe")) {
            pattern = 4;
        } else if (value.startsWith("thin-diag-stripe")) {
            pattern = 12;
        } else if (value.startsWith("thin-horz-cross")) {
            pattern = 9;
        } else if (value.startsWith("thin-diag-cross")) {
            pattern = 34;
        }

        return pattern;
    }

    private boolean applyTextProperty(String name, String value) {
        boolean applied = false;
        if (name.equals("text-align:")) {
            format2.setHorizontalAlign(parseHorizontalAlign(value));
            applied = true;
        } else if (name.equals("vertical-align:")) {
            format2.setVerticalAlign(parseVerticalAlign(value));
            applied = true;
        } else if (name.equals("white-space:")) {
            // Only the exact value normal turns wrapping on; nowrap or any other value turns it
            // off.
            if (value.equals("normal")) {
                format2.setWrapText(true);
            } else {
                format2.setWrapText(false);
            }
            applied = true;
        } else if (name.equals("text-text-control:")) {
            if (value.equals("shrinktofit")) {
                format2.setShrinkToFit(true);
            } else {
                format2.setShrinkToFit(false);
            }
            applied = true;
        }

        // padding is ignored and left unhandled
        else if (name.equals("padding-left:")) {

        }

        else if (name.equals("mso-char-indent-count:")) {
            // A value that is not a plain integer, such as 1.5, is ignored and leaves the indent
            // unchanged, yet the property still counts as handled.
            try {
                format2.setCharIndentCount(Integer.parseInt(value)); // indentation
            } catch (Exception ignore) {
            }
            applied = true;
        }

        else if (name.equals("mso-rotate:")) {
            // Claiming the name here keeps the rotation only as a raw entry in properties and
            // stops the later parsers from seeing it.
            applied = true;
        }

        return applied;
    }

    private int parseVerticalAlign(String value) {
        // Compared without case; top gives 0 and the other four names give 524288 times 1 to 4 in
        // the order listed, while any unknown value falls back to the same 524288 as middle.
        int align = 0;
        if (value.equalsIgnoreCase("top")) {
            align = 0;
        } else if (value.equalsIgnoreCase("middle")) {
            align = 524288;
        } else if (value.equalsIgnoreCase("bottom")) {
            align = 1048576;
        } else if (value.equalsIgnoreCase("justify")) {
            align = 1572864;
        } else if (value.equalsIgnoreCase("121")) {
            align = 2097152;
        } else {
            align = 524288;
        }
        return align;
    }

    private int parseHorizontalAlign(String value) {
        // Compared without case; the seven names give 8388608 times 1 to 7 in the order listed,
        // and an unknown value returns 0.
        int align = 0;
        if (value.equalsIgnoreCase("left")) {
            align = 8388608;
        } else if (value.equalsIgnoreCase("center")) {
            align = 16777216;
        } else if (value.equalsIgnoreCase("right")) {
            align = 25165824;
        } else if (value.equalsIgnoreCase("fill")) {
            align = 33554432;
        } else if (value.equalsIgnoreCase("justify")) {
            align = 41943040;
        } else if (value.equalsIgnoreCase("center-across")) {
            align = 50331648;
        } else if (value.equalsIgnoreCase("121")) {
            align = 58720256;
        }
        return align;
    }

    private boolean applyBorder(String name, String value) {
        boolean applied = false;
        // The style comes from the start of the value and the color from its last space-separated
        // word, so ".5pt solid windowtext" gives style 1 and a color parsed from "windowtext"; for
        // "border:" both go to all four sides. A style of 0, from an unrecognized value such as
        // none, leaves the borders unchanged but still counts as handled.
        if (name.equals("border:")) {
            byte style = parseBorderStyle(value);
            if (style != 0) {

                byte colorIndex = parseColorIndex(value.substring(value.lastIndexOf(' ') + 1).trim(), (byte) 56);
                format2.setTopBorderStyle(style);
                format2.setTopBorderColor(colorIndex);

                format2.setRightBorderStyle(style);
                format2.setRightBorderColor(colorIndex);

                format2.setBottomBorderStyle(style);
                format2.setBottomBorderColor(colorIndex);

                format2.setLeftBorderStyle(style);
                format2.setLeftBorderColor(colorIndex);
            }
            applied = true;
        } else if (name.equals("border-top:")) {
            byte style = parseBorderStyle(value);
            if (style != 0) {
                byte colorIndex = parseColorIndex(value.substring(value.lastIndexOf(' ') + 1).trim(), (byte) 56);
                format2.setTopBorderStyle(style);
                format2.setTopBorderColor(colorIndex);
            }
            applied = true;
        } else if (name.equals("border-right:")) {
            byte style = parseBorderStyle(value);
            if (style != 0) {
                byte colorIndex = parseColorIndex(value.substring(value.lastIndexOf(' ') + 1).trim(), (byte) 56);
                format2.setRightBorderStyle(style);
                format2.setRightBorderColor(colorIndex);
            }
            applied = true;
        } else if (name.equals("border-bottom:")) {
            byte style = parseBorderStyle(value);
            if (style != 0) {
                byte colorIndex = parseColorIndex(value.substring(value.lastIndexOf(' ') + 1).trim(), (byte) 56);
                format2.setBottomBorderStyle(style);
                format2.setBottomBorderColor(colorIndex);
            }
            applied = true;
        } else if (name.equals("border-left:")) {
            byte style = parseBorderStyle(value);
            if (style != 0) {
                byte colorIndex = parseColorIndex(value.substring(value.lastIndexOf(' ') + 1).trim(), (byte) 56);
                format2.setLeftBorderStyle(style);
                format2.setLeftBorderColor(colorIndex);
            }
            applied = true;
        } else if (name.equals("mso-diagonal-down:")) {
            // Both diagonals share one style and color, so the one parsed last wins them; the type
            // records which were seen, 1 for down only, 2 for up only and 3 for both.
            byte style = parseBorderStyle(value);
            if (style != 0) {
                byte colorIndex = parseColorIndex(value.substring(value.lastIndexOf(' ') + 1).trim(), (byte) 56);
                format2.setDiagonalBorderStyle(style);
                format2.setDiagonalBorderColor(colorIndex);
                // an existing up diagonal combines with the down diagonal
                if (format2.getDiagonalType() == 2
                        || format2.getDiagonalType() == 3) {
                    format2.setDiagonalType((byte) 3);
                } else {
                    format2.setDiagonalType((byte) 1);
                }
            }
            applied = true;
        } else if (name.equals("mso-diagonal-up:")) {
            byte style = parseBorderStyle(value);
            if (style != 0) {
                byte colorIndex = parseColorIndex(value.substring(value.lastIndexOf(' ') + 1).trim(), (byte) 56);
                format2.setDiagonalBorderStyle(style);
                format2.setDiagonalBorderColor(colorIndex);
                // an existing down diagonal combines with the up diagonal
                if (format2.getDiagonalType() == 1
                        || format2.getDiagonalType() == 3) {
                    format2.setDiagonalType((byte) 3);
                } else {
                    format2.setDiagonalType((byte) 2);
                }
            }
            applied = true;
        }
        return applied;
    }

    private boolean applyNumberFormat(String name, String value) {
        boolean applied = false;
        if (name.equals("mso-number-format:")) {
            numberFormat = decodeFormatString(value);
            applied = true;
        }
        return applied;
    }

    /**
     * Replaces the three named date aliases with explicit codes and returns any other value, null
     * included, as it is.
     */
    private String expandDateAlias(String value) {
        if (value != null && value.equals("Short Date")) {
            return "yyyy-mm-dd";
        } else if (value != null && value.equals("Long Date")) {
            return "[$-409]m/d/yy\\ h:mm\\ AM/PM;@";
        } else if (value != null && value.equals("General Date")) {
            return "yyyy-mm-dd h:mm";
        } else
            return value;
    }

    /**
     * Drops a leading "[ENG]" tag, then every trailing underscore: "0.00__" becomes "0.00" and
     * "___" becomes the empty string. The endsWith call needs a non-null format, which
     * decodeFormatString always passes.
     */
    private String trimTrailingUnderscores(String format) {
        if (format != null && format.startsWith("[ENG]")) {
            format = format.substring(5);
        }

        if (format.endsWith("_")) {
            int i = format.length() - 1;
            while (i >= 0 && format.charAt(i) == '_') {
                --i;
            }
            return format.substring(0, i + 1);
        } else {
            return format;
        }

    }

    /**
     * Expands aliases, then undoes backslash escapes: "\0022" becomes a double quote, and a
     * backslash before any other character keeps just that character. So "0\.00" gives "0.00",
     * "\0022kg\0022" gives kg in quotes, and the Long Date alias loses the backslashes before its
     * spaces. A backslash that ends the value is dropped.
     */
    private String decodeFormatString(String value) {

        value = expandDateAlias(value);

        StringBuffer formatBuf = new StringBuffer();
        char[] chars = value.toCharArray();

        // remove the special characters
        for (int i = 0; i < chars.length; ++i) {
            char c = chars[i];
            if (c == '\\') {
                // next should be a "
                if (i + 4 < chars.length && value.substring(i + 1, i + 5).equals("0022")) {
                    formatBuf.append('\"');
                    i = i + 4;
                } else if (i + 1 < chars.length) {
                    formatBuf.append(chars[i + 1]);
                    i++;
                }

            } else {
                formatBuf.append(c);
            }
        }

        return trimTrailingUnderscores(formatBuf.toString());
    }

    /**
     * Matched on the start of the value; 0 means unrecognized, which every caller in this class
     * treats as leaving the border as it is.
     */
    public byte parseBorderStyle(String value) {
        byte border;

        if (value.startsWith(".5pt solid")) {
            border = 1;
        } else if (value.startsWith("1.0pt solid")) {
            border = 2;
        } else if (value.startsWith("1.5pt solid")) {
            border = 3;
        } else if (value.startsWith("2.0pt double")) {
            border = 10;
        } else if (value.startsWith(".5pt dotted")) {
            border = 17;
        } else if (value.startsWith(".5pt hairline")) {
            border = 25;
        } else if (value.startsWith(".5pt dashed")) {
            border = 33;
        } else if (value.startsWith("1.0pt dashed")) {
            border = 42;
        } else if (value.startsWith(".5pt dot-dash")) {
            border = 49;
        } else if (value.startsWith("1.0pt dot-dash-slanted")) {
            // The slanted form must be tested before "1.0pt dot-dash", whose prefix it also
            // matches.
            border = 66;
        } else if (value.startsWith("1.0pt dot-dash")) {
            border = 50;
        } else if (value.startsWith(".5pt dot-dot-dash")) {
            border = 57;
        } else if (value.startsWith("1.0pt dot-dot-dash")) {
            border = 58;
        } else {
            border = 0;
        }
        return border;
    }

    /**
     * The name must be given as stored, trailing colon included, as in "mso-style-parent:"; the
     * result is null when absent or when there is no map.
     */
    public String getProperty(String name) {
        if (properties == null) {
            return null;
        }
        return (String) properties.get(name);
    }

    public void removeProperty(String name) {
        if (properties != null) {
            properties.remove(name);
        }
    }

    private Map getProperties() {
        return properties;
    }

    /**
     * @return the fontStyle
     */
    public FontStyleReader getFontStyle() {
        return font;
    }

    /**
     * @return the numberFormat
     */
    private String getNumberFormat() {
        return numberFormat;
    }

    public void setIndentCount(int indentation) {
        format2.setIndentation(indentation);
    }

    public void setLocked(boolean isLocked) {
        format2.setCellLocked(isLocked);
    }

    public void setWrapText(boolean wrap) {
        format2.setWrapText(wrap);
    }

    public void setBackgroundColor(String colorStr) {
        format2.setBackgroundColor(parseColorIndex(colorStr, (byte) 56));
    }

    public void setHorizontalAlign(String align) {
        format2.setHorizontalAlign(parseHorizontalAlign(align));
    }

    public void setVerticalAlign(String align) {
        format2.setVerticalAlign(parseVerticalAlign(align));
    }

    public void setAllBorders(int type) {
        byte style = 0;
        // Types 1 and 2 give styles 1 and 2, and every other type gives 3; these equal what
        // parseBorderStyle returns for .5pt, 1.0pt and 1.5pt solid. Every side also gets color
        // index 0.
        if (type == 1) {
            style = 1;
        } else if (type == 2) {
            style = 2;
        } else {
            style = 3;
        }

        format2.setTopBorderStyle(style);
        format2.setTopBorderColor((byte) 0);

        format2.setRightBorderStyle(style);
        format2.setRightBorderColor((byte) 0);

        format2.setBottomBorderStyle(style);
        format2.setBottomBorderColor((byte) 0);

        format2.setLeftBorderStyle(style);
        format2.setLeftBorderColor((byte) 0);
    }

    public short writeTo(CalcBook book) {
        // The font is written first because its index goes into the cell format and also decides
        // whether a format must be registered.
        short index = font.writeTo(book);
        // Registration is skipped only when the format still equals the default, its font index
        // matches the written one and no number format was given.
        if (!format2.equals(DEFAULT_FORMAT) || index != format2.getFontIndex() || numberFormat != null) {
            format2.setFontIndex(index);
            // encode the format string
            FormatTable formatTable = book.getFormatTable();
            if (numberFormat != null) {
                // A code already in the book's format table is reused; otherwise it is added, and
                // a code the table rejects leaves the format index unchanged.
                short formatIndex = formatTable.findFormat(numberFormat);
                if (formatIndex > -1) {
                    format2.setFormatIndex(formatIndex);
                } else {
                    try {
                        formatIndex = formatTable.addFormat(numberFormat);
                        format2.setFormatIndex(formatIndex);
                    } catch (IllegalArgumentException e) {
                        // a code the format parser rejects leaves the cell's number format as it is
                    }
                }
            }

            // xf style
            index = (short) book.getCellFormatTable().register(format2);
        } else {
            // 0 is returned when the format is still the default, the font index did not
            // change and no number format was given.
            index = 0;
        }

        return index;
    }

    /**
     * @return Returns the format.
     */
    public CcFormatCellFormat getFormat() {
        return format2;
    }

    /**
     * @param format
     *            The format to set.
     */
    public void setFormat(CcFormatCellFormat format) {
        // Later apply calls and writeTo work on the given object itself.
        this.format2 = format;
    }
}
