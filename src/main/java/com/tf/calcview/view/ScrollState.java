package com.tf.calcview.view;

/**
 * Which axes of split panes take part in a scroll: true selects the row axis, false the column
 * axis. Immutable; withScrolled gives a changed copy.
 */
public final class ScrollState {

	private final boolean rowsScrolled;
	private final boolean columnsScrolled;

	public ScrollState(boolean rowsScrolled, boolean columnsScrolled) {
		this.rowsScrolled = rowsScrolled;
		this.columnsScrolled = columnsScrolled;
	}

	public boolean isScrolled(boolean rows) {
		return rows ? rowsScrolled : columnsScrolled;
	}

	public ScrollState withScrolled(boolean rows, boolean scrolled) {
		return rows ? new ScrollState(scrolled, columnsScrolled) : new ScrollState(rowsScrolled, scrolled);
	}

	public boolean equals(Object o) {
		if (!(o instanceof ScrollState)) {
			return false;
		}
		ScrollState s = (ScrollState) o;
		return s.rowsScrolled == rowsScrolled && s.columnsScrolled == columnsScrolled;
	}

	public int hashCode() {
		return (rowsScrolled ? 2 : 0) + (columnsScrolled ? 1 : 0);
	}

	public String toString() {
		return "ScrollState[rows=" + rowsScrolled + ",columns=" + columnsScrolled + "]";
	}
}
