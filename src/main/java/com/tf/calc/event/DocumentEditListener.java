package com.tf.calc.event;

import java.util.EventListener;

/**
 * Told about a run of cell edits of a sheet (a replace): editStarted opens it, editPerformed
 * reports each changed cell and editFinished closes it. {@link #adapt} turns such a listener into
 * the cell change listener a sheet document takes.
 */
public interface DocumentEditListener extends EventListener {

	void editStarted(DocumentEditEvent event);

	void editPerformed(DocumentEditEvent event);

	void editFinished(DocumentEditEvent event);

	/** A cell change listener that passes the sheet's events on to the given listener. */
	static CellChangeListener adapt(final DocumentEditListener listener) {
		if (listener == null) {
			return null;
		}
		return new CellChangeListener() {
			public void changesStarted(CellChangeEvent e) {
				listener.editStarted(new DocumentEditEvent(e));
			}

			public void cellChanged(CellChangeEvent e) {
				listener.editPerformed(new DocumentEditEvent(e));
			}

			public void changesFinished(CellChangeEvent e) {
				listener.editFinished(new DocumentEditEvent(e));
			}
		};
	}
}
