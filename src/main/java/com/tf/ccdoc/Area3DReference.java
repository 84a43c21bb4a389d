package com.tf.ccdoc;

/** A reference to a block of cells over a span of sheets, as a worksheet function sees it. */
public interface Area3DReference extends AreaReference {

	int getStartSheet();

	int getEndSheet();
}
