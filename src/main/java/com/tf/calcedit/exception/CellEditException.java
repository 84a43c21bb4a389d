package com.tf.calcedit.exception;

/**
 * The contents of a cell could not be changed (for example, part of an array formula).
 */
public class CellEditException extends EditException {

	private static final long serialVersionUID = 1L;

	public CellEditException() {
		super();
	}

	public CellEditException(String message) {
		super(message);
	}
}
