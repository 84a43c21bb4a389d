/*
 * Checked exception carrying a message id, a begin and end index, and an optional byte array; the
 * getters return these values, and toString prints the id and both indices but leaves out the
 * bytes.
 */
package com.tf.calc.formula.parser;

public class ParseError extends Exception {

	private int msgId;

	private int beginIndex;

	private int endIndex;

	byte[] bytes;

	public ParseError(int msgId, int beginIndex, int endIndex, byte[] bytes) {
		this.msgId = msgId;
		this.beginIndex = beginIndex;
		this.endIndex = endIndex;
		this.bytes = bytes;
	}

	/**
	 * Bytes may be null, so check here before using getBytes.
	 */
	public final boolean hasBytes() {
		return bytes != null;
	}

	public final int getMsgId() {
		return msgId;
	}

	public final int getBeginIndex() {
		return beginIndex;
	}

	public final int getEndIndex() {
		return endIndex;
	}

	public final byte[] getBytes() {
		return bytes;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("msgId=");
		sb.append(msgId);
        sb.append(", BeginIndex=");
        sb.append(beginIndex);
        sb.append(", EndIndex=");
        sb.append(endIndex);

		return sb.toString();
	}
}
