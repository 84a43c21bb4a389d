package com.tf.calc.exception;

/**
 * A fill or shift of cells would cut through a merged cell. It is the editor's merged cell
 * exception, so handlers that test for that one report it the same way.
 */
public class MergedCellException extends com.tf.calcedit.exception.MergedCellException {

	private static final long serialVersionUID = 1L;

	public MergedCellException() {
		super("INVALID_MERGED_CELL");
	}
}
