package com.tf.chartview.model.doc;

import com.tf.chartview.model.rec.LinkRecord;
import com.tf.chartview.model.rec.SeriesRecord;
import com.tf.chartview.model.rec.SeriesText;

import java.awt.Color;

/**
 * A data series: its name, values, categories and bubble sizes, each linked to worksheet cells by
 * a formula or kept as literal data, with its counts, format and axis.
 */
public class ChartSeries implements Cloneable {

	/** The record of a data format: which series and point it formats. Point -1 is the whole series. */
	public static class DataFormatRecord implements Cloneable {
		private short pointNumber = -1;
		private short seriesIndex;
		private short seriesNumber;

		public short getPointNumber() {
			return pointNumber;
		}

		public void setPointNumber(short pointNumber) {
			this.pointNumber = pointNumber;
		}

		public short getSeriesIndex() {
			return seriesIndex;
		}

		public void setSeriesIndex(short seriesIndex) {
			this.seriesIndex = seriesIndex;
		}

		public short getSeriesNumber() {
			return seriesNumber;
		}

		public void setSeriesNumber(short seriesNumber) {
			this.seriesNumber = seriesNumber;
		}

		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				throw new InternalError(e.toString());
			}
		}
	}

	/** The format of a series or of one of its points; a null colour means the automatic colour. */
	public static class DataFormat implements Cloneable {
		private DataFormatRecord record = new DataFormatRecord();
		private Color color;

		public DataFormatRecord getRecord() {
			return record;
		}

		public void setRecord(DataFormatRecord record) {
			this.record = record;
		}

		public Color getColor() {
			return color;
		}

		public void setColor(Color color) {
			this.color = color;
		}

		public Object clone() {
			try {
				DataFormat f = (DataFormat) super.clone();
				f.record = record == null ? null : (DataFormatRecord) record.clone();
				return f;
			} catch (CloneNotSupportedException e) {
				throw new InternalError(e.toString());
			}
		}
	}

	/** The axis the series is drawn on: 0 primary, 1 secondary. */
	public static class AxisParent implements Cloneable {
		private short axisIndex;

		public short getAxisIndex() {
			return axisIndex;
		}

		public void setAxisIndex(short axisIndex) {
			this.axisIndex = axisIndex;
		}

		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				throw new InternalError(e.toString());
			}
		}
	}

	private SeriesRecord seriesRecord = new SeriesRecord();
	private LinkRecord nameLink = new LinkRecord(LinkRecord.LINK_NAME);
	private LinkRecord valueLink = new LinkRecord(LinkRecord.LINK_VALUES);
	private LinkRecord categoryLink = new LinkRecord(LinkRecord.LINK_CATEGORIES);
	private LinkRecord bubbleLink = new LinkRecord(LinkRecord.LINK_BUBBLES);
	private SeriesText seriesText;
	private DataFormat dataFormat = new DataFormat();
	private AxisParent axisParent = new AxisParent();

	public ChartSeries() {
	}

	public SeriesRecord getSeriesRecord() {
		return seriesRecord;
	}

	/** The same record as getSeriesRecord: the counts of the series data. */
	public SeriesRecord getDataRecord() {
		return seriesRecord;
	}

	public LinkRecord getNameLink() {
		return nameLink;
	}

	public LinkRecord getValueLink() {
		return valueLink;
	}

	public LinkRecord getCategoryLink() {
		return categoryLink;
	}

	public void setCategoryLink(LinkRecord link) {
		this.categoryLink = link == null ? new LinkRecord(LinkRecord.LINK_CATEGORIES) : link;
	}

	public LinkRecord getBubbleLink() {
		return bubbleLink;
	}

	// the links seen as references and as formula records

	public LinkRecord getNameReference() {
		return nameLink;
	}

	public LinkRecord getValueReference() {
		return valueLink;
	}

	public LinkRecord getCategoryReference() {
		return categoryLink;
	}

	public LinkRecord getBubbleSizeReference() {
		return bubbleLink;
	}

	/**
	 * The link the chart's range resolver reads as the category labels: the header line shared by
	 * the series (the category link).
	 */
	public LinkRecord getNameFormulaRecord() {
		return categoryLink;
	}

	public LinkRecord getYFormulaRecord() {
		return valueLink;
	}

	/**
	 * The link the chart's range resolver reads as each series' own label, next to its values
	 * (the name link).
	 */
	public LinkRecord getXFormulaRecord() {
		return nameLink;
	}

	public LinkRecord getBubbleFormulaRecord() {
		return bubbleLink;
	}

	/** The literal name of the series, or null. */
	public SeriesText getSeriesText() {
		return seriesText;
	}

	public SeriesText getNameText() {
		return seriesText;
	}

	public void setSeriesText(SeriesText text) {
		this.seriesText = text;
	}

	public DataFormat getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(DataFormat dataFormat) {
		this.dataFormat = dataFormat == null ? new DataFormat() : dataFormat;
	}

	public AxisParent getAxisParent() {
		return axisParent;
	}

	public Object clone() {
		try {
			ChartSeries s = (ChartSeries) super.clone();
			s.seriesRecord = (SeriesRecord) seriesRecord.clone();
			s.nameLink = (LinkRecord) nameLink.clone();
			s.valueLink = (LinkRecord) valueLink.clone();
			s.categoryLink = (LinkRecord) categoryLink.clone();
			s.bubbleLink = (LinkRecord) bubbleLink.clone();
			s.seriesText = seriesText == null ? null : (SeriesText) seriesText.clone();
			s.dataFormat = (DataFormat) dataFormat.clone();
			s.axisParent = (AxisParent) axisParent.clone();
			return s;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
