package com.tf.chart.ui.dialogs;

import java.util.EventListener;

/**
 * Told by a FocusTracker when one of its controls lost the focus.
 */
public interface FocusChangeListener extends EventListener {

	void focusChanged(FocusChangeEvent e);
}
