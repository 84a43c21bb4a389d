package com.tf.chartview.model.doc;

import java.util.List;

/**
 * A chart document: the chart type, the series (with name, values and categories as formulas on
 * the sheet), the title, the axes of the chart groups, the legend and the chart area.
 */
public class ChartDocument extends ChartDoc {

	public static final int LEGEND_BOTTOM = 0;
	public static final int LEGEND_CORNER = 1;
	public static final int LEGEND_TOP = 2;
	public static final int LEGEND_RIGHT = 3;
	public static final int LEGEND_LEFT = 4;

	/** A framed area of the chart (the whole chart or its plot area) with its format. */
	public static class ChartArea implements Cloneable {
		private ChartFormat format;

		/** The format, or null for the default. */
		public ChartFormat getFormat() {
			return format;
		}

		public void setFormat(ChartFormat format) {
			this.format = format;
		}

		public Object clone() {
			try {
				ChartArea a = (ChartArea) super.clone();
				a.format = format == null ? null : (ChartFormat) format.clone();
				return a;
			} catch (CloneNotSupportedException e) {
				throw new InternalError(e.toString());
			}
		}
	}

	private String title;
	private boolean legendVisible = true;
	private int legendPosition = LEGEND_RIGHT;
	private ChartArea chartArea = new ChartArea();
	private ChartArea plotArea = new ChartArea();

	public ChartDocument() {
	}

	public List getChartGroups() {
		return getGroupList();
	}

	public ChartGroup getChartGroup(int index) {
		return getGroup(index);
	}

	/** The chart type of the first group (ChartGroup.TYPE_*). */
	public int getChartType() {
		return getGroup(0).getChartType();
	}

	/** Sets the chart type of every group. */
	public void setChartType(int type) {
		for (int i = 0; i < getGroupList().size(); i++) {
			getGroup(i).setChartType(type);
		}
	}

	/** The chart title, or null for none. */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = (title == null || title.length() == 0) ? null : title;
	}

	public boolean hasTitle() {
		return title != null;
	}

	public String getCategoryAxisTitle() {
		return getGroup(0).getXAxis().getTitle();
	}

	public void setCategoryAxisTitle(String title) {
		getGroup(0).getXAxis().setTitle(title);
	}

	public String getValueAxisTitle() {
		return getGroup(0).getYAxis().getTitle();
	}

	public void setValueAxisTitle(String title) {
		getGroup(0).getYAxis().setTitle(title);
	}

	public boolean isLegendVisible() {
		return legendVisible;
	}

	public void setLegendVisible(boolean legendVisible) {
		this.legendVisible = legendVisible;
	}

	public int getLegendPosition() {
		return legendPosition;
	}

	public void setLegendPosition(int legendPosition) {
		this.legendPosition = legendPosition;
	}

	public ChartArea getChartArea() {
		return chartArea;
	}

	public ChartArea getPlotArea() {
		return plotArea;
	}

	public Object clone() {
		ChartDocument d = (ChartDocument) super.clone();
		d.chartArea = (ChartArea) chartArea.clone();
		d.plotArea = (ChartArea) plotArea.clone();
		return d;
	}
}
