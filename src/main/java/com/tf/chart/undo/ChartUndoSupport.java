package com.tf.chart.undo;

import com.tf.chart.ChartContext;
import com.tf.chart.control.ChartEditEvent;
import com.tf.chart.control.ChartEditListener;
import com.tf.chart.control.ChartPropertyEvent;
import com.tf.chartview.view2.ChartView;

import java.util.ArrayList;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoableEdit;

/**
 * Turns the edits of a chart into undoable edits. It keeps an edit holding the state before the
 * next change; when a chart edit is reported, that edit takes the state after it and is posted to
 * the undo listeners (or, without any, to the undo manager of the active view).
 */
public abstract class ChartUndoSupport implements ChartEditListener {

	private final ChartContext chartContext;
	private final ArrayList listeners = new ArrayList();
	private UndoableChartEdit pending;

	public ChartUndoSupport(ChartContext chartContext) {
		this.chartContext = chartContext;
		prepare();
	}

	public ChartContext getChartContext() {
		return chartContext;
	}

	/** The view that shows the chart; undo and redo redraw it. */
	public ChartView getEditSupport() {
		return chartContext.getView();
	}

	/** Creates an edit for the next change of the chart. */
	protected abstract UndoableChartEdit createEdit();

	/** True when the event is recorded for undo. */
	protected boolean isUndoable(ChartPropertyEvent e) {
		return true;
	}

	/** Takes the state before the next edit; called on first use and after every recorded edit. */
	public void prepare() {
		pending = createEdit();
		pending.saveUndoState();
	}

	public void chartEdited(ChartEditEvent event) {
		if (event instanceof ChartPropertyEvent && !isUndoable((ChartPropertyEvent) event)) {
			return;
		}
		if (pending == null) {
			// no state before the first edit was taken: nothing can be restored
			prepare();
			return;
		}
		UndoableChartEdit edit = pending;
		edit.saveRedoState();
		post(edit);
		prepare();
	}

	public void addUndoableEditListener(UndoableEditListener l) {
		listeners.add(l);
	}

	public void removeUndoableEditListener(UndoableEditListener l) {
		listeners.remove(l);
	}

	private void post(UndoableEdit edit) {
		if (listeners.isEmpty()) {
			com.tf.calcview.CalcViewFrame frame = com.tf.calcview.CalcViewRegistry.getActive();
			if (frame != null && frame.getActiveUndoManager() != null) {
				frame.getActiveUndoManager().addEdit(edit);
			}
			return;
		}
		UndoableEditEvent e = new UndoableEditEvent(this, edit);
		Object[] ls = listeners.toArray();
		for (int i = 0; i < ls.length; i++) {
			((UndoableEditListener) ls[i]).undoableEditHappened(e);
		}
	}
}
