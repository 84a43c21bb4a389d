package com.tf.drawing;

import java.awt.Rectangle;

/**
 * Something placed on a sheet's drawing layer. Bounds are in logical pixels (zoom 1.0) measured
 * from the top left corner of cell A1.
 */
public interface IShape {

	Rectangle getBounds();
}
