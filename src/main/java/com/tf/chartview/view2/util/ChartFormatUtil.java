package com.tf.chartview.view2.util;

import com.tf.chartview.model.doc.ChartFormat;

import java.awt.Color;

/**
 * Default formats of chart elements.
 */
public final class ChartFormatUtil {

	private ChartFormatUtil() {
	}

	/** The default format of a chart area: white fill with an automatic solid border. */
	public static ChartFormat createDefaultFormat() {
		ChartFormat format = new ChartFormat();
		format.getBorder().setStyle(1);
		format.getBorder().setAuto(true);
		format.getBorder().setColor(Color.black);
		format.setFillColor(Color.white);
		return format;
	}
}
