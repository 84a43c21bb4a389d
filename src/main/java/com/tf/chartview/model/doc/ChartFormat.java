package com.tf.chartview.model.doc;

import com.tf.chartview.model.rec.ChartFormatRecord;

import java.awt.Color;

/**
 * The format of a chart element: its border and fill, and the format record of the chart group
 * it belongs to.
 */
public class ChartFormat implements Cloneable {

	/**
	 * The border line of a chart element. Style 0 is no line, 1 a solid line, 2 dashed, 3 dotted.
	 * An automatic border is drawn in the default colour and style.
	 */
	public static class Border implements Cloneable {
		private int style;
		private boolean auto;
		private Color color;
		private int weight = 1;

		public int getStyle() {
			return style;
		}

		public void setStyle(int style) {
			this.style = style;
		}

		public boolean isAuto() {
			return auto;
		}

		public void setAuto(boolean auto) {
			this.auto = auto;
		}

		public Color getColor() {
			return color;
		}

		public void setColor(Color color) {
			this.color = color;
		}

		public int getWeight() {
			return weight;
		}

		public void setWeight(int weight) {
			this.weight = weight;
		}

		/** True when a line is drawn: an automatic border or any style other than 0. */
		public boolean isVisible() {
			return auto || style != 0;
		}

		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				throw new InternalError(e.toString());
			}
		}
	}

	private ChartFormatRecord formatRecord;
	private Border border = new Border();
	private Color fillColor;

	public ChartFormat() {
	}

	public ChartFormatRecord getFormatRecord() {
		return formatRecord;
	}

	public void setFormatRecord(ChartFormatRecord formatRecord) {
		this.formatRecord = formatRecord;
	}

	public Border getBorder() {
		return border;
	}

	public void setBorder(Border border) {
		this.border = border;
	}

	/** The fill colour, or null for no fill. */
	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	public Object clone() {
		try {
			ChartFormat f = (ChartFormat) super.clone();
			if (formatRecord != null) {
				f.formatRecord = (ChartFormatRecord) formatRecord.clone();
			}
			if (border != null) {
				f.border = (Border) border.clone();
			}
			return f;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
