package com.tf.calcview.control;

/**
 * A control that shows and chooses the zoom of the active sheet, in percent.
 */
public interface ZoomControl {

	int MIN_ZOOM = 10;

	int MAX_ZOOM = 400;

	/** Shows the zoom without running the control's action. */
	void setZoom(int percent);

	/** The chosen zoom, or -1 when the entry is not a valid zoom. */
	int getZoom();
}
