package com.tf.drawing.handler;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * A tool of the drawing layer: it listens to the mouse on the components of the view while it
 * is the current tool of the {@link ShapeSelectionHandler}.
 */
public interface DrawingTool extends MouseListener, MouseMotionListener {
}
