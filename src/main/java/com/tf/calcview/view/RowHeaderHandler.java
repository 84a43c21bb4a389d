package com.tf.calcview.view;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * The mouse handler of a row header: row selection, resizing and unhiding.
 */
public interface RowHeaderHandler extends MouseListener, MouseMotionListener {
}
