package com.tf.calc.chart;

import com.tf.chart.control.ControlPropertyHandler;

/**
 * Base class for the calc chart property handlers.
 */
public abstract class ChartPropertyHandler extends ControlPropertyHandler {
}
