package com.tf.xcom.ccformat.dlgs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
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
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

import com.tf.common.i18n.LocaleManager;

/**
 * Reads a ".ui" dialog layout into a container with absolute positions and keeps the controls by
 * id.
 * <p>
 * The layout is UTF-8 text, one statement per line; blank lines and lines starting with '#' are
 * skipped:
 * <pre>
 * dialog &lt;title&gt; &lt;width&gt; &lt;height&gt;
 * &lt;type&gt; &lt;id&gt; &lt;x&gt; &lt;y&gt; &lt;width&gt; &lt;height&gt; [&lt;text&gt;]
 * in &lt;id&gt; &lt;parent id&gt;
 * </pre>
 * type is a short Swing class name (JLabel, JButton, JTextField, JPasswordField, JCheckBox,
 * JRadioButton, JToggleButton, JComboBox, JList, JSpinner, JPanel, JTabbedPane, JTextArea,
 * JScrollPane, JSeparator) or the fully qualified name of a component class with a public
 * no-argument constructor, which is created as it is (a javax.swing.JPanel keeps its flow layout)
 * and given the text. A title or text that is a key of the bundle is replaced by its value; the
 * text of a combo box or list is split at '|' into its items, the text of a panel becomes a titled
 * border (the outside of a compound border with a small padding inside).
 * A JList or an editable JTextArea is put into a JScrollPane of its bounds; the id names the inner
 * control (a read-only text area, such as a multi-line label, stands alone).
 * An "in" line moves a control (its scroll pane, if any) into a panel, a scroll pane or a tabbed
 * pane (as a tab titled with the control's text); its bounds are then relative to that parent.
 * <p>
 * The one loader of the ".ui" layouts: the frame dialogs, the Format Cells pages and the chart
 * pages load theirs with it.
 */
public class DialogLayout {

	private final Map controls = new HashMap();
	private final Map outer = new HashMap();
	private final Map texts = new HashMap();
	private ResourceBundle bundle;
	private String title;
	private Dimension size;

