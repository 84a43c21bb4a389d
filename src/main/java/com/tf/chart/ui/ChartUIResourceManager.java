package com.tf.chart.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import com.tf.common.i18n.LocaleManager;

/**
 * Strings of the chart dialogs, from com/tf/chart/ui/resources/UIResource.properties: numbered
 * strings (IDS_CHART_STRING_n: dialog titles, buttons, chart type names), numbered messages
 * (IDS_CHART_MSG_n) and the keys of the chart page layouts. Also loads the ".ui" layouts of the
 * chart pages (same format as the dialog layouts, see the header of the .ui files).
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
	 * bundleName, and returns the controls by id. A missing layout leaves target empty. The
	 * preferred size of target becomes the extent of the controls.
	 */
	public static Map loadLayout(Container target, String path, String bundleName, ClassLoader loader) {
		Map controls = new HashMap();
		if (loader == null) {
			loader = ChartUIResourceManager.class.getClassLoader();
		}
		ResourceBundle texts = bundleName == null ? null : loadBundle(bundleName, loader);
		InputStream in = path == null ? null : loader.getResourceAsStream(path.startsWith("/") ? path.substring(1) : path);
		if (in == null) {
			return controls;
		}
		Map outer = new HashMap();
		Map labels = new HashMap();
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				parseLine(target, line, loader, texts, controls, outer, labels);
			}
		} catch (IOException e) {
			// a broken layout keeps the controls read so far
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		if (target instanceof JComponent) {
			int w = 0, h = 0;
			for (int i = 0; i < target.getComponentCount(); i++) {
				Component c = target.getComponent(i);
				w = Math.max(w, c.getX() + c.getWidth());
				h = Math.max(h, c.getY() + c.getHeight());
			}
			((JComponent) target).setPreferredSize(new Dimension(w + 10, h + 10));
		}
		return controls;
	}

	private static String localize(ResourceBundle texts, String key) {
		if (texts != null) {
			try {
				return texts.getString(key);
			} catch (MissingResourceException e) {
			}
		}
		return key;
	}

	private static void parseLine(Container target, String line, ClassLoader loader, ResourceBundle texts,
			Map controls, Map outer, Map labels) {
		String[] f = line.split("\\s+", 7);
		if (f[0].equals("dialog")) {
			return;
		}
		if (f[0].equals("in")) {
			if (f.length >= 3) {
				moveInto(f[1], f[2], controls, outer, labels);
			}
			return;
		}
		if (f.length < 6) {
			return;
		}
		String text = f.length > 6 ? localize(texts, f[6].trim()) : null;
		Component c = create(f[0], text, loader);
		if (c == null) {
			return;
		}
		c.setName(f[1]);
		int x = 0, y = 0, w = 0, h = 0;
		try {
			x = Integer.parseInt(f[2]);
			y = Integer.parseInt(f[3]);
			w = Integer.parseInt(f[4]);
			h = Integer.parseInt(f[5]);
		} catch (NumberFormatException e) {
		}
		Component added = c;
		if (c instanceof JList || c instanceof JTextArea) {
			added = new JScrollPane(c);
			outer.put(f[1], added);
		}
		added.setBounds(x, y, w, h);
		if (added instanceof JComponent) {
			((JComponent) added).setPreferredSize(new Dimension(w, h));
		}
		target.add(added);
		controls.put(f[1], c);
		if (text != null) {
			labels.put(f[1], text);
		}
	}

	private static void moveInto(String id, String parentId, Map controls, Map outer, Map labels) {
		Component c = (Component) outer.get(id);
		if (c == null) {
			c = (Component) controls.get(id);
		}
		Object parent = controls.get(parentId);
		if (c == null || !(parent instanceof Container) || c == parent) {
			return;
		}
		if (c.getParent() != null) {
			c.getParent().remove(c);
		}
		if (parent instanceof JTabbedPane) {
			String tab = (String) labels.get(id);
			((JTabbedPane) parent).addTab(tab == null ? id : tab, c);
		} else if (parent instanceof JScrollPane) {
			((JScrollPane) parent).setViewportView(c);
		} else {
			((Container) parent).add(c);
		}
	}

	private static Component create(String type, String text, ClassLoader loader) {
		String t = type.startsWith("javax.swing.") ? type.substring(12) : type;
		if (t.equals("JLabel")) {
			return new JLabel(text);
		} else if (t.equals("JButton")) {
			return new JButton(text);
		} else if (t.equals("JCheckBox")) {
			return new JCheckBox(text);
		} else if (t.equals("JRadioButton")) {
			return new JRadioButton(text);
		} else if (t.equals("JTextField")) {
			return new JTextField(text);
		} else if (t.equals("JTextArea")) {
			return new JTextArea(text);
		} else if (t.equals("JComboBox")) {
			JComboBox box = new JComboBox();
			if (text != null) {
				box.setModel(new DefaultComboBoxModel(text.split("\\|", -1)));
			}
			return box;
		} else if (t.equals("JList")) {
			JList list = new JList();
			if (text != null) {
				list.setListData(text.split("\\|", -1));
			}
			return list;
		} else if (t.equals("JTabbedPane")) {
			return new JTabbedPane();
		} else if (t.equals("JScrollPane")) {
			return new JScrollPane();
		} else if (t.equals("JPanel")) {
			JPanel p = new JPanel(null);
			if (text != null) {
				p.setBorder(BorderFactory.createTitledBorder(text));
			}
			return p;
		}
		try {
			Component c = (Component) Class.forName(type, true, loader).newInstance();
			if (text != null) {
				if (c instanceof AbstractButton) {
					((AbstractButton) c).setText(text);
				} else if (c instanceof JLabel) {
					((JLabel) c).setText(text);
				} else if (c instanceof JTextComponent) {
					((JTextComponent) c).setText(text);
				}
			}
			return c;
		} catch (Exception e) {
			return null;
		} catch (LinkageError e) {
			return null;
		}
	}
}
