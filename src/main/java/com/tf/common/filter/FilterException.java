package com.tf.common.filter;

import java.io.IOException;

/**
 * A failure of an import or export filter, with a code that says what went wrong.
 */
public class FilterException extends IOException {

	private static final long serialVersionUID = 1L;

	/** The filter cannot handle the file. */
	public static final int UNSUPPORTED = 1;
	/** The file is damaged or not in the expected format. */
	public static final int CORRUPT = 2;
	/** An internal problem in the filter. */
	public static final int INTERNAL = 3;
	/** The file is protected by a password. */
	public static final int PROTECTED = 4;
	/** Reading or writing the file failed. */
	public static final int IO_ERROR = 7;

	private final int code;

	public FilterException(int code) {
		super(describe(code));
		this.code = code;
	}

	public FilterException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	private static String describe(int code) {
		switch (code) {
		case UNSUPPORTED:
			return "The file format is not supported.";
		case CORRUPT:
			return "The file is damaged.";
		case INTERNAL:
			return "Internal error in the filter.";
		case PROTECTED:
			return "The file is protected.";
		case IO_ERROR:
			return "The file cannot be read or written.";
		default:
			return "Filter error " + code + ".";
		}
	}
}
