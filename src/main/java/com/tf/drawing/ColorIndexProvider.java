package com.tf.drawing;

import com.tf.common.control.TFColorChooser;

/**
 * Maps colours of the drawing layer to and from the indexed palette of the document, and fills
 * colour choosers with that palette.
 */
public interface ColorIndexProvider extends DrawingSettings {

	/** The palette index nearest to an RGB colour. */
	int getColorIndex(int rgb);

	/** The RGB colour of a palette index. */
	int getColorValue(int colorIndex);

	boolean isValidColorIndex(int colorIndex);

	/** Puts the palette colours of the model into the chooser. */
	void setupChooser(TFColorChooser chooser, DrawingModel model);
}
