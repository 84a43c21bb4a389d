package com.tf.calcview.view;

import java.awt.geom.Area;

/**
 * Settings of one paint pass of a pane, and what the pass leaves for the mouse handlers (the
 * area of the fill handle).
 */
public class PaintSettings {

	/** Plain painting: no gridlines and simple copy outlines. */
	public static boolean simpleMode = false;

	private boolean cellEditing;
	private Area fillHandleArea;

	public boolean isCellEditing() {
		return cellEditing;
	}

	/** Whether the pane paints for cell editing (the cursor only on the active pane). */
	public void setCellEditing(boolean cellEditing) {
		this.cellEditing = cellEditing;
	}

	/** The area of the fill handle painted last, in pane coordinates, or null. */
	public Area getFillHandleArea() {
		return fillHandleArea;
	}

	public void setFillHandleArea(Area area) {
		this.fillHandleArea = area;
	}
}
