package com.tf.drawing;

/**
 * A shape of a drawing, as shape lists take and remove them.
 */
public interface Shape extends IShape {
}