	/** Loads the layout at path (a resource of loader) into target; false when it is missing. */
	public boolean load(Container target, String path, String bundleName, ClassLoader loader) {
		if (loader == null) {
			loader = DialogLayout.class.getClassLoader();
		}
		if (bundleName != null) {
			bundle = loadBundle(bundleName.replace('/', '.'), loader);
		}
		if (path == null) {
			return false;
		}
		InputStream in = loader.getResourceAsStream(path.startsWith("/") ? path.substring(1) : path);
		if (in == null) {
			return false;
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
			// a broken layout keeps the controls read so far
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return true;
	}

	private static ResourceBundle loadBundle(String name, ClassLoader loader) {
		Locale locale;
		try {
			locale = LocaleManager.getLocale();
		} catch (RuntimeException e) {
			locale = Locale.getDefault();
		}
		try {
			return ResourceBundle.getBundle(name, locale == null ? Locale.getDefault() : locale, loader);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	private void parseLine(Container target, String line, ClassLoader loader) {
		String[] f = line.split("\\s+", 7);
		if (f[0].equals("dialog")) {
			parseDialog(line);
			return;
		}
		if (f[0].equals("in")) {
			if (f.length >= 3) {
				moveInto(f[1], f[2]);
			}
			return;
		}
		if (f.length < 6) {
			return;
		}
		String text = f.length > 6 ? localize(f[6].trim()) : null;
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
		if (c instanceof JList || c instanceof JTextArea && ((JTextArea) c).isEditable()) {
			added = new JScrollPane(c);
			outer.put(f[1], added);
		}
		if (c instanceof JButton && w > 0 && c.getPreferredSize().width > w) {
			// a button narrower than its text takes in its side margins, so the whole text shows
			Insets m = ((JButton) c).getMargin();
			int side = Math.max(0, m.left - (c.getPreferredSize().width - w + 1) / 2);
			((JButton) c).setMargin(new Insets(m.top, side, m.bottom, side));
		}
		added.setBounds(x, y, w, h);
		if (added instanceof JPanel && w == 0 && h == 0) {
			// A panel the dialog fills itself stacks what it adds (grid bag constraints) at their own sizes.
			((JPanel) added).setLayout(new java.awt.GridBagLayout());
		} else if (added instanceof JComponent) {
			((JComponent) added).setPreferredSize(new Dimension(w, h));
		}
		target.add(added);
		controls.put(f[1], c);
		if (text != null) {
			texts.put(f[1], text);
		}
	}

	/** dialog title width height; the title may hold spaces. */
	private void parseDialog(String line) {
		String[] f = line.split("\\s+");
		int n = f.length;
		if (n >= 4) {
			try {
				size = new Dimension(Integer.parseInt(f[n - 2]), Integer.parseInt(f[n - 1]));
				n -= 2;
			} catch (NumberFormatException e) {
			}
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 1; i < n; i++) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(f[i]);
		}
		if (sb.length() > 0) {
			title = localize(sb.toString());
		}
	}

	private void moveInto(String id, String parentId) {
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
			String tab = (String) texts.get(id);
			if (c instanceof JComponent) {
				Border b = ((JComponent) c).getBorder();
				if (b instanceof TitledBorder || b instanceof CompoundBorder) {
					((JComponent) c).setBorder(null);
				}
			}
			((JTabbedPane) parent).addTab(tab == null ? id : tab, c);
		} else if (parent instanceof JScrollPane) {
			((JScrollPane) parent).setViewportView(c);
		} else {
			((Container) parent).add(c);
		}
	}

	private Component create(String type, String text, ClassLoader loader) {
		if (type.equals("JLabel") || type.equals("label")) {
			return new JLabel(text);
		} else if (type.equals("JButton") || type.equals("button")) {
			return new JButton(text);
		} else if (type.equals("JToggleButton")) {
			return new JToggleButton(text);
		} else if (type.equals("JCheckBox") || type.equals("checkbox")) {
			return new JCheckBox(text);
		} else if (type.equals("JRadioButton") || type.equals("radio")) {
			return new JRadioButton(text);
		} else if (type.equals("JTextField") || type.equals("text")) {
			return new JTextField(text);
		} else if (type.equals("JPasswordField")) {
			return new JPasswordField(text);
		} else if (type.equals("JTextArea")) {
			return new JTextArea(text);
		} else if (type.equals("JComboBox") || type.equals("combo")) {
			JComboBox box = new JComboBox();
			if (text != null) {
				box.setModel(new DefaultComboBoxModel(split(text)));
			}
			return box;
		} else if (type.equals("JList") || type.equals("list")) {
			JList list = new JList();
			if (text != null) {
				list.setListData(split(text));
			}
			return list;
		} else if (type.equals("JSpinner")) {
			return new JSpinner();
		} else if (type.equals("JTabbedPane")) {
			return new JTabbedPane();
		} else if (type.equals("JScrollPane")) {
			return new JScrollPane();
		} else if (type.equals("JSeparator")) {
			return new JSeparator();
		} else if (type.equals("JPanel") || type.equals("panel") || type.equals("group")) {
			JPanel p = new JPanel(null);
			if (text != null) {
				p.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(text),
						BorderFactory.createEmptyBorder(2, 2, 2, 2)));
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

	private static String[] split(String text) {
		return text.split("\\|", -1);
	}

	/** The bundle's value of key, or key itself when there is none. */
	public String localize(String key) {
		String s = getString(key);
		return s != null ? s : key;
	}

	/** The bundle's value of key, or null. */
	public String getString(String key) {
		if (bundle != null && key != null) {
			try {
				return bundle.getString(key);
			} catch (MissingResourceException e) {
			}
		}
		return null;
	}

	public Component get(String id) {
		return (Component) controls.get(id);
	}

	/** The controls by id (the inner control of a scroll pane the layout added). */
	public Map getControls() {
		return controls;
	}

	public String getTitle() {
		return title;
	}

	public Dimension getSize() {
		return size;
	}
}
