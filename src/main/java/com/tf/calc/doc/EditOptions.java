package com.tf.calc.doc;

/**
 * Holds which kinds of content an edit includes: formulas, values, formats, styles and names.
 */
public class EditOptions {
    boolean includeFormulas;
    boolean includeValues;
    boolean includeFormats;
    boolean includeStyles;
    boolean includeNames;
    
    public EditOptions(boolean f, boolean v, boolean fm, boolean s, boolean n)
    {
        includeFormulas = f;
        includeValues = v;
        includeFormats = fm;
        includeStyles = s;
        includeNames = n;
    }
}
