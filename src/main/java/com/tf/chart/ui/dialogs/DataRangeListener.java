package com.tf.chart.ui.dialogs;

import java.util.EventListener;

/**
 * Told when the data range or the series orientation of a chart changed.
 */
public interface DataRangeListener extends EventListener {

	void dataRangeChanged();
}
