package com.tf.chart.ui.dialogs;

/**
 * Handler of the chart type page of the wizard, the one that makes a chart of the worksheet's
 * ranges.
 */
public interface WorksheetChartable extends ChartDialogHandler {
}
