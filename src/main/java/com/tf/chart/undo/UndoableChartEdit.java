package com.tf.chart.undo;

import javax.swing.undo.UndoableEdit;

/**
 * An undoable edit of a chart that keeps snapshots of the chart before and after the edit.
 */
public interface UndoableChartEdit extends UndoableEdit {

	/** Keeps the state before the edit. */
	void saveUndoState();

	/** Keeps the state after the edit. */
	void saveRedoState();
}
