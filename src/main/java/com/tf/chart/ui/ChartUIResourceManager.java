package com.tf.chart.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JComponent;

import com.tf.common.i18n.LocaleManager;
import com.tf.xcom.ccformat.dlgs.DialogLayout;

/**
 * Strings of the chart dialogs, from com/tf/chart/ui/resources/UIResource.properties: numbered
 * strings (IDS_CHART_STRING_n: dialog titles, buttons, chart type names), numbered messages
 * (IDS_CHART_MSG_n) and the keys of the chart page layouts. Also loads the ".ui" layouts of the
 * chart pages through DialogLayout, the loader of the dialog layouts.
 */
public class ChartUIResourceManager {

	public static final String BUNDLE = "com/tf/chart/ui/resources/UIResource";

	private static ResourceBundle bundle;

	private ChartUIResourceManager() {
	}

	private static synchronized ResourceBundle getBundle() {
		if (bundle == null) {
			bundle = loadBundle(BUNDLE, ChartUIResourceManager.class.getClassLoader());
		}
		return bundle;
	}

	private static ResourceBundle loadBundle(String name, ClassLoader loader) {
		Locale locale = null;
		try {
			locale = LocaleManager.getLocale();
		} catch (RuntimeException e) {
		}
		try {
			return ResourceBundle.getBundle(name.replace('/', '.'), locale == null ? Locale.getDefault() : locale, loader);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	/** The string of key, or key itself when the bundle has none. */
	public static String getString(String key) {
		ResourceBundle b = getBundle();
		if (b != null && key != null) {
			try {
				return b.getString(key);
			} catch (MissingResourceException e) {
			}
		}
		return key;
	}

	/** The numbered string id (titles of the chart dialogs, button and type names). */
	public static String getString(int id) {
		return getString("IDS_CHART_STRING_" + id);
	}

	/** The numbered message id (errors and hints the chart pages show). */
	public static String getMessage(int id) {
		return getString("IDS_CHART_MSG_" + id);
	}

	/** The name the series list shows for a series without a name. */
	public static String getDefaultSeriesName() {
		return getString("IDS_CHART_DEFAULT_SERIES_NAME");
	}

	// ---- page layouts

	/**
	 * Loads the layout at path (a resource of loader) into target with the texts of the bundle
	 * bundleName (see DialogLayout), and returns the controls by id. A missing layout leaves target
	 * empty. The preferred size of target becomes the extent of the controls.
	 */
	public static Map loadLayout(Container target, String path, String bundleName, ClassLoader loader) {
		DialogLayout layout = new DialogLayout();
		layout.load(target, path, bundleName, loader);
		if (target instanceof JComponent) {
			int w = 0, h = 0;
			for (int i = 0; i < target.getComponentCount(); i++) {
				Component c = target.getComponent(i);
				w = Math.max(w, c.getX() + c.getWidth());
				h = Math.max(h, c.getY() + c.getHeight());
			}
			((JComponent) target).setPreferredSize(new Dimension(w + 10, h + 10));
		}
		return layout.getControls();
	}
}
