package com.tf.ccdoc;

/**
 * What a graphic frame on a sheet shows, such as a chart.
 */
public interface FrameContent {
}
