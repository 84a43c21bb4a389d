package com.tf.chartview.view2.util;

import com.tf.chartview.AbstractChart;
import com.tf.chartview.exception.ChartDataException;
import com.tf.chartview.exception.InvalidRangeException;
import com.tf.chartview.exception.NoDataException;
import com.tf.chartview.exception.SeriesCountException;
import com.tf.chartview.exception.SeriesDataException;
import com.tf.chartview.model.ChartDataSheet;
import com.tf.chartview.model.doc.ChartDocument;
import com.tf.chartview.model.doc.ChartModel;

/**
 * Checks whether a chart can be drawn from its data.
 */
public final class ChartValidator {

	/** The most series a chart holds. */
	public static final int MAX_SERIES = 255;

	private ChartValidator() {
	}

	/**
	 * Checks the series of the document: not more than MAX_SERIES, and bubble sizes for every
	 * series of a bubble chart.
	 */
	public static void validate(ChartDocument doc) throws SeriesCountException, SeriesDataException {
		if (doc == null) {
			return;
		}
		if (doc.getSeriesCount() > MAX_SERIES) {
			throw new SeriesCountException();
		}
		try {
			ChartDocUtil.validate(doc);
		} catch (ChartDataException e) {
			throw new SeriesDataException(e.getMessage());
		}
	}

	/** Checks the source data of a chart document: it must have series with data. */
	public static void validate(ChartModel model) throws InvalidRangeException, NoDataException {
		checkSource(model, null);
	}

	/**
	 * Checks the source data of a chart: it must have series, the series must have values, and
	 * there may not be more than MAX_SERIES.
	 */
	public static void validate(com.tf.chart.ChartModel chart) throws InvalidRangeException, NoDataException {
		if (chart == null) {
			throw new NoDataException();
		}
		checkSource(chart.getChartDocument(), chart instanceof AbstractChart ? (AbstractChart) chart : null);
	}

	private static void checkSource(ChartDocument doc, AbstractChart chart) throws InvalidRangeException, NoDataException {
		if (doc == null || doc.getSeriesCount() == 0) {
			throw new NoDataException();
		}
		if (doc.getSeriesCount() > MAX_SERIES) {
			throw new InvalidRangeException();
		}
		if (chart != null) {
			ChartDataSheet data = chart.getChartData();
			if (data.isEmpty()) {
				throw new NoDataException();
			}
		}
	}
}
