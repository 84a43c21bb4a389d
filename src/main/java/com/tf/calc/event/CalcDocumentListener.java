package com.tf.calc.event;

import java.util.EventListener;

/**
 * Told about a document update: updateStarted opens it, cellsUpdated reports each changed cell
 * and updateFinished closes it. {@link #adapt} turns such a listener into the cell change
 * listener a sheet document takes.
 */
public interface CalcDocumentListener extends EventListener {

	void updateStarted(CalcDocumentEvent e);

	void cellsUpdated(CalcDocumentEvent e);

	void updateFinished(CalcDocumentEvent e);

	static CellChangeListener adapt(final CalcDocumentListener listener) {
		if (listener == null) {
			return null;
		}
		return new CellChangeListener() {
			public void changesStarted(CellChangeEvent e) {
				listener.updateStarted(new CalcDocumentEvent(e));
			}

			public void cellChanged(CellChangeEvent e) {
				listener.cellsUpdated(new CalcDocumentEvent(e));
			}

			public void changesFinished(CellChangeEvent e) {
				listener.updateFinished(new CalcDocumentEvent(e));
			}
		};
	}
}
