package com.tf.chart;

/**
 * A component that hosts range editing for charts, such as the cell editor of a sheet.
 */
public interface ChartComponentHost {
}
