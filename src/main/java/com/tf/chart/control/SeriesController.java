package com.tf.chart.control;

import com.tf.ccdoc.CellRange;
import com.tf.chartview.exception.ChartRangeException;
import com.tf.chartview.exception.InvalidRangeException;
import com.tf.chartview.exception.NoDataException;
import com.tf.chartview.exception.SeriesCountException;
import com.tf.chartview.exception.SeriesDataException;

/**
 * Edits the data series of a chart: the source range and orientation, series added and removed,
 * and the name, values, X values, categories and bubble sizes of each series. Every edit is
 * reported to the edit listeners with a property name registered in ChartCommandRegistry; the
 * default methods are the entry points of those handlers.
 */
public interface SeriesController extends ChartPreviewController, DataRangeControl {

	int getSeriesCount();

	/** The name of the series as the chart shows it, or null when it has none. */
	String getSeriesNameText(int seriesIndex);

	boolean isRowOriented();

	/** The range the series were taken from, or null. */
	CellRange getSelectionRange();

	/** Takes the series from the range again with the orientation (event "DataSeriesRowOriented"). */
	void setRowOriented(boolean rowOriented) throws SeriesCountException, SeriesDataException;

	/** Takes the series from the range (event "DataSeriesRange"). */
	void setRange(CellRange range, boolean rowOriented) throws SeriesCountException, SeriesDataException;

	/** Adds a series (event "DataSeriesAdd"). */
	void addSeries(int seriesIndex) throws SeriesCountException, SeriesDataException;

	/** Removes a series (event "DataSereisRemove"). */
	void removeSeries(int seriesIndex) throws SeriesCountException, SeriesDataException;

	/** Gives the series a literal name; null or empty removes it (event "DataSeriesNameText"). */
	void setSeriesName(int seriesIndex, String name);

	/** Takes the name of the series from a cell (event "DataSeriesNameRange"). */
	void setNameRange(int seriesIndex, CellRange range) throws InvalidRangeException;

	/** Event "DataSeriesYValues". */
	void setYValues(int seriesIndex, CellRange range) throws InvalidRangeException;

	/** Event "DataSeriesXValues". */
	void setXValues(int seriesIndex, CellRange range) throws InvalidRangeException;

	/** Event "DataSeriesBubbleValues". */
	void setBubbleValues(int seriesIndex, CellRange range) throws InvalidRangeException;

	/** Sets the categories of every series (event "DataSeriesXLabels"). */
	void setXLabels(CellRange range);

	/** Shows the categories of the range again. */
	void refreshCategories(CellRange range);

	// ---- the same edits under the names the dialogs and property handlers use

	default String getSeriesName(int seriesIndex) {
		return getSeriesNameText(seriesIndex);
	}

	default void setSeriesNameRange(int seriesIndex, CellRange range) throws InvalidRangeException {
		setNameRange(seriesIndex, range);
	}

	default void setValues(int seriesIndex, CellRange range) throws InvalidRangeException {
		setYValues(seriesIndex, range);
	}

	default void setCategories(CellRange range) {
		setXLabels(range);
	}

	default void setBubbleSizes(int seriesIndex, CellRange range) throws InvalidRangeException {
		setBubbleValues(seriesIndex, range);
	}

	default void setSourceData(CellRange range, boolean rowOriented) throws SeriesCountException, SeriesDataException {
		setRange(range, rowOriented);
	}

	default void selectSeries(int seriesIndex) throws SeriesCountException, SeriesDataException {
		addSeries(seriesIndex);
	}

	default void setPointName(int seriesIndex, String name) {
		setSeriesName(seriesIndex, name);
	}

	default void setPointRange(int seriesIndex, CellRange range) throws ChartRangeException {
		setNameRange(seriesIndex, range);
	}

	default void removeRange(int seriesIndex, CellRange range) throws ChartRangeException {
		setYValues(seriesIndex, range);
	}

	default void insertRange(int seriesIndex, CellRange range) throws ChartRangeException {
		setXValues(seriesIndex, range);
	}

	default void updatePointRange(int seriesIndex, CellRange range) throws ChartRangeException {
		setBubbleValues(seriesIndex, range);
	}

	default void setDataRange(CellRange range) {
		setXLabels(range);
	}

	default void appendDataRange(CellRange range) {
		refreshCategories(range);
	}

	// ---- the data range page

	default CellRange getDataRange() {
		return getSelectionRange();
	}

	default boolean isSeriesInRows() {
		return isRowOriented();
	}

	/** A range that gives the wrong number of series is invalid; one without data gives NoDataException. */
	default void setDataRange(CellRange range, boolean rowOriented) throws InvalidRangeException, NoDataException {
		if (range == null || range.getAreaCount() == 0) {
			throw new NoDataException();
		}
		try {
			setRange(range, rowOriented);
		} catch (SeriesCountException e) {
			throw new InvalidRangeException(e.getMessage());
		} catch (SeriesDataException e) {
			throw new NoDataException(e.getMessage());
		}
	}

	default void setSeriesInRows(boolean rows) throws InvalidRangeException, NoDataException {
		try {
			setRowOriented(rows);
		} catch (SeriesCountException e) {
			throw new InvalidRangeException(e.getMessage());
		} catch (SeriesDataException e) {
			throw new NoDataException(e.getMessage());
		}
	}
}
