package com.tf.chartview.model.doc;

/**
 * A chart group: the series drawn with one chart type, with the type's options, data labels and
 * axes. Pie and doughnut groups have no axes.
 */
public class ChartGroup {

	public static final int TYPE_COLUMN = 0;
	public static final int TYPE_BAR = 1;
	public static final int TYPE_LINE = 2;
	public static final int TYPE_PIE = 3;
	public static final int TYPE_AREA = 4;
	public static final int TYPE_SCATTER = 5;
	public static final int TYPE_BUBBLE = 6;
	public static final int TYPE_DOUGHNUT = 7;
	public static final int TYPE_RADAR = 8;
	public static final int TYPE_COUNT = 9;

	/** Options of a chart type. */
	public static class TypeOptions implements Cloneable {
		private boolean firstSeries;
		private boolean stacked;
		private boolean percent;

		/** True when each point of the first series gets its own colour (pie, doughnut). */
		public boolean isFirstSeries() {
			return firstSeries;
		}

		public void setFirstSeries(boolean firstSeries) {
			this.firstSeries = firstSeries;
		}

		public boolean isStacked() {
			return stacked;
		}

		public void setStacked(boolean stacked) {
			this.stacked = stacked;
		}

		public boolean isPercent() {
			return percent;
		}

		public void setPercent(boolean percent) {
			this.percent = percent;
		}

		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				throw new InternalError(e.toString());
			}
		}
	}

	/** Options of a bubble chart. */
	public static class BubbleOptions implements Cloneable {
		private boolean bubbleSize = true;
		private int scale = 100;

		public boolean hasBubbleSize() {
			return bubbleSize;
		}

		public void setBubbleSize(boolean bubbleSize) {
			this.bubbleSize = bubbleSize;
		}

		public int getScale() {
			return scale;
		}

		public void setScale(int scale) {
			this.scale = scale;
		}

		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				throw new InternalError(e.toString());
			}
		}
	}

	/** The type record of the group: the chart type and its options. */
	public class TypeRecord {
		public int getType() {
			return type;
		}

		public void setType(int t) {
			setChartType(t);
		}

		/** The type options, or null for types without any (scatter, bubble, radar). */
		public TypeOptions getOptions() {
			return (type == TYPE_SCATTER || type == TYPE_BUBBLE || type == TYPE_RADAR) ? null : options;
		}

		/** The bubble options, or null when the group is not a bubble group. */
		public BubbleOptions getBubbleOptions() {
			return type == TYPE_BUBBLE ? bubbleOptions : null;
		}
	}

	/** Data labels shown at the points of the group. */
	public static class DataLabel implements Cloneable {
		private String labelText;
		private boolean showValue;
		private boolean showCategory;
		private boolean showPercent;

		/** A fixed label text, or null for labels built from the data. */
		public String getLabelText() {
			return labelText;
		}

		public void setLabelText(String labelText) {
			this.labelText = labelText;
		}

		public boolean isShowValue() {
			return showValue;
		}

		public void setShowValue(boolean showValue) {
			this.showValue = showValue;
		}

		public boolean isShowCategory() {
			return showCategory;
		}

		public void setShowCategory(boolean showCategory) {
			this.showCategory = showCategory;
		}

		public boolean isShowPercent() {
			return showPercent;
		}

		public void setShowPercent(boolean showPercent) {
			this.showPercent = showPercent;
		}

		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				throw new InternalError(e.toString());
			}
		}
	}

	/** An axis: its title, whether it is shown and whether it has major gridlines. */
	public static class Axis implements Cloneable {
		private String title;
		private boolean visible = true;
		private boolean gridlines;

		public Axis() {
		}

		public Axis(boolean gridlines) {
			this.gridlines = gridlines;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public boolean isVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public boolean hasGridlines() {
			return gridlines;
		}

		public void setGridlines(boolean gridlines) {
			this.gridlines = gridlines;
		}

		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				throw new InternalError(e.toString());
			}
		}
	}

	/** The axes of the group: the X (category or value) axis and the Y value axis. */
	public class AxisGroup {
		public Axis getXAxis() {
			return xAxis;
		}

		public Axis getYAxis() {
			return yAxis;
		}

		/** The X axis when it is a value axis (scatter and bubble charts), else null. */
		public Axis getXValueAxis() {
			return (type == TYPE_SCATTER || type == TYPE_BUBBLE) ? xAxis : null;
		}

		/** The X axis when it is a category axis, else null. */
		public Axis getCategoryAxis() {
			return (type == TYPE_SCATTER || type == TYPE_BUBBLE) ? null : xAxis;
		}
	}

	private int type;
	private TypeOptions options = new TypeOptions();
	private BubbleOptions bubbleOptions = new BubbleOptions();
	private DataLabel dataLabel;
	private Axis xAxis = new Axis();
	private Axis yAxis = new Axis(true);
	private final TypeRecord typeRecord = new TypeRecord();
	private final AxisGroup axisGroup = new AxisGroup();

	public ChartGroup() {
		this(TYPE_COLUMN);
	}

	public ChartGroup(int type) {
		setChartType(type);
	}

	public int getChartType() {
		return type;
	}

	public void setChartType(int type) {
		this.type = (type < 0 || type >= TYPE_COUNT) ? TYPE_COLUMN : type;
		options.setFirstSeries(this.type == TYPE_PIE || this.type == TYPE_DOUGHNUT);
	}

	/** The type record; a group has one, so every index gives the same record. */
	public TypeRecord getTypeRecord(int index) {
		return typeRecord;
	}

	/** The format of the group's type: the type record. */
	public TypeRecord getFormat(int index) {
		return typeRecord;
	}

	public TypeOptions getTypeOptions() {
		return options;
	}

	public BubbleOptions getBubbleOptions() {
		return bubbleOptions;
	}

	/** The data labels, or null when the group shows none. */
	public DataLabel getDataLabel() {
		return dataLabel;
	}

	public void setDataLabel(DataLabel dataLabel) {
		this.dataLabel = dataLabel;
	}

	/** The axes, or null for pie and doughnut groups. */
	public AxisGroup getAxisGroup() {
		return (type == TYPE_PIE || type == TYPE_DOUGHNUT) ? null : axisGroup;
	}

	public Axis getXAxis() {
		return xAxis;
	}

	public Axis getYAxis() {
		return yAxis;
	}

	public Object clone() {
		// inner records (type record, axis group) are bound to their group, so a new group is built
		ChartGroup copy = new ChartGroup(type);
		copy.options = (TypeOptions) options.clone();
		copy.bubbleOptions = (BubbleOptions) bubbleOptions.clone();
		copy.dataLabel = dataLabel == null ? null : (DataLabel) dataLabel.clone();
		copy.xAxis = (Axis) xAxis.clone();
		copy.yAxis = (Axis) yAxis.clone();
		return copy;
	}
}
