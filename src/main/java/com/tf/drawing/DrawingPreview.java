package com.tf.drawing;

import java.awt.Image;
import java.awt.Rectangle;

/**
 * A picture of part of the drawing layer, with the scaled bounds it shows.
 */
public class DrawingPreview {

	private final Image image;
	private final Rectangle bounds;

	public DrawingPreview(Image image, Rectangle bounds) {
		this.image = image;
		this.bounds = bounds == null ? new Rectangle() : new Rectangle(bounds);
	}

	public Image getImage() {
		return image;
	}

	public Rectangle getBounds() {
		return new Rectangle(bounds);
	}

	public int getWidth() {
		return bounds.width;
	}

	public int getHeight() {
		return bounds.height;
	}
}
