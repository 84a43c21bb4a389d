package com.tf.drawing;

import java.awt.Image;

/**
 * A picture on a sheet. It keeps the image and, when it came from a file, the file's name and
 * bytes, so it can be saved again unchanged.
 */
public class ImageShape extends DrawingShape {

	private Image image;
	private String fileName;
	private byte[] data;

	public ImageShape() {
		super(DrawingConstants.TYPE_PICTURE);
	}

	public ImageShape(Image image) {
		this();
		this.image = image;
	}

	public ImageShape(Image image, String fileName, byte[] data) {
		this(image);
		this.fileName = fileName;
		this.data = data;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
		refresh();
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** The bytes of the image file, or null when the picture did not come from a file. */
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/** Width of the image in pixels, or 0 while it is unknown. */
	public int getImageWidth() {
		return image == null ? 0 : Math.max(0, image.getWidth(null));
	}

	public int getImageHeight() {
		return image == null ? 0 : Math.max(0, image.getHeight(null));
	}
}
