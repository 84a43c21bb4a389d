package com.tf.chartview.model.doc;

import com.tf.chartview.model.ChartDataSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * The data part of a chart document: its series, its chart groups (at least one), the data sheet
 * with literal data and the chart format.
 */
public class ChartDoc implements Cloneable {

	private ArrayList seriesList = new ArrayList();
	private ArrayList groupList = new ArrayList();
	private ChartDataSheet dataSheet;
	private ChartFormat chartFormat;

	public ChartDoc() {
		groupList.add(new ChartGroup());
	}

	public int getSeriesCount() {
		return seriesList.size();
	}

	public ChartSeries getSeries(int index) {
		return (ChartSeries) seriesList.get(index);
	}

	/** The live list of series. */
	public List getSeriesList() {
		return seriesList;
	}

	public int indexOfSeries(ChartSeries series) {
		return seriesList.indexOf(series);
	}

	public void addSeries(ChartSeries series) {
		seriesList.add(series);
	}

	/** Adds the series after the last one. */
	public void appendSeries(ChartSeries series) {
		seriesList.add(series);
	}

	public void insertSeries(int index, ChartSeries series) {
		seriesList.add(index, series);
	}

	public ChartSeries removeSeriesAt(int index) {
		return (ChartSeries) seriesList.remove(index);
	}

	public boolean removeSeries(ChartSeries series) {
		return seriesList.remove(series);
	}

	public void removeAllSeries() {
		seriesList.clear();
	}

	public ChartGroup getGroup(int index) {
		return (ChartGroup) groupList.get(index);
	}

	/** The live list of chart groups. */
	public List getGroupList() {
		return groupList;
	}

	public void addGroup(ChartGroup group) {
		groupList.add(group);
	}

	/** The literal data of the series, or null when no series has any. */
	public ChartDataSheet getDataSheet() {
		return dataSheet;
	}

	public void setDataSheet(ChartDataSheet dataSheet) {
		this.dataSheet = dataSheet;
	}

	public ChartFormat getChartFormat() {
		return chartFormat;
	}

	public void setChartFormat(ChartFormat chartFormat) {
		this.chartFormat = chartFormat;
	}

	public Object clone() {
		try {
			ChartDoc d = (ChartDoc) super.clone();
			d.seriesList = new ArrayList(seriesList.size());
			for (int i = 0; i < seriesList.size(); i++) {
				d.seriesList.add(((ChartSeries) seriesList.get(i)).clone());
			}
			d.groupList = new ArrayList(groupList.size());
			for (int i = 0; i < groupList.size(); i++) {
				d.groupList.add(((ChartGroup) groupList.get(i)).clone());
			}
			d.dataSheet = dataSheet == null ? null : (ChartDataSheet) dataSheet.clone();
			d.chartFormat = chartFormat == null ? null : (ChartFormat) chartFormat.clone();
			return d;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
