/*
 * Collects font-related CSS properties into one font description and turns it into an entry of a
 * book's font table. applyValue fills the fields for the property last named by setPropertyName.
 * merge lays another reader's explicitly set fields over a clone of this one. writeTo starts from
 * the book's first font format, overrides what differs and adds the result to the table. Colour
 * index 56, a null name, a zero size and underline style 0 are the unset values that merge skips.
 */
package com.tf.calc.io.html.read;

import com.tf.ccdoc.CalcBook;
import com.tf.xcom.ccformat.format.CellFormat;
import com.tf.xcom.ccformat.format.CellFormatTable;
import com.tf.xcom.ccformat.format.ColorPalette;
import com.tf.xcom.ccformat.format.FontAttributes;

public class FontStyleReader extends CssStyleParser implements Style, FontAttributes {

    private String fontName;

    private float fontSize;

    private byte color;

    private boolean underline;

    /**
     * 0 means unset; writeTo then uses style 1 when underline is on.
     */
    private byte underlineStyle;

    /**
     * Bit set used by the setters below: 1 superscript, 2 subscript, 4 bold, 8 italic, 0x10
     * strikeout.
     */
    private byte styleFlags;

    /**
     * Property name with its trailing colon, set by setPropertyName and read by applyValue.
     */
    String propertyName;

    /**
     * Starts the colour at 56, the value merge treats as unset; the other fields start at Java
     * defaults, which merge also treats as unset.
     */
    FontStyleReader(ColorPalette format) {
        super(format);
        color = 56;
    }

    /**
     * Used only by clone; the palette reference is passed along as is.
     */
    private FontStyleReader(ColorPalette format, String fontName, float fontSize, byte color,
            byte underlineStyle, byte styleFlags, boolean underline) {
        super(format);
        this.fontName = fontName;
        this.fontSize = fontSize;
        this.color = color;
        this.underlineStyle = underlineStyle;
        this.styleFlags = styleFlags;
        this.underline = underline;
    }

    /**
     * Returns a new object and leaves this one unchanged. Only fields of st that differ from their
     * defaults override: a null name, zero size, colour index 56 and underline style 0 all count as
     * unset. Style flags are OR'd, so merging can add bold or italic but never clear them. st must
     * be a FontStyleReader, or the cast throws.
     */
    public Style merge(Style st) {
        // Working on a clone keeps this reader's fields as they were, so one base style can be
        // merged with many others in turn.
        Style cloned = (Style)clone();
        FontStyleReader other = (FontStyleReader) st;
        if (other.getFontName() != null)
            ((FontStyleReader)cloned).setFontName(other.getFontName());
        if (other.getFontSize() != 0f)
            ((FontStyleReader)cloned).setFontSize(other.getFontSize());
        if (other.getColor() != 56)
            ((FontStyleReader)cloned).setColor(other.getColor());
        if (other.isUnderline() != false)
            ((FontStyleReader)cloned).setUnderline(other.isUnderline());
        if (other.getUnderlineStyle() != (byte) 0)
            ((FontStyleReader)cloned).setUnderlineStyle(other.getUnderlineStyle());
        if (other.getStyleFlags() != (byte) 0)
            ((FontStyleReader)cloned).addStyleFlags(other.getStyleFlags());
        return cloned;
    }

    private void setFontName(String fontName) {
        this.fontName = fontName;
    }

    private void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    private void setColor(byte color) {
        this.color = color;
    }

    private void setUnderline(boolean underline) {
        this.underline = underline;
    }

    private void setUnderlineStyle(byte underlineStyle) {
        this.underlineStyle = underlineStyle;
    }

    private void addStyleFlags(byte flags) {
        styleFlags |= flags;
    }

    private byte getColor() {
        return color;
    }

    private byte getStyleFlags() {
        return styleFlags;
    }

    private boolean isUnderline() {
        return underline;
    }

    private String getFontName() {
        return fontName;
    }

    private float getFontSize() {
        return fontSize;
    }

    private byte getUnderlineStyle() {
        return underlineStyle;
    }

