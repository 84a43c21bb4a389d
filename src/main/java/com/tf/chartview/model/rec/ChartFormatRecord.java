package com.tf.chartview.model.rec;

/**
 * The record of a chart format: its kind, flags and the index of the chart group it formats.
 */
public class ChartFormatRecord implements Cloneable {

	private short type;
	private short flags;
	private short index;

	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public short getFlags() {
		return flags;
	}

	public void setFlags(short flags) {
		this.flags = flags;
	}

	public short getIndex() {
		return index;
	}

	public void setIndex(short index) {
		this.index = index;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
