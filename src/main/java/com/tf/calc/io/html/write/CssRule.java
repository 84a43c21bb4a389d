/*
 * Models one CSS rule. Its selector comes from an explicit name, or from the "tf" prefix plus the
 * numeric id. Its body is property name/value pairs kept in insertion order. toString writes the
 * selector and then the properties as one block. toString returns an empty string until
 * addProperty has been called at least once.
 */
package com.tf.calc.io.html.write;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * represent an automatic CSS rule, including style name and properties.
 */
class CssRule {

    private static final String PREFIX = "tf";
    private short styleId;
    private String name;
    private boolean inheritsParent;

    private List properties;
    private Map values;
    private String note;
    private String title;

    public CssRule(short id, String name, boolean inheritsParent) {
        styleId = id;
        this.name = name;
        this.inheritsParent = inheritsParent;
    }

    public CssRule(short id, boolean inheritsParent) {
        styleId = id;
        this.inheritsParent = inheritsParent;
    }

    /**
     * Without an explicit name, id 12 yields "tf12". getSelector applies the same fallback, giving
     * ".tf12".
     */
    public String getName() {
        if (name != null) {
            return name;
        }
        return PREFIX + styleId;
    }

    public String getSelector() {
        if (name != null) {
            StringBuffer buff = new StringBuffer(25);
            buff.append('.');
            buff.append(name);
            return buff.toString();

        }
        return "." + PREFIX + styleId;
    }

    /**
     * Add a property,maintaining proper sequence.
     */
    public void addProperty(String name, String value) {
        // Both collections are created together on the first call, so checking values alone is
        // enough to guard properties as well.
        if (values == null) {
            properties = new LinkedList();
            values = new Hashtable();
        }
        // Name and value are joined with nothing between them, so the name must carry its own
        // colon: ("color:", "red") renders as "color:red". Adding the same name twice lists it
        // twice, and both entries render with the later value. A null name or value makes the
        // Hashtable throw NullPointerException.
        properties.add(name);
        values.put(name, value);
    }

    /**
     * To CSS string.
     */
    public String toString() {
        if (values != null) {

            // selector

            StringBuffer buff = new StringBuffer(getSelector());

            // When inheritsParent is false, an explicit mso-style-parent:style0 declaration is
            // emitted first. When it is true, none is emitted.
            if (this.inheritsParent) {
                buff.append("\n\t{");
            } else {
                buff.append("\n\t{mso-style-parent:style0;\n\t");
            }

            int size = properties.size();
            String temp;

            /* concret properties */

            for (int i = 0; i < size; i++) {
                temp = (String) properties.get(i);
                // Every property except the last is followed by a separator. The last one closes
                // the block. For example, id 3 with inheritsParent true and properties a:1, b:2
                // renders ".tf3\n\t{a:1;\n\tb:2;}\n".
                if (i < size - 1) {
                    buff.append(temp);
                    buff.append(values.get(temp));
                    buff.append(';');
                    buff.append("\n\t");
                } else {
                    buff.append(temp);
                    buff.append(values.get(temp));
                    buff.append(";}\n");
                }
            }
            return buff.toString();
        }
        return "";
    }

    public String getNote() {
        return note;
    }

    public String getTitle() {
        return title;
    }
    
}
