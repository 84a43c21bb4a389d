package com.tf.calc.chart;

import com.tf.chart.control.ChartEditController;
import com.tf.chart.control.ChartEditEvent;
import com.tf.chart.control.ChartEditListener;

import java.util.ArrayList;

/**
 * Holds the edit listeners of a chart and passes events on to them.
 */
class ChartItemHolder implements ChartEditController {
	/**
	 * Listeners are called in the order added. Duplicates are kept and called once per entry, and
	 * removeItem drops only the first match.
	 */
	private ArrayList items; // of ChartEditListener
	private SeriesFormulaChart editor;

	public ChartItemHolder(SeriesFormulaChart editor) {
		items = new ArrayList();

		this.editor = editor;
	}

	public void addItem(ChartEditListener item) {
		items.add(item);
	}

	public void removeItem(ChartEditListener item) {
		items.remove(item);
	}

	public ChartEditListener getItem(int index) {
		return (ChartEditListener) items.get(index);
	}

	/**
	 * Passes the event to every registered listener.
	 * @param event The event
	 */
	protected void fireEvent(ChartEditEvent event) {
		// The size is read once, so removing a listener while an event is being passed on can run
		// past the end of the list.
		int size = items.size();
		for (int i=0; i<size; i++) {
			((ChartEditListener) items.get(i)).chartEdited(event);
		}
	}

	public com.tf.chart.Chart getChart() {
		return editor;
	}

	SeriesFormulaChart getEditor() {
		return editor;
	}
}
