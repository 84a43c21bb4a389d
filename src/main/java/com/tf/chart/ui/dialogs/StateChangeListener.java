package com.tf.chart.ui.dialogs;

import java.util.EventListener;

/**
 * Told when the state of a linked chart page changes. kind is one of the StateKinds of the chart
 * view; state is -1 when the chart is valid, otherwise the id of the message to show
 * (0 no data, 1 invalid range or series count).
 */
public interface StateChangeListener extends EventListener {

	void onStateChanged(byte kind, int state);
}
