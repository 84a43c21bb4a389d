package com.tf.calc.exception;

/**
 * A merged range does not fit the range of an insert or delete of cells.
 */
public class MergedRangeException extends CalcOperationException {

	private static final long serialVersionUID = 1L;

	public MergedRangeException() {
		super("INVALID_MERGED_CELL");
	}
}
