package com.tf.chart.control;

import com.tf.chartview.exception.ChartException;
import com.tf.chartview.model.ChartDataSheet;
import com.tf.chartview.model.doc.ChartDocument;
import com.tf.chartview.model.doc.ChartSeries;
import com.tf.chartview.view2.util.ChartDocUtil;

/**
 * Prepares chart documents.
 */
public final class ChartDocumentHelper {

	private ChartDocumentHelper() {
	}

	/**
	 * Empties the document for a new chart of the given type: it has seriesCount literal series
	 * without values (none when seriesCount is below 1), no data sheet entries, a legend when
	 * legend is set and an empty title unless keepTitle is set.
	 */
	public static void resetSeries(ChartDocument doc, byte type, int seriesCount, boolean legend, boolean keepTitle)
			throws ChartException {
		if (doc == null) {
			throw new ChartException("no chart document");
		}
		doc.removeAllSeries();
		doc.setDataSheet(null);
		doc.setChartType(type);
		doc.setLegendVisible(legend);
		if (!keepTitle) {
			doc.setTitle(null);
		}
		if (seriesCount > 0) {
			ChartDataSheet data = new ChartDataSheet(0, 0, 0, seriesCount);
			for (int i = 0; i < seriesCount; i++) {
				ChartSeries series = new ChartSeries();
				series.setDataFormat(ChartDocUtil.createDefaultDataFormat((short) i, (short) -1));
				data.setValues(ChartDataSheet.COLUMN_VALUES, i, new Double[0]);
				doc.addSeries(series);
			}
			doc.setDataSheet(data);
		}
	}
}
