package com.tf.chart.control;

/**
 * A controller of the working copy a chart dialog shows; the dialog applies its edits to the
 * chart itself when it is confirmed.
 */
public interface ChartPreviewController extends ChartEditController {
}
