package com.tf.chartview.model.doc;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A chart document that tells its listeners when it has changed, such as the document a file
 * reader builds for a chart it reads.
 */
public class ChartModel extends ChartDocument {

	private transient ArrayList listeners = new ArrayList();

	public ChartModel() {
	}

	public void addChangeListener(ChangeListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	public void fireModelChanged() {
		ChangeEvent e = new ChangeEvent(this);
		Object[] ls = listeners.toArray();
		for (int i = 0; i < ls.length; i++) {
			((ChangeListener) ls[i]).stateChanged(e);
		}
	}

	public Object clone() {
		ChartModel m = (ChartModel) super.clone();
		m.listeners = new ArrayList();
		return m;
	}
}
