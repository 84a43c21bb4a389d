package com.tf.chartview.view2.util;

import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.chartview.exception.ChartDataException;
import com.tf.chartview.model.ChartDataSheet;
import com.tf.chartview.model.doc.ChartDoc;
import com.tf.chartview.model.doc.ChartSeries;
import com.tf.chartview.model.rec.LinkRecord;

/**
 * Helpers for the series of a chart document.
 */
public final class ChartDocUtil {

	private ChartDocUtil() {
	}

	/**
	 * True when the series run along rows: the values of the first series with a formula lie in
	 * one row of several columns. Without such a series the data sheet's orientation decides.
	 */
	public static boolean isRowOriented(CalcBook book, ChartDoc doc) {
		for (int i = 0; i < doc.getSeriesCount(); i++) {
			byte[] formula = doc.getSeries(i).getValueLink().getFormula();
			if (formula == null) {
				continue;
			}
			CellRange range = null;
			try {
				range = CellRange.fromFormula(book, formula);
			} catch (RuntimeException e) {
				range = null;
			}
			if (range == null || range.getAreaCount() == 0) {
				continue;
			}
			CcDocumentRowRange r = range.getArea(0);
			int rows = r.getLastRow() - r.getFirstRow() + 1;
			int cols = r.getLastColumn() - r.getFirstColumn() + 1;
			if (rows == 1 && cols > 1) {
				return true;
			}
			if (cols == 1 && rows > 1) {
				return false;
			}
		}
		return doc.getDataSheet() != null && doc.getDataSheet().getOrientation() == ChartDataSheet.ROWS;
	}

	/** Numbers the series in their order again, after series were added or removed. */
	public static void refreshSeries(ChartDoc doc) {
		for (int i = 0; i < doc.getSeriesCount(); i++) {
			ChartSeries.DataFormat f = doc.getSeries(i).getDataFormat();
			if (f != null && f.getRecord() != null) {
				f.getRecord().setSeriesIndex((short) i);
			}
		}
	}

	/** A data format of series seriesIndex with series number seriesNumber; point -1 is the whole series. */
	public static ChartSeries.DataFormat createDataFormat(short seriesIndex, short seriesNumber, short pointNumber) {
		ChartSeries.DataFormat format = new ChartSeries.DataFormat();
		format.getRecord().setSeriesIndex(seriesIndex);
		format.getRecord().setSeriesNumber(seriesNumber);
		format.getRecord().setPointNumber(pointNumber);
		return format;
	}

	/** A data format whose series number equals its index. */
	public static ChartSeries.DataFormat createDefaultDataFormat(short seriesIndex, short pointNumber) {
		return createDataFormat(seriesIndex, seriesIndex, pointNumber);
	}

	/**
	 * Checks that the document has the data its type needs: every series of a bubble chart needs
	 * bubble sizes.
	 */
	public static void validate(ChartDoc doc) throws ChartDataException {
		if (!ChartTypeUtil.isBubbleGroup(doc.getGroup(0))) {
			return;
		}
		for (int i = 0; i < doc.getSeriesCount(); i++) {
			LinkRecord bubbles = doc.getSeries(i).getBubbleLink();
			boolean literal = bubbles.getReferenceType() == LinkRecord.REF_LITERAL && doc.getDataSheet() != null
					&& doc.getDataSheet().getValues(ChartDataSheet.COLUMN_BUBBLES, i) != null;
			if (bubbles.getFormula() == null && !literal) {
				throw new ChartDataException("Series " + (i + 1) + " has no bubble sizes");
			}
		}
	}
}
