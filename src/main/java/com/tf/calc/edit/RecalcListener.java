package com.tf.calc.edit;

import java.util.EventListener;

/**
 * Told about every formula entry just before the reference updater calculates it again.
 */
public interface RecalcListener extends EventListener {

	void onRecalc(CellChange change);
}
