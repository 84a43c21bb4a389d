package com.tf.ccdoc;

/**
 * A chart shape created on a sheet when a chart moves from a chart sheet onto a sheet. It keeps
 * the client anchor it is to be placed at.
 */
public class ChartObject extends ChartShape {

	/** The key of the default drawing format of chart shapes. */
	public static final String DEFAULT_FORMAT = "chart";

	private Object clientAnchor;

	public ChartObject() {
	}

	/** Returns the key of the default drawing format of chart shapes. */
	public static Object getDefaultFormat() {
		return DEFAULT_FORMAT;
	}

	public Object getClientAnchor() {
		return clientAnchor;
	}

	/** Places the shape at the anchor (a client anchor of the sheet's cells). */
	public void setAnchor(Object clientAnchor) {
		this.clientAnchor = clientAnchor;
		if (clientAnchor instanceof com.tf.drawing.ClientAnchor) {
			((com.tf.drawing.ClientAnchor) clientAnchor).applyTo(this);
		}
	}
}
