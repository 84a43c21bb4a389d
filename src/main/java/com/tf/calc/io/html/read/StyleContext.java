package com.tf.calc.io.html.read;

/**
 * The store which keeps all styles of the document.
 */
public interface StyleContext {

    /**
     * The shared sheet collecting the rules parsed from style tags.
     */
    public StyleSheet getRules();

    public CssParser getParser();

}
