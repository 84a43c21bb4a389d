/*
 * Unchecked exception for HTML output failures; each constructor passes its message and cause
 * straight to RuntimeException.
 */
package com.tf.calc.io.html.write;

/**
 * HTML 출력 중에 발생하는 예외.
 */
public class HtmlWriteException extends RuntimeException {

	public HtmlWriteException() {
		super();
	}

	public HtmlWriteException(final String msg) {
		super(msg);
	}

	public HtmlWriteException(final Throwable cause) {
		super(cause);
	}

	public HtmlWriteException(final String msg, final Throwable cause) {
		super(msg, cause);
	}
}
