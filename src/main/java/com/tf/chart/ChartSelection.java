package com.tf.chart;

import com.tf.chart.action.ChartSelectionListener;

import java.awt.Shape;
import java.util.ArrayList;

/**
 * The selected chart of the application, with the outline the sheet view draws around it. There
 * is one instance.
 */
public class ChartSelection implements com.tf.chartview.view2.ChartSelection {

	private static final ChartSelection INSTANCE = new ChartSelection();

	private Object chart;
	private Shape outline;
	private boolean visible;
	private final ArrayList listeners = new ArrayList();

	private ChartSelection() {
	}

	public static ChartSelection getInstance() {
		return INSTANCE;
	}

	/** The selected chart, or null. */
	public synchronized Object getChart() {
		return chart;
	}

	/** Selects the chart; the outline is drawn around it while the selection is visible. */
	public void select(Object chart, Shape outline) {
		synchronized (this) {
			this.chart = chart;
			this.outline = outline;
			this.visible = chart != null && outline != null;
		}
		fireChanged();
	}

	/** Clears the selection when the chart is the selected one. */
	public void clear(Object chart) {
		synchronized (this) {
			if (this.chart != chart) {
				return;
			}
			this.chart = null;
			this.outline = null;
			this.visible = false;
		}
		fireChanged();
	}

	public synchronized boolean isVisible() {
		return visible && outline != null;
	}

	public synchronized void setVisible(boolean visible) {
		this.visible = visible;
	}

	public synchronized Shape getOutline() {
		return outline;
	}

	public synchronized void setOutline(Shape outline) {
		this.outline = outline;
	}

	public void addSelectionListener(ChartSelectionListener l) {
		synchronized (listeners) {
			if (!listeners.contains(l)) {
				listeners.add(l);
			}
		}
	}

	public void removeSelectionListener(ChartSelectionListener l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	private void fireChanged() {
		Object[] ls;
		synchronized (listeners) {
			ls = listeners.toArray();
		}
		for (int i = 0; i < ls.length; i++) {
			((ChartSelectionListener) ls[i]).onSelectionChanged(this);
		}
	}
}
