package com.tf.drawing.handler;

import java.util.EventListener;

/**
 * Hears of changes the drawing handlers made to the shapes, so the host can repaint its view.
 */
public interface DrawingChangeListener extends EventListener {

	void repaint2(DrawingChangeEvent event);
}
