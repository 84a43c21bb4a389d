package com.tf.calcview.view;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * The mouse handler of a column header: column selection, resizing and unhiding.
 */
public interface ColumnHeaderHandler extends MouseListener, MouseMotionListener {
}
