package com.tf.calcview.ui;

import com.tf.common.awt.ImageLoader;
import com.tf.common.i18n.LocaleManager;
import com.tf.common.util.LocaleResourceBundle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Strings, images and cursors of the view. The strings come from the bundle
 * com.tf.calcview.resources.CVResource in the current locale; images are loaded through the
 * class loader of an anchor class from class-path paths. Subclasses add their own resources as
 * static members.
 */
public class ViewResources {

	public static final String BUNDLE = "com.tf.calcview.resources.CVResource";

	private static LocaleResourceBundle bundle;
	private static Locale bundleLocale;

	private static Cursor fillRowsCursor;
	private static Cursor fillColumnsCursor;
	private static Cursor clearRowsCursor;
	private static Cursor clearColumnsCursor;

	protected ViewResources() {
	}

	/** The string for the key; the key itself when the bundle lacks it. */
	public static String getString(String key) {
		LocaleResourceBundle b = getBundle();
		if (b != null) {
			try {
				return b.getString(key);
			} catch (MissingResourceException e) {
				// falls back to the key
			}
		}
		return key;
	}

	private static synchronized LocaleResourceBundle getBundle() {
		Locale locale = LocaleManager.getLocale();
		if (bundle == null || !locale.equals(bundleLocale)) {
			bundleLocale = locale;
			try {
				bundle = LocaleResourceBundle.getBundle(BUNDLE, locale, ViewResources.class.getClassLoader());
			} catch (MissingResourceException e) {
				bundle = null;
			}
		}
		return bundle;
	}

	/**
	 * Loads the image at the class-path path (with or without a leading "/") through the class
	 * loader of the anchor class.
	 */
	public static Image loadImage(String path, Class anchor) {
		return ImageLoader.loadImage(path, anchor);
	}

	/** Cursor shown while filling rows by dragging the fill handle of a row selection. */
	public static synchronized Cursor getFillRowsCursor() {
		if (fillRowsCursor == null) {
			fillRowsCursor = createCursor(true, false, "FillRowsCursor");
		}
		return fillRowsCursor;
	}

	/** Cursor shown while filling columns by dragging the fill handle of a column selection. */
	public static synchronized Cursor getFillColumnsCursor() {
		if (fillColumnsCursor == null) {
			fillColumnsCursor = createCursor(false, false, "FillColumnsCursor");
		}
		return fillColumnsCursor;
	}

	/** Cursor shown while dragging the fill handle back over rows, which clears them. */
	public static synchronized Cursor getClearRowsCursor() {
		if (clearRowsCursor == null) {
			clearRowsCursor = createCursor(true, true, "ClearRowsCursor");
		}
		return clearRowsCursor;
	}

	/** Cursor shown while dragging the fill handle back over columns, which clears them. */
	public static synchronized Cursor getClearColumnsCursor() {
		if (clearColumnsCursor == null) {
			clearColumnsCursor = createCursor(false, true, "ClearColumnsCursor");
		}
		return clearColumnsCursor;
	}

	/**
	 * Draws a double arrow across a bar (vertical for rows, horizontal for columns); the clear
	 * cursors add a hollow box for the cleared cells. Without a screen the matching resize cursor
	 * is used.
	 */
	private static Cursor createCursor(boolean rows, boolean clear, String name) {
		int predefined = rows ? Cursor.N_RESIZE_CURSOR : Cursor.E_RESIZE_CURSOR;
		if (GraphicsEnvironment.isHeadless()) {
			return Cursor.getPredefinedCursor(predefined);
		}
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension size = tk.getBestCursorSize(32, 32);
		if (size.width < 16 || size.height < 16) {
			return Cursor.getPredefinedCursor(predefined);
		}
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		int c = 10;
		// the white outline first, then the black shape on top
		for (int pass = 0; pass < 2; pass++) {
			g.setColor(pass == 0 ? Color.WHITE : Color.BLACK);
			g.setStroke(new BasicStroke(pass == 0 ? 3f : 1f));
			if (rows) {
				g.drawLine(c, 1, c, 2 * c - 1);
				g.drawLine(c - 6, c, c + 6, c);
				g.drawLine(c - 3, 4, c, 1);
				g.drawLine(c + 3, 4, c, 1);
				g.drawLine(c - 3, 2 * c - 4, c, 2 * c - 1);
				g.drawLine(c + 3, 2 * c - 4, c, 2 * c - 1);
			} else {
				g.drawLine(1, c, 2 * c - 1, c);
				g.drawLine(c, c - 6, c, c + 6);
				g.drawLine(4, c - 3, 1, c);
				g.drawLine(4, c + 3, 1, c);
				g.drawLine(2 * c - 4, c - 3, 2 * c - 1, c);
				g.drawLine(2 * c - 4, c + 3, 2 * c - 1, c);
			}
			if (clear) {
				g.drawRect(c + 4, c + 4, 8, 6);
			}
		}
		if (clear) {
			g.setColor(Color.LIGHT_GRAY);
			g.fillRect(c + 5, c + 5, 7, 5);
		}
		g.dispose();
		return tk.createCustomCursor(image, new Point(c, c), name);
	}
}
