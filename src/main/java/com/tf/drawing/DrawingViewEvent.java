package com.tf.drawing;

import java.util.EventObject;

/**
 * A change of the view of the drawing layer: its zoom, or a scroll by the mouse wheel.
 */
public class DrawingViewEvent extends EventObject {

	public static final int ZOOM = 1;
	public static final int SCROLL = 2;

	private final int type;
	private final int amount;

	public DrawingViewEvent(Object source, int type, int amount) {
		super(source);
		this.type = type;
		this.amount = amount;
	}

	public int getType() {
		return type;
	}

	/** The new zoom in percent, or the number of wheel units scrolled. */
	public int getAmount() {
		return amount;
	}
}
