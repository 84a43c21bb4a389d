/*
 * Thrown by a handler to end a parse early; carries no data.
 */
package com.tf.calc.io.html.read;

public class StopParsingException extends RuntimeException {

    public StopParsingException() {}
}
