package com.tf.calc.io.html.read;

/**
 * represents a tag name/value pair
 */
public class Attribute {

    /**
     * Name and value are kept exactly as given. A lookup is case-insensitive only because the
     * callers compare with equalsIgnoreCase.
     */
    private String name;
    private String value;

    /**
     * ctor
     * @param name attribute name
     * @param value attribute value
     */
    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * to string
     * @return Returns "name : value" as a string.
     */
    public String toString() {
        // For example, name "class" and value "normal" give "class : normal".
        return new StringBuffer().append(name).append(" : ").append(value).toString();
    }
}
