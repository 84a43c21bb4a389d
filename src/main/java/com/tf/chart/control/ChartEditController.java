package com.tf.chart.control;

/**
 * A controller that tells its listeners about every edit it makes.
 */
public interface ChartEditController extends ChartController {

	void addItem(ChartEditListener listener);

	void removeItem(ChartEditListener listener);

	ChartEditListener getItem(int index);
}
