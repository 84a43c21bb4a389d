package com.tf.calc.edit;

import com.tf.calc.doc.SheetDocument;

/**
 * The layout state of one cell kept across a sort: whether the cell belongs to a merged area and
 * its style there. Sorting moves the values with their styles; restoring puts the merge layout
 * back at the position where it was saved, so merged areas stay where they were.
 */
class CellStateBackup {

	private final SheetDocument document;

	private boolean saved;

	private boolean merged;

	private short style;

	CellStateBackup(RangeSorter sorter, EditHelper helper) {
		this.document = RangeSorter.getDocument(sorter);
	}

	/** Keeps the state of the cell at row, col. */
	void save(int row, int col) {
		merged = document.isMergedCell(row, col);
		style = document.getStyleIndex(row, col);
		saved = true;
	}

	/** Puts the kept state back at row, col. */
	void restore(int row, int col) {
		if (!saved || !merged) {
			return;
		}
		if (document.getStyleIndex(row, col) != style) {
			document.setStyle(row, col, style);
		}
	}

	boolean isMerged() {
		return merged;
	}
}
