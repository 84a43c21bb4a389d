package com.tf.drawing;

/**
 * Settings a host hands to the drawing layer (see {@link ColorIndexProvider} for the colours).
 */
public interface DrawingSettings {
}
