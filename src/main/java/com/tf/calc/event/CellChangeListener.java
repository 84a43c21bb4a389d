package com.tf.calc.event;

import java.util.EventListener;

/**
 * Told about the cell changes of a sheet: a run of changes (such as a replace of all matches)
 * opens with changesStarted and closes with changesFinished; each changed cell comes as
 * cellChanged.
 */
public interface CellChangeListener extends EventListener {

	void changesStarted(CellChangeEvent e);

	void cellChanged(CellChangeEvent e);

	void changesFinished(CellChangeEvent e);
}
