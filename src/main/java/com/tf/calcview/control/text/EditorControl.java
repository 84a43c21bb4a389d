package com.tf.calcview.control.text;

import java.awt.Rectangle;

/**
 * A text control laid over a view to edit a value in place. It decides the bounds it takes
 * when it is placed at the requested ones.
 */
public interface EditorControl {

	Rectangle computeBounds(int x, int y, int width, int height);
}
