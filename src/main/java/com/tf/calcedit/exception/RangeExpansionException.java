package com.tf.calcedit.exception;

/**
 * Cells cannot be shifted, because the shift would push data off the sheet.
 */
public class RangeExpansionException extends EditRangeException {

	private static final long serialVersionUID = 1L;

	public RangeExpansionException() {
		super();
	}

	public RangeExpansionException(String message) {
		super(message);
	}
}
