package com.tf.xcom.ccutil;

/**
 * Marks the editor that ties chart series to sheet ranges.
 */
public interface CalcChartSupport {
}
