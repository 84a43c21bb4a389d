package com.tf.calcedit.exception;

/**
 * The edit would change only a part of a merged cell.
 */
public class MergedCellException extends EditRangeException {

	private static final long serialVersionUID = 1L;

	public MergedCellException() {
		super();
	}

	public MergedCellException(String message) {
		super(message);
	}
}
