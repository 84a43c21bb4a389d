/*
 * Wraps a picture from the clipboard as paste data, converting any Image to an ARGB BufferedImage
 * once, in the constructor. The conversion asks the toolkit to prepare the image, and while its
 * size or pixels are still unknown it blocks on an ImageWaiter for at most five seconds before
 * drawing it.
 */
package com.tf.calcview.edit;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

/**
 * A picture read from the clipboard for a paste, kept as a buffered image.
 */
public class CVImageCopyData extends CVEditData {

	private final BufferedImage image;

	public CVImageCopyData(Image image) {
		super(0, 0);
		this.image = toBufferedImage(image);
	}

	public BufferedImage getImage() {
		return image;
	}

	public Object getData() {
		return image;
	}

	static BufferedImage toBufferedImage(Image image) {
		if (image == null || image instanceof BufferedImage) {
			// A BufferedImage or null is returned unchanged.
			return (BufferedImage) image;
		}
		ImageWaiter waiter = new ImageWaiter();
		boolean ready = Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, waiter);
		int w = image.getWidth(waiter);
		int h = image.getHeight(waiter);
		// While the image is still loading, prepareImage returns false and the size reads -1, so
		// await blocks until the observer reports all bits, a frame, an error or an abort.
		if (!ready || w < 0 || h < 0) {
			waiter.await(image);
			w = image.getWidth(null);
			h = image.getHeight(null);
		}
		// A size still unknown or zero after waiting, as after a timeout or a load error, gives
		// null, so getImage may return null.
		if (w <= 0 || h <= 0) {
			return null;
		}
		BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		try {
			g.drawImage(image, 0, 0, null);
		} finally {
			g.dispose();
		}
		return result;
	}

	/** Waits until an image that is still loading is fully loaded. */
	private static class ImageWaiter implements java.awt.image.ImageObserver {

		private boolean done;

		public synchronized boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
			if ((flags & (ALLBITS | FRAMEBITS | ERROR | ABORT)) != 0) {
				done = true;
				notifyAll();
				return false;
			}
			return true;
		}

		synchronized void await(Image image) {
			long end = System.currentTimeMillis() + 5000;
			while (!done && (Toolkit.getDefaultToolkit().checkImage(image, -1, -1, this)
					& (ALLBITS | FRAMEBITS | ERROR | ABORT)) == 0) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return;
				}
				try {
					wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}
}
