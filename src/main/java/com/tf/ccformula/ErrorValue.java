package com.tf.ccformula;

/**
 * An error result of a formula (#NULL!, #DIV/0!, #VALUE!, #REF!, #NAME?, #NUM!, #N/A).
 * <p>
 * Two numberings meet here. Cells, error tokens and files use the error codes 0x00, 0x07, 0x0F,
 * 0x17, 0x1D, 0x24 and 0x2A; the function layer counts the same errors 0 to 6 in that order. The
 * two sets overlap only in 0, which means #NULL! in both, so the constructor accepts either form
 * and keeps the error code; getCode always returns the error code (e.g. 0x2A for #N/A).
 */
public final class ErrorValue {

	public static final byte NULL = 0x00;
	public static final byte DIV0 = 0x07;
	public static final byte VALUE = 0x0F;
	public static final byte REF = 0x17;
	public static final byte NAME = 0x1D;
	public static final byte NUM = 0x24;
	public static final byte NA = 0x2A;

	private static final byte[] CODES = { NULL, DIV0, VALUE, REF, NAME, NUM, NA };
	private static final String[] TEXTS = { "#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A" };
	private static final ErrorValue[] VALUES = new ErrorValue[CODES.length];

	static {
		for (int i = 0; i < CODES.length; i++) {
			VALUES[i] = new ErrorValue(CODES[i]);
		}
	}

	private final byte code;

	/** code is an error code or an error index 0..6; unknown values become #N/A. */
	public ErrorValue(byte code) {
		this.code = normalize(code);
	}

	public ErrorValue(int code) {
		this((byte) code);
	}

	/** The error code (0x00, 0x07, ... 0x2A). */
	public byte getCode() {
		return code;
	}

	public byte getErrorCode() {
		return code;
	}

	/** The error index 0..6. */
	public int getIndex() {
		return indexOf(code);
	}

	public String getText() {
		return TEXTS[indexOf(code)];
	}

	public String getErrorText() {
		return getText();
	}

	public char[] toChars() {
		return getText().toCharArray();
	}

	public boolean equals(Object o) {
		return o instanceof ErrorValue && ((ErrorValue) o).code == code;
	}

	public int hashCode() {
		return code;
	}

	public String toString() {
		return getText();
	}

	// ---- conversions

	/** Error code or index to the error code; anything unknown gives #N/A. */
	public static byte normalize(int code) {
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i] == code) {
				return (byte) code;
			}
		}
		if (code >= 0 && code < CODES.length) {
			return CODES[code];
		}
		return NA;
	}

	/** Error code or index to the index 0..6. */
	public static int indexOf(int code) {
		byte c = normalize(code);
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i] == c) {
				return i;
			}
		}
		return CODES.length - 1;
	}

	/** The error code of the error with the given index 0..6 (the order of the error literals). */
	public static byte getErrorCode(int index) {
		if (index < 0 || index >= CODES.length) {
			return NA;
		}
		return CODES[index];
	}

	/** A cell's error code to the index the function layer reports errors with. */
	public static byte toErrorCode(int code) {
		return (byte) indexOf(code);
	}

	/** A cell's error code (or an index) to the error code. */
	public static byte toErrorType(int code) {
		return normalize(code);
	}

	/** The shared value for an error code or index. */
	public static ErrorValue fromCode(int code) {
		return VALUES[indexOf(code)];
	}

	public static ErrorValue of(int code) {
		return fromCode(code);
	}

	public static ErrorValue valueOf(int code) {
		return fromCode(code);
	}

	public static String getText(int code) {
		return TEXTS[indexOf(code)];
	}

	public static char[] toChars(int code) {
		return getText(code).toCharArray();
	}

	public static char[] getErrorChars(int code) {
		return toChars(code);
	}

	/**
	 * The error written as text, e.g. "#div/0!" (case is ignored, surrounding blanks too), or
	 * null when the text is no error literal.
	 */
	public static ErrorValue parse(String s) {
		if (s == null) {
			return null;
		}
		String t = s.trim();
		for (int i = 0; i < TEXTS.length; i++) {
			if (TEXTS[i].equalsIgnoreCase(t)) {
				return VALUES[i];
			}
		}
		return null;
	}
}
