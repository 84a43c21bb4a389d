package com.tf.calcview.view;

import java.awt.event.MouseMotionListener;

/**
 * Handles drags on the panes of a book view.
 */
public interface CellDragHandler extends MouseMotionListener {
}
