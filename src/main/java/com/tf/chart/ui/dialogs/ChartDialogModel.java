package com.tf.chart.ui.dialogs;

/**
 * The content of a wizard page that edits the chart model (data source, series, options). The
 * page's dialog may offer axis options for it.
 */
public interface ChartDialogModel extends ChartDialogContent {

	/** True when the dialog is to show the axis options for this content. */
	default boolean hasAxisOptions() {
		return false;
	}

	/**
	 * An axis option changed: axis 0 is the category (X) axis, 1 the value (Y) axis, 2 the second
	 * value axis; mode 0 hides the axis, any other mode shows it in that style.
	 */
	default void setAxisMode(int axis, int mode) {
	}
}
