/*
 * Builds the document's named styles from CSS events: each rule's selector text creates fresh
 * styles, FontStyleReader objects for ".font" names and CellStyle objects for all others, and
 * every following property and value goes to all styles of that rule. After parsing,
 * linkParentStyles replaces each cell style that names an mso-style-parent with its parent merged
 * with it, and getStyle looks styles up by selector name.
 */
package com.tf.calc.io.html.read;

import com.tf.xcom.ccformat.format.FormatContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * A store of HTML styles, mapping from style names to styles.
 */
public class StyleSheet extends CssStyleParser {

    private Map cellStyles = new HashMap();

    private Map fontStyles = new HashMap();

    private boolean hasParent;

    private CssStyleParser current;

    /**
     * All styles created for the current selector group; each receives the parsed properties.
     */
    private List group = new ArrayList();

    public StyleSheet(FormatContext format){
        super(format);
    }

    CellStyle newCellStyle() {
        return new CellStyle(format);
    }

    FontStyleReader newFontStyle() {
        return new FontStyleReader(format);
    }

    /**
     * read selector names
     */
    void handleText(String text) {
        // Each rule starts a new group; a name seen before gets a new empty style that replaces
        // the earlier one, so two rules for the same name are not combined.
        String names = text.trim();
        group.clear();
        // For "td, th" both names get their own style, and both receive each property of the rule.
        if (names.indexOf(',') > -1) {
            // example: table, td, th {text-align: cente}
            StringTokenizer tokens = new StringTokenizer(names, ",");
            while (tokens.hasMoreTokens()) {
                names = tokens.nextToken().trim();
                if(isFontSelector(names)) {
                    current = new FontStyleReader(format);
                    fontStyles.put(names, current);
                } else {
                    current = new CellStyle(format);
                    cellStyles.put(names, current);
                }
                group.add(current);
            }
        } else {
            if(isFontSelector(names)) {
                current = new FontStyleReader(format);
                fontStyles.put(names, current);
            } else {
                current = new CellStyle(format);
                cellStyles.put(names, current);
            }
            group.add(current);
        }
    }

    private boolean isFontSelector(String name) {
        if (name.startsWith(".font")) {
            return true;
        } else {
            return false;
        }
    }

    void setPropertyName(String name) {
        for (Iterator it = group.iterator(); it.hasNext();) {
            ((CssStyleParser) it.next()).setPropertyName(name);
        }
    }

    void applyValue(String value) {
        for (Iterator it = group.iterator(); it.hasNext();) {
            ((CssStyleParser) it.next()).applyValue(value);
        }
    }

    public void linkParentStyles() {
        // look through each style to see if there is a parent attribute
        Set keys = cellStyles.keySet();
        Iterator keyIter = keys.iterator();
        // Reset on every call, so hasParentLinks reflects only the last pass.
        hasParent = false;
        while (keyIter.hasNext()) {
            String key = (String) keyIter.next();
            CellStyle style = (CellStyle) cellStyles.get(key);
            // Parent names get a leading dot: a value of style0 uses the style stored under
            // ".style0", and a missing parent leaves the child as it is.
            String parent = style.getProperty("mso-style-parent:");
            if (parent != null) {
                // Removing the key first keeps it out of the merged style's property map.
                hasParent = true;
                // remove the property since it isn't a real attribute
                style.removeProperty("mso-style-parent:");

                // apply the values from the parent to the current style
                CellStyle parentStyle = (CellStyle) cellStyles.get("." + parent);
                if (parentStyle != null) {
                    CellStyle newStyle = (CellStyle) parentStyle.merge(style);
                    // Replacing the value of an existing key is not a structural change to the
                    // HashMap, so the key iteration goes on without
                    // ConcurrentModificationException.
                    cellStyles.put(key, newStyle);
                }
            }
        }
    }

    public Style getStyle(String name) {
        if (isFontSelector(name)) {
            return (Style) fontStyles.get(name);
        } else {
            return (Style) cellStyles.get(name);
        }        
    }

    public boolean hasParentLinks(){
        return hasParent;
    }
}
