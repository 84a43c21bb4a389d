package com.tf.calc.edit;

/**
 * One sort key: the column (or, for a sort of columns, the row) whose values order the lines, and
 * whether the order is ascending.
 */
public class EditCondition {

	private final int keyLine;

	private final boolean ascending;

	public EditCondition(int keyLine, boolean ascending) {
		this.keyLine = keyLine;
		this.ascending = ascending;
	}

	public int getKeyLine() {
		return keyLine;
	}

	public boolean isAscending() {
		return ascending;
	}

	public boolean equals(Object o) {
		if (!(o instanceof EditCondition)) {
			return false;
		}
		EditCondition c = (EditCondition) o;
		return c.keyLine == keyLine && c.ascending == ascending;
	}

	public int hashCode() {
		return keyLine * 2 + (ascending ? 1 : 0);
	}
}
