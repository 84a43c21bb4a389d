package com.tf.calc.exception;

/**
 * An insert or delete of cells would push cells off the sheet, cut a merged or array range, or
 * failed while the cells were moved.
 */
public class RangeEditException extends CalcOperationException {

	private static final long serialVersionUID = 1L;

	public RangeEditException() {
		super("INVALID_RANGE");
	}

	public RangeEditException(String key) {
		super(key);
	}
}
