package com.tf.chart.ui.dialogs;

/**
 * Handler of the wizard pages that edit the chart's current selection (its data source and
 * series).
 */
public interface ChartSelection extends ChartDialogHandler {
}