    public Object clone() {
        return new FontStyleReader(format, fontName, fontSize, color, underlineStyle, styleFlags,
                underline);
    }

    /**
     * Font style readers take property values only; any text is rejected.
     */
    void handleText(String text) {
        throw new IllegalStateException("Not support !");
    }

    void setPropertyName(String name) {
        propertyName = name;
    }

    /**
     * Unmatched property names are ignored. Values must match exactly: only "italic" sets flag 8,
     * only "700" sets flag 4 (so "bold" does not), and only "underline" turns underline on, which
     * is never turned off here.
     */
    void applyValue(String value) {
        if (propertyName.equals("color:")) {
            color = parseColorIndex(value, (byte) 56);
        } else if (propertyName.equals("font-size:")) {
            fontSize = parseFontSize(value);
        } else if (propertyName.equals("font-style:")) {
            if (value.equals("italic")) {
                styleFlags |= 8;
            }
        } else if (propertyName.equals("font-weight:")) {
            if (value.equals("700")) {
                styleFlags |= 4;
            }
        } else if (propertyName.equals("text-decoration:")) {
            if (value.equals("underline"))
                underline = true;
        } else if (propertyName.equals("text-underline-style:")) {
            underlineStyle = parseUnderlineStyle(value);
        } else if (propertyName.equals("font-family:")) {
            fontName = value;
        }
    }

    /**
     * Each flag setter sets or clears only its own bit and leaves the others as they are.
     */
    public void setItalic(boolean italic) {
        if (italic) {
            styleFlags |= 8;
        } else {
            styleFlags &= ~8;
        }
    }

    public void setBold(boolean bold) {
        if (bold) {
            styleFlags |= 4;
        } else {
            styleFlags &= ~4;
        }
    }

    public void setStrikeout(boolean strikeout) {
        if (strikeout) {
            styleFlags |= 0x10;
        } else {
            styleFlags &= ~0x10;
        }
    }

    public void setSuperscript(boolean superscript) {
        if (superscript) {
            styleFlags |= 1;
        } else {
            styleFlags &= ~1;
        }
    }

    public void setSubscript(boolean subscript) {
        if (subscript) {
            styleFlags |= 2;
        } else {
            styleFlags &= ~2;
        }
    }

    private float parseFontSize(String size) {
        return (float) parseLength(size);
    }

    /**
     * Any value other than the three listed, including "single", gives 1.
     */
    private byte parseUnderlineStyle(String value) {
        byte style = 1;
        if (value.equals("double")) {
            style = 2;
        } else if (value.equals("single-accounting")) {
            style = 33;
        } else if (value.equals("double-accounting")) {
            style = 34;
        }
        return style;
    }

    /**
     * Starts from a clone of font 0 of the book's font table so unset fields keep its values, and
     * returns the index addFormat gives, cast to short.
     */
    public short writeTo(CalcBook book) {
        CellFormatTable formats = book.getFontTable();
        CellFormat format = (CellFormat) formats.getFormat(0).clone();
        String name = firstFontName(fontName);
        if (name != null && !name.equals(format.getName()))
            format.setName(name);
        // A size of 0 or less leaves the base font's size.
        if (fontSize > 0 && fontSize != format.getSize())
            format.setSize(fontSize);
        if (color != format.getColor())
            format.setColor(color);
        // text-underline-style alone does nothing here: underline must also be true, and then an
        // unset style becomes 1.
        if (underline && (underlineStyle != 0 ? underlineStyle : (byte) 1) != format.getUnderline())
            format.setUnderline(underlineStyle != 0 ? underlineStyle : (byte) 1);
        if (styleFlags != format.getStyleFlags())
            format.setStyleFlags(styleFlags);
        return (short) formats.addFormat(format);
    }

    /**
     * Keeps only the first comma-separated family, trimmed: "Arial, sans-serif" gives "Arial". A
     * name without a comma, or null, is returned as given, untrimmed.
     */
    private String firstFontName(String names) {
        if (names != null) {
            if (names.indexOf(",") > -1) {
                int last = names.indexOf(",");
                return names.substring(0, last).trim();
            } else
                return names;
        } else
            return names;
    }
}
