package com.tf.calc.doc;

/**
 * Holds which kinds of cells a search includes: formulas, numbers, text, logicals and errors.
 */
public class EditOptions {
    boolean formulas;
    boolean numbers;
    boolean text;
    boolean logicals;
    boolean errors;
    
    public EditOptions(boolean f, boolean v, boolean fm, boolean s, boolean n)
    {
        formulas = f;
        numbers = v;
        text = fm;
        logicals = s;
        errors = n;
    }
}
