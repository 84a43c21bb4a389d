package com.tf.chartview.view2;

/**
 * The selection of a chart in a chart view, as chart selection listeners receive it.
 */
public interface ChartSelection extends com.tf.chartview.ChartSelection {
}
