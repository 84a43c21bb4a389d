package com.tf.xcom.ccutil;

/**
 * A closed range of integers start..end (rows or columns), which may be moved.
 */
public class IntRange implements Cloneable {

	private int start;
	private int end;

	public IntRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int size() {
		return end < start ? 0 : end - start + 1;
	}

	public boolean contains(int value) {
		return value >= start && value <= end;
	}

	/** True when the whole of from..to lies in this range. */
	public boolean contains(int from, int to) {
		return Math.min(from, to) >= start && Math.max(from, to) <= end;
	}

	public boolean overlaps(int from, int to) {
		return Math.max(from, to) >= start && Math.min(from, to) <= end;
	}

	public Object clone() {
		return new IntRange(start, end);
	}

	public boolean equals(Object o) {
		return o instanceof IntRange && ((IntRange) o).start == start && ((IntRange) o).end == end;
	}

	public int hashCode() {
		return start * 31 + end;
	}

	public String toString() {
		return start + ".." + end;
	}
}
