package com.tf.chart.undo;

import com.tf.chartview.ChartEntry;
import com.tf.chartview.view2.ChartView;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Base of the undoable chart edits: subclasses keep snapshots of the chart entry and restore them
 * in undo and redo, then redraw the view.
 */
public abstract class ChartUndoEdit extends AbstractUndoableEdit implements UndoableChartEdit {

	private final ChartEntry entry;
	private final ChartView view;

	public ChartUndoEdit(ChartEntry entry, ChartView view) {
		this.entry = entry;
		this.view = view;
	}

	public ChartEntry getEntry() {
		return entry;
	}

	public ChartView getView() {
		return view;
	}

	public abstract void saveUndoState();

	public abstract void saveRedoState();

	/** Shows the restored state: the chart reads its data again and repaints. */
	protected void redraw(ChartView chartView) {
		ChartView v = chartView != null ? chartView : view;
		if (entry instanceof com.tf.chart.ChartPanel) {
			((com.tf.chart.ChartPanel) entry).refresh();
		} else if (v != null) {
			v.refresh();
		}
	}

	public boolean canUndo() {
		return true;
	}

	public boolean canRedo() {
		return true;
	}

	public String getPresentationName() {
		return "Chart";
	}
}
