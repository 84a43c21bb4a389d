package com.tf.xcom.ccformat.dlgs;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Loads the controls of a format page from a ".ui" layout resource into a container with absolute
 * positions, and keeps them by id.
 * <p>
 * The layout is UTF-8 text, one control per line: {@code type id x y width height [text]}. Blank
 * lines and lines starting with '#' are skipped. type is one of label, button, checkbox, radio,
 * text, combo, list, panel, group (a panel with a titled border) or the fully qualified name of a
 * component class with a public no-argument constructor. A text that is a key of the bundle
 * (for example IDS_...) is replaced by the bundle's value. A control whose id is given again later
 * with type "in" and a parent id ({@code in id parentId}) is moved into that panel.
 */
class PageLayout {

	private final Map controls = new HashMap();
	private ResourceBundle bundle;

	/** Loads the layout into target. A missing layout resource leaves the page empty. */
	void load(Container target, String path, String bundleName, ClassLoader loader) {
		if (loader == null) {
			loader = PageLayout.class.getClassLoader();
		}
		if (bundleName != null) {
			try {
				bundle = ResourceBundle.getBundle(bundleName.replace('/', '.'), java.util.Locale.getDefault(), loader);
			} catch (MissingResourceException e) {
				bundle = null;
			}
		}
		InputStream in = loader.getResourceAsStream(path);
		if (in == null) {
			return;
		}
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				parseLine(target, line, loader);
			}
		} catch (IOException e) {
			// a broken layout leaves the controls read so far
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	private void parseLine(Container target, String line, ClassLoader loader) {
		String[] f = line.split("\\s+", 7);
		if (f.length >= 3 && f[0].equals("in")) {
			Component c = (Component) controls.get(f[1]);
			Object parent = controls.get(f[2]);
			if (c != null && parent instanceof Container) {
				c.getParent().remove(c);
				((Container) parent).add(c);
			}
			return;
		}
		if (f.length < 6) {
			return;
		}
		String text = f.length > 6 ? localize(f[6]) : null;
		Component c = create(f[0], text, loader);
		if (c == null) {
			return;
		}
		c.setName(f[1]);
		try {
			c.setBounds(Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]),
					Integer.parseInt(f[5]));
		} catch (NumberFormatException e) {
		}
		Component added = c;
		if (c instanceof JList) {
			JScrollPane sp = new JScrollPane(c);
			sp.setBounds(c.getBounds());
			added = sp;
		}
		target.add(added);
		controls.put(f[1], c);
	}

	private Component create(String type, String text, ClassLoader loader) {
		if (type.equals("label")) {
			return new JLabel(text);
		} else if (type.equals("button")) {
			return new JButton(text);
		} else if (type.equals("checkbox")) {
			return new JCheckBox(text);
		} else if (type.equals("radio")) {
			return new JRadioButton(text);
		} else if (type.equals("text")) {
			return new JTextField(text);
		} else if (type.equals("combo")) {
			return new JComboBox();
		} else if (type.equals("list")) {
			return new JList();
		} else if (type.equals("panel") || type.equals("group")) {
			JPanel p = new JPanel(null);
			if (type.equals("group")) {
				p.setBorder(BorderFactory.createTitledBorder(text));
			}
			return p;
		}
		try {
			Class cls = Class.forName(type, true, loader);
			Component c = (Component) cls.newInstance();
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

	String localize(String key) {
		if (key == null) {
			return null;
		}
		if (bundle != null) {
			try {
				return bundle.getString(key);
			} catch (MissingResourceException e) {
			}
		}
		return key;
	}

	/** The text for key from the bundle, or null when there is none. */
	String getString(String key) {
		if (bundle != null && key != null) {
			try {
				return bundle.getString(key);
			} catch (MissingResourceException e) {
			}
		}
		return null;
	}

	Component get(String id) {
		return (Component) controls.get(id);
	}

	void put(String id, Component c) {
		controls.put(id, c);
	}
}
