package com.tf.common.swing;

import com.tf.common.awt.ImageLoader;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads icons from the class path through the class loader of a given class (never null; a
 * missing image gives a blank placeholder).
 */
public final class IconLoader {

	private IconLoader() {
	}

	public static Icon loadIcon(String path, Class<?> owner) {
		return new ImageIcon(ImageLoader.loadImage(path, owner));
	}

	/**
	 * Loads the icon at the given square size and returns three forms of it: normal, rollover
	 * (the same image) and disabled (grayed).
	 */
	public static Icon[] loadIcons(String path, int size, Class<?> owner) {
		Image image = ImageLoader.loadImage(path, owner);
		if (size > 0 && (image.getWidth(null) != size || image.getHeight(null) != size)) {
			BufferedImage scaled = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
			java.awt.Graphics2D g = scaled.createGraphics();
			g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(image, 0, 0, size, size, null);
			g.dispose();
			image = scaled;
		}
		ImageIcon normal = new ImageIcon(image);
		return new Icon[] { normal, normal, new ImageIcon(GrayFilter.createDisabledImage(image)) };
	}
}
