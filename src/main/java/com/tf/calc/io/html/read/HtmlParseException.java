package com.tf.calc.io.html.read;

import com.tf.calc.ui.UiResources;

/**
 * Exception class for HTML import problems.
 */
public class HtmlParseException extends RuntimeException {

	/**
	 * ctor
	 */
	public HtmlParseException() {
		// The no-message constructors use a fixed message from UiResources.
		super(UiResources.getString(60));
	}

	/**
	 * ctor
	 * @param e - an inner exception
	 */
	public HtmlParseException(Throwable e) {
		super(UiResources.getString(60), e);
	}

	/**
	 * ctor
	 * @param message
	 */
	public HtmlParseException(String message) {
		super(message);
	}

	/**
	 * ctor
	 * @param msg
	 * @param cause
	 */
	public HtmlParseException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
