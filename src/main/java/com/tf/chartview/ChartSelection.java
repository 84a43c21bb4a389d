package com.tf.chartview;

/**
 * A selection that is a chart. Selections of this type are left alone by the cell actions
 * (enter, cancel, cut, comment removal).
 */
public interface ChartSelection extends com.tf.ccdoc.ChartSelection {
}
