package com.tf.calcview.view;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * The mouse handler of a pane: cell selection by press and drag.
 */
public interface ViewMouseHandler extends MouseListener, MouseMotionListener {
}
