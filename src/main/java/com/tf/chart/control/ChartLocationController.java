package com.tf.chart.control;

import com.tf.ccdoc.ActiveSheet;
import com.tf.chartview.exception.ChartException;
import com.tf.chartview.exception.ChartLocationException;
import com.tf.chartview.exception.ChartSheetException;

/**
 * Moves a chart to a chart sheet of its own or onto a worksheet, both named. As a label
 * controller its text is the name of its chart sheet and its label the name of its worksheet.
 */
public interface ChartLocationController extends LabelController {

	/** The sheet the chart is on. */
	ActiveSheet getSheet();

	/** Moves the chart to a new chart sheet with the name, or renames its chart sheet. */
	void setLocationNewSheet(String name) throws ChartLocationException;

	/** Places the chart as an object on the worksheet with the name. */
	void setLocationWorkSheet(String name);

	default void moveToNewSheet(String name) throws ChartSheetException {
		setLocationNewSheet(name);
	}

	default void moveToSheet(String name) {
		setLocationWorkSheet(name);
	}

	default void setText(String text) throws ChartException {
		setLocationNewSheet(text);
	}

	default void setLabel(String label) {
		setLocationWorkSheet(label);
	}
}
