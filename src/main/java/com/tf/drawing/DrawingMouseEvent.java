package com.tf.drawing;

import java.awt.event.MouseEvent;
import java.util.EventObject;

/**
 * A mouse event on the drawing layer that its handlers did not use, passed to the main bean. The
 * target is the object under the mouse (a shape, an embedded component, or null).
 */
public class DrawingMouseEvent extends EventObject {

	private final MouseEvent mouseEvent;
	private final Object target;
	private boolean consumed;

	public DrawingMouseEvent(Object source, MouseEvent mouseEvent, Object target) {
		super(source);
		this.mouseEvent = mouseEvent;
		this.target = target;
	}

	public MouseEvent getMouseEvent() {
		return mouseEvent;
	}

	public Object getTarget() {
		return target;
	}

	public boolean isConsumed() {
		return consumed || (mouseEvent != null && mouseEvent.isConsumed());
	}

	public void consume() {
		consumed = true;
	}
}
