package com.tf.drawing.handler;

import java.awt.event.MouseEvent;

import com.tf.drawing.DrawingMainBean;

/**
 * A handler that finishes on a double click: single presses go to {@link #clicked(MouseEvent)},
 * a double click to {@link #doubleClicked(MouseEvent)}. Enter finishes it by a made-up double
 * click.
 */
public abstract class DoubleClickHandler extends MouseHandler {

	protected DoubleClickHandler() {
	}

	protected DoubleClickHandler(DrawingMainBean owner) {
		super(owner);
	}

	public void mousePressed(MouseEvent e) {
		if (e.getClickCount() >= 2) {
			doubleClicked(e);
		} else {
			clicked(e);
		}
	}

	protected void clicked(MouseEvent e) {
	}

	protected abstract void doubleClicked(MouseEvent e);
}
