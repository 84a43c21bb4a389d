package com.tf.xcom.ccutil;

/**
 * The used stretch start..end of a row or column. Its state (status) is -1 when it holds nothing:
 * a negative start or an end before the start.
 */
public class Span implements Cloneable {

	public static final int STATE_EMPTY = -1;
	public static final int STATE_USED = 0;

	private final int start;
	private final int end;

	public Span(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int getFirst() {
		return start;
	}

	public int getLast() {
		return end;
	}

	public int getState() {
		return (start < 0 || end < start) ? STATE_EMPTY : STATE_USED;
	}

	public int getStatus() {
		return getState();
	}

	public int getLength() {
		return getState() == STATE_EMPTY ? 0 : end - start + 1;
	}

	public int size() {
		return getLength();
	}

	public boolean contains(int index) {
		return getState() != STATE_EMPTY && index >= start && index <= end;
	}

	/** True when some index of from..to is in this span. */
	public boolean overlaps(int from, int to) {
		return getState() != STATE_EMPTY && Math.max(from, to) >= start && Math.min(from, to) <= end;
	}

	/** True when some index of the other span is in this span. */
	public boolean overlaps(Span other) {
		return other != null && other.getState() != STATE_EMPTY && overlaps(other.start, other.end);
	}

	/** True when every index of the other span is in this span (an empty span is covered). */
	public boolean covers(Span other) {
		if (other == null || other.getState() == STATE_EMPTY) {
			return true;
		}
		return getState() != STATE_EMPTY && other.start >= start && other.end <= end;
	}

	/** True when both spans cover the same indexes. */
	public boolean matches(Span other) {
		return other != null && other.start == start && other.end == end;
	}

	public Object clone() {
		return new Span(start, end);
	}

	public boolean equals(Object o) {
		return o instanceof Span && ((Span) o).start == start && ((Span) o).end == end;
	}

	public int hashCode() {
		return start * 31 + end;
	}

	public String toString() {
		return start + ".." + end;
	}
}
