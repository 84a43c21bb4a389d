package com.tf.xcom.ccutil;

/**
 * A closed range of indexes start..end. Its kind is -1 when it holds no index (a negative start or
 * an end before the start), 0 otherwise.
 */
public class IndexRange implements Cloneable {

	public static final int KIND_NONE = -1;
	public static final int KIND_RANGE = 0;

	private final int start;
	private final int end;

	/** The empty range. */
	public IndexRange() {
		this(-1, -1);
	}

	public IndexRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getKind() {
		return (start < 0 || end < start) ? KIND_NONE : KIND_RANGE;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int size() {
		return getKind() == KIND_NONE ? 0 : end - start + 1;
	}

	public boolean contains(int index) {
		return getKind() != KIND_NONE && index >= start && index <= end;
	}

	/** The smallest range covering this one and index. */
	public IndexRange include(int index) {
		if (getKind() == KIND_NONE) {
			return new IndexRange(index, index);
		}
		return new IndexRange(Math.min(start, index), Math.max(end, index));
	}

	public Object clone() {
		return new IndexRange(start, end);
	}

	public boolean equals(Object o) {
		return o instanceof IndexRange && ((IndexRange) o).start == start && ((IndexRange) o).end == end;
	}

	public int hashCode() {
		return start * 31 + end;
	}

	public String toString() {
		return start + ".." + end;
	}
}
