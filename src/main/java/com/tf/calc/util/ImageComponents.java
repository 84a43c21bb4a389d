package com.tf.calc.util;

import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
 * The colour components of an image as the JPEG encoder needs them: the pixels converted to
 * Y, Cb and Cr (each a float[height][width] padded with the edge pixels to a multiple of 8),
 * with the frame and scan parameters of a baseline, not subsampled, three-component image.
 */
public class ImageComponents {

	public String comment = "JPEG Encoder";
	public int imageWidth;
	public int imageHeight;
	public int componentCount = 3;
	public int precision = 8;
	public int[] componentIds = { 1, 2, 3 };
	public int[] horizontalSampling = { 1, 1, 1 };
	public int[] verticalSampling = { 1, 1, 1 };
	public int[] quantTableNumbers = { 0, 1, 1 };
	public int[] dcTableNumbers = { 0, 1, 1 };
	public int[] acTableNumbers = { 0, 1, 1 };
	/** Number of 8 by 8 blocks across and down each component. */
	public int[] blockWidths = new int[3];
	public int[] blockHeights = new int[3];
	public int spectralStart = 0;
	public int spectralEnd = 63;
	public int approxHigh = 0;
	public int approxLow = 0;
	/** float[][] per component, rows first. */
	public Object[] components = new Object[3];

	public ImageComponents(Image image) {
		imageWidth = Math.max(1, image.getWidth(null));
		imageHeight = Math.max(1, image.getHeight(null));
		int[] pixels = new int[imageWidth * imageHeight];
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, imageWidth, imageHeight, pixels, 0, imageWidth);
		try {
			if (!grabber.grabPixels()) {
				throw new IllegalArgumentException("Could not read the image pixels");
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Interrupted while reading the image pixels", e);
		}
		int paddedWidth = (imageWidth + 7) / 8 * 8;
		int paddedHeight = (imageHeight + 7) / 8 * 8;
		float[][] y = new float[paddedHeight][paddedWidth];
		float[][] cb = new float[paddedHeight][paddedWidth];
		float[][] cr = new float[paddedHeight][paddedWidth];
		for (int row = 0; row < paddedHeight; row++) {
			int srcRow = Math.min(row, imageHeight - 1);
			for (int col = 0; col < paddedWidth; col++) {
				int p = pixels[srcRow * imageWidth + Math.min(col, imageWidth - 1)];
				float r = (p >> 16) & 0xff;
				float g = (p >> 8) & 0xff;
				float b = p & 0xff;
				y[row][col] = 0.299f * r + 0.587f * g + 0.114f * b;
				cb[row][col] = -0.168736f * r - 0.331264f * g + 0.5f * b + 128f;
				cr[row][col] = 0.5f * r - 0.418688f * g - 0.081312f * b + 128f;
			}
		}
		components[0] = y;
		components[1] = cb;
		components[2] = cr;
		for (int i = 0; i < componentCount; i++) {
			blockWidths[i] = paddedWidth / 8;
			blockHeights[i] = paddedHeight / 8;
		}
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment == null ? "" : comment;
	}
}
