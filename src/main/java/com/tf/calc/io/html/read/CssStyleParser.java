/*
 * Abstract base for readers that take CSS property and value pairs: a subclass is handed a
 * property name through setPropertyName, then its value through applyValue, and may reject text in
 * handleText. It supplies shared conversions. parseColorIndex turns a hex or named CSS colour into
 * an index in the ColorPalette held in format. For a hex value with no exact match, it falls back
 * to the nearest palette colour. parseLength turns pt, px, mm and cm lengths into points through
 * UnitConverter, and isFontProperty tells which property names concern fonts.
 */
package com.tf.calc.io.html.read;

import com.tf.calc.io.html.HtmlStyleConstants;
import com.tf.xcom.ccformat.format.ColorPalette;
import com.tf.xcom.util.UnitConverter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class CssStyleParser implements HtmlStyleConstants {
    
    /**
     * Palette used to look up colour indexes; FontStyleReader.clone passes this same reference to
     * each clone.
     */
    protected ColorPalette format;

    public CssStyleParser(ColorPalette format) {
        this.format = format;
    }

    /**
     * Receives character data; FontStyleReader rejects it with an IllegalStateException.
     */
    abstract void handleText(String text);

    /**
     * Records which property the next applyValue call belongs to; names carry their trailing
     * colon, as in "color:".
     */
    abstract void setPropertyName(String name);

    /**
     * Interprets value for the property last given to setPropertyName, so the two calls must come
     * in that order.
     */
    abstract void applyValue(String value);
    
    /**
     * Names are matched exactly, colon included and case-sensitive, so "Color:" or a bare "color"
     * returns false.
     */
    boolean isFontProperty(String value) {
        return value.equals("color:") || value.equals("font-size:") || value.equals("font-style:") || 
            value.equals("font-weight:") || value.equals("text-decoration:") || value.equals("text-underline-style:") || 
            value.equals("font-family:");
    }
    
    /**
     * Hex colours look for an exact palette match first; if getColorIndex reports -1, the nearest
     * palette entry is chosen and looked up instead. Named colours map to fixed palette indexes
     * with case ignored.
     */
    protected byte parseColorIndex(String color, byte defaultColor) {
        byte clrindex;
        if (color.startsWith("#")) {
            // The hex form needs six digits after the #, e.g. "#FF8000" gives red 255, green 128,
            // blue 0; a shorter form such as "#FFF" makes parseHexColor throw.
            Color c = parseHexColor(color);
            clrindex = format.getColorIndex(c.getRGB());
            if (clrindex == -1) {
                // findNearestColorIndex returns a packed RGB value rather than an index, so it is
                // looked up once more.
                int mappedColor = findNearestColorIndex(c.getRed(), c.getGreen(), c.getBlue());
                clrindex = format.getColorIndex(mappedColor);
            }
        } else if (color.equalsIgnoreCase("black")) {
            clrindex = 0;
        } else if (color.equalsIgnoreCase("white")) {
            clrindex = 39;
        } else if (color.equalsIgnoreCase("red")) {
            clrindex = 16;
        } else if (color.equalsIgnoreCase("blue")) {
            clrindex = 13;
        } else if (color.equalsIgnoreCase("olive")) {
            clrindex = 10;
        } else if (color.equalsIgnoreCase("purple")) {
            clrindex = 22;
        } else if (color.equalsIgnoreCase("yellow")) {
            clrindex = 26;
        } else if (color.equalsIgnoreCase("lime")) {
            clrindex = 27;
        } else if (color.equalsIgnoreCase("aqua")) {
            clrindex = 28;
        } else if (color.equalsIgnoreCase("fuchsia")) {
            clrindex = 24;
        } else if (color.equalsIgnoreCase("silver")) {
            clrindex = 31;
        } else if (color.equalsIgnoreCase("gray")) {
            clrindex = 15;
        } else if (color.equalsIgnoreCase("green")) {
            clrindex = 11;
        } else if (color.equalsIgnoreCase("maroon")) {
            clrindex = 8;
        } else if (color.equalsIgnoreCase("teal")) {
            clrindex = 12;
        } else if (color.equalsIgnoreCase("navy")) {
            clrindex = 5;
        } else {
            // Any name not listed, such as "orange", falls back to the caller's default.
            clrindex = defaultColor;
        }
        return clrindex;
    }
      
    // Picks the palette colour nearest to the given RGB, narrowing by red, then green, then blue.
    private int findNearestColorIndex(int r, int g, int b) {        
        List list = new ArrayList();
        int[] colors = format.getColors();
        Arrays.sort(colors);
        int[] reds = new int[colors.length];
        for (int c = 0; c < reds.length; c++) {
            reds[c] = (colors[c] & 0xff0000) >> 16;
        }
        boolean found = false;
        int rsindex = -1;
        // Finds the first red at or above r and keeps whichever of it and the one before is
        // closer; a tie goes to the lower one. With reds 0, 128, 255 and r = 100, 128 is the first
        // at or above, and 28 < 100 picks 128. If no red reaches r, the last red is used.
        for (int i = 0; i < reds.length; i++) {
            if (r <= reds[i]) {
                found = true;
                if (i == 0) {
                    rsindex = i;
                } else {
                    if (r - reds[i - 1] <= reds[i] - r) {
                        rsindex = i - 1;
                    } else {
                        rsindex = i;
                    }
                }
                break;
            }
        }        
        int mappedRed;
        if (found == false) {
            mappedRed = reds[reds.length - 1];
        } else
            mappedRed = reds[rsindex];
        // Collects every palette colour with the chosen red, in sorted order, as the candidates
        // for the green step.
        for (int c = 0; c < colors.length; c++) {
            int trgb = (colors[c] & 0xff0000) >> 16;
            if (trgb == mappedRed) {
                list.add(new Integer(colors[c]));
            }
        }        
        int[] greens = new int[list.size()];
        for (int c = 0; c < greens.length; c++) {
            int trgb = ((Integer) list.get(c)).intValue();
            greens[c] = (trgb & 0xff00) >> 8;
        }
        found = false;
        int gsindex = -1;
        // Same nearest search as for red, now over the greens of the candidates only.
        for (int i = 0; i < greens.length; i++) {
            if (g <= greens[i]) {
                found = true;
                if (i == 0) {
                    gsindex = i;
                } else {
                    if (g - greens[i - 1] <= greens[i] - g) {
                        gsindex = i - 1;
                    } else {
                        gsindex = i;
                    }
                }
                break;
            }
        }        
        int mappedGreen;
        if (found == false) {
            mappedGreen = ((Integer) list.get(list.size() - 1)).intValue();
        } else
            mappedGreen = ((Integer) list.get(gsindex)).intValue();
        // Shifting by 8 keeps red and green together, e.g. 0x80C0FF becomes 0x80C0, so the next
        // filter matches both channels.
        mappedGreen = (mappedGreen & 0xffff00) >> 8;
        list.clear();
        for (int c = 0; c < colors.length; c++) {
            int trgb = (colors[c] & 0xffff00) >> 8;
            if (trgb == mappedGreen) {
                list.add(new Integer(colors[c]));
            }
        }        
        int[] blues = new int[list.size()];
        for (int c = 0; c < blues.length; c++) {
            int trgb = ((Integer) list.get(c)).intValue();
            blues[c] = trgb & 0xff;
        }        
        found = false;
        int bsindex = -1;
        for (int i = 0; i < blues.length; i++) {
            if (b <= blues[i]) {
                found = true;
                if (i == 0) {
                    bsindex = i;
                } else {
                    if (b - blues[i - 1] <= blues[i] - b) {
                        bsindex = i - 1;
                    } else {
                        bsindex = i;
                    }
                }
                break;
            }
        }
        // No blue at or above b means the last candidate in the subset is returned.
        if (bsindex == -1) {
            return (((Integer) list.get(list.size() - 1)).intValue());
        } else
            return ((((Integer) list.get(bsindex)).intValue()));        
    }
    
    /**
     * Skips the leading # and reads three two-digit hex pairs; a non-hex digit throws
     * NumberFormatException.
     */
    private Color parseHexColor(String s) {        
        String colstr = s.substring(1);
        int r = Integer.parseInt(colstr.substring(0, 2), 16);
        int g = Integer.parseInt(colstr.substring(2, 4), 16);
        int b = Integer.parseInt(colstr.substring(4, 6), 16);
        return (new Color(r, g, b));
    }
    
    /**
     * Units are tested in the order pt, px, mm, cm by substring search, and the unit text is
     * removed before parsing. For example "12px" becomes UnitConverter.pixelToPoint(12, false),
     * and "1.5cm" becomes 15 mm passed to mmToPoint.
     */
    protected double parseLength(String length) {        
        double len = 0;
        if (length.indexOf("pt") > -1) {
            length = length.replaceAll("pt", "");
            len = Double.parseDouble(length);
        } else if (length.indexOf("px") > -1) {
            length = length.replaceAll("px", "");
            double px = Double.parseDouble(length);
            len = UnitConverter.pixelToPoint(px, false);
        } else if (length.indexOf("mm") > -1) {
            length = length.replaceAll("mm", "");
            double mm = Double.parseDouble(length);
            len = UnitConverter.mmToPoint(mm);
        } else if (length.indexOf("cm") > -1) {
            length = length.replaceAll("cm", "");
            double cm = Double.parseDouble(length) * 10;
            len = UnitConverter.mmToPoint(cm);
        } else {
            // Without a known unit the string is parsed as a bare number. On failure the stack
            // trace is printed and the leading run of digits and dots is parsed, so "12em" yields
            // 12. A value with no leading digit still throws.
            try {
                len = Double.parseDouble(length);
            } catch (Exception e) {
                e.printStackTrace();
                char[] chars = length.toCharArray();
                int last = 0;
                for (last = 0; last < chars.length; last++) {
                    if ((chars[last] >= '0' && chars[last] <= '9') || chars[last]=='.' ){
                    } else
                        break;
                }
                len = Double.parseDouble(length.substring(0, last));
            }

        }
        return len;
    }
}
