package com.tf.calc.io.html.read;

/**
 * Thrown from a handler to signal that the charset was found, which stops the tokenizer.
 */
public class CharsetFoundException extends RuntimeException {

    /**
     * no-op exception to break the parsing process
     */
    public CharsetFoundException() {}
}
