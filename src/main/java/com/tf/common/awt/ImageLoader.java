package com.tf.common.awt;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Loads images from the class path through the class loader of a given class. A missing or
 * unreadable image gives a blank, transparent placeholder (never null) whose size comes from the
 * name ("_16", "_18", "16x16" give 16 and 18 pixel squares and 16x16); other names give 16x16.
 */
public final class ImageLoader {

	private static final Pattern SIZE = Pattern.compile("(?:_(\\d{1,3})|(\\d{1,3})x(\\d{1,3}))(?:_[A-Za-z]+)*\\.[A-Za-z]+$");
	private static final Map<String, Image> cache = new HashMap<String, Image>();

	private ImageLoader() {
	}

	/**
	 * Loads the image at the class-path path (with or without a leading "/") through the class
	 * loader of owner.
	 */
	public static Image loadImage(String path, Class<?> owner) {
		if (path == null) {
			return placeholder("");
		}
		String name = path.startsWith("/") ? path.substring(1) : path;
		ClassLoader loader = owner != null && owner.getClassLoader() != null ? owner.getClassLoader()
				: ImageLoader.class.getClassLoader();
		String key = System.identityHashCode(loader) + ":" + name;
		synchronized (cache) {
			Image cached = cache.get(key);
			if (cached != null) {
				return cached;
			}
		}
		Image image = read(loader.getResource(name));
		if (image == null && loader != ImageLoader.class.getClassLoader()) {
			image = read(ImageLoader.class.getClassLoader().getResource(name));
		}
		if (image == null) {
			image = placeholder(name);
		}
		synchronized (cache) {
			cache.put(key, image);
		}
		return image;
	}

	private static Image read(URL url) {
		if (url == null) {
			return null;
		}
		try {
			return ImageIO.read(url);
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Returns a blank, transparent image of the size the name gives. */
	public static BufferedImage placeholder(String name) {
		int w = 16;
		int h = 16;
		Matcher m = SIZE.matcher(name);
		if (m.find()) {
			if (m.group(1) != null) {
				w = h = Integer.parseInt(m.group(1));
			} else {
				w = Integer.parseInt(m.group(2));
				h = Integer.parseInt(m.group(3));
			}
			w = Math.max(1, w);
			h = Math.max(1, h);
		}
		return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
	}
}
