package com.tf.calcview.control.text;

/**
 * Gives the scale at which a preview draws text (1.0 for the real size).
 */
public interface PreviewScaleProvider {

	double getPreviewScale();
}
