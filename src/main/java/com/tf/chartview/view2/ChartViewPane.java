package com.tf.chartview.view2;

/**
 * A pane that chart views are attached to.
 */
public interface ChartViewPane {
}
