package com.tf.chart.ui.dialogs;

/**
 * A chart page that shows a message in place of its preview while the linked pages report an
 * invalid state.
 */
public interface ChartStateHandler extends StateChangeListener {

	void onStateChanged(byte kind, int state);

	/** The state set last: -1, or the id of the message shown. */
	int getState();

	void setState(int state);
}
