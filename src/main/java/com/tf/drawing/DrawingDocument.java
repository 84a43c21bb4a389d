package com.tf.drawing;

/**
 * The document the drawing layer edits (the active sheet). Shapes report their changes to it
 * through {@link #handleDrawingEvent(DrawingEvent)}.
 */
public interface DrawingDocument extends DrawingModel {

	/**
	 * The colour table of the document, or null when it keeps none of its own; the colours then
	 * come from the {@link ColorIndexProvider} of the main bean.
	 */
	default ColorMap getColorMap() {
		return null;
	}

	/** Called when a shape of the document changed; documents override it to follow shapes. */
	default void handleDrawingEvent(DrawingEvent event) {
	}
}
