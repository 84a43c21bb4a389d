package com.tf.calcedit.exception;

/**
 * The selection cannot be cut (several ranges, or a protected or shared range).
 */
public class CutNotAllowedException extends EditException {

	private static final long serialVersionUID = 1L;

	public CutNotAllowedException() {
		super();
	}

	public CutNotAllowedException(String message) {
		super(message);
	}
}
