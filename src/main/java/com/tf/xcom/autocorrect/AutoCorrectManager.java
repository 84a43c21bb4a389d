package com.tf.xcom.autocorrect;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import com.tf.common.control.MessageBox;
import com.tf.common.i18n.LocaleManager;
import com.tf.common.manager.HelpManager;

/**
 * AutoCorrect: a table of typed texts and their replacements, applied to the word just ended while
 * the user types. The table and the on/off switch live in autocorrect.txt in the user's
 * configuration folder (UTF-8; a line "enabled=true|false", then one "text TAB replacement" a
 * line). Without that file a short built-in table of common typing errors and symbols is used.
 */
public class AutoCorrectManager {

	/** Name of the settings file in the configuration folder. */
	public static final String FILE_NAME = "autocorrect.txt";

	/** Characters that end a word; the cell editor's own list. */
	static final String SEPARATORS = " \t\n\r`~!@#$%^&*()-_=+\\|[{}];:'\"<>,./?\u00a9\u00ae\u2122";

	private static final String[] DEFAULTS = {
		"(c)", "\u00a9", "(r)", "\u00ae", "(tm)", "\u2122", "...", "\u2026",
		"i", "I", "teh", "the", "hte", "the", "taht", "that", "thsi", "this", "adn", "and", "yuo", "you",
		"wich", "which", "becuase", "because", "beleive", "believe", "recieve", "receive", "acheive", "achieve",
		"definately", "definitely", "seperate", "separate", "occured", "occurred", "untill", "until",
		"accomodate", "accommodate", "freind", "friend", "goverment", "government", "thier", "their",
		"wierd", "weird", "tommorow", "tomorrow", "truely", "truly", "alot", "a lot", "dont", "don't",
		"doesnt", "doesn't", "didnt", "didn't", "isnt", "isn't", "wasnt", "wasn't", "couldnt", "couldn't",
		"shouldnt", "shouldn't", "wouldnt", "wouldn't", "arent", "aren't", "havent", "haven't",
		"thats", "that's", "youre", "you're", "im", "I'm", "ive", "I've", "occurence", "occurrence",
		"neccessary", "necessary", "existance", "existence", "calender", "calendar", "enviroment", "environment"
	};

	private static AutoCorrectManager instance;

	private final Map<String, String> entries = new TreeMap<String, String>();
	private boolean enabled = true;
	private String directory;
	private ResourceBundle bundle;

	private AutoCorrectManager() {
	}

	/** The shared manager, with the settings of the configuration folder read on first use. */
	public static synchronized AutoCorrectManager getInstance() {
		if (instance == null) {
			instance = new AutoCorrectManager();
			instance.read(HelpManager.getInstance().getConfigDirectory());
		}
		return instance;
	}

	// ---- settings

	/**
	 * Reads the settings of the given folder (the user's settings folder) and then, when a screen
	 * is available, shows the AutoCorrect dialog over the active window, where the user switches
	 * AutoCorrect on or off and edits the table; OK saves the settings back to that folder.
	 */
	public void load(String settingsDirectory) {
		read(settingsDirectory);
		if (!GraphicsEnvironment.isHeadless()) {
			showOptions(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
		}
	}

	/** Reads the settings of the folder (the built-in table when it holds none). */
	public synchronized void read(String settingsDirectory) {
		directory = settingsDirectory;
		entries.clear();
		enabled = true;
		File file = getSettingsFile();
		if (file == null || !file.isFile()) {
			for (int i = 0; i + 1 < DEFAULTS.length; i += 2) {
				entries.put(DEFAULTS[i], DEFAULTS[i + 1]);
			}
			return;
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					int tab = line.indexOf('\t');
					if (tab > 0) {
						entries.put(line.substring(0, tab), line.substring(tab + 1));
					} else if (line.startsWith("enabled=")) {
						enabled = Boolean.valueOf(line.substring(8).trim()).booleanValue();
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// unreadable settings leave what was read so far
		}
	}

	/** Writes the settings to the folder they were read from. */
	public synchronized void save() throws IOException {
		File file = getSettingsFile();
		if (file == null) {
			throw new IOException("no settings folder");
		}
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory()) {
			dir.mkdirs();
		}
		Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
		try {
			out.write("# AutoCorrect: text TAB replacement\n");
			out.write("enabled=" + enabled + "\n");
			for (Map.Entry<String, String> e : entries.entrySet()) {
				out.write(e.getKey());
				out.write('\t');
				out.write(e.getValue());
				out.write('\n');
			}
		} finally {
			out.close();
		}
	}

	/** The settings file, or null before a folder is known. */
	public synchronized File getSettingsFile() {
		return directory != null ? new File(directory, FILE_NAME) : null;
	}

	public synchronized boolean isEnabled() {
		return enabled;
	}

	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** A copy of the table, sorted by typed text. */
	public synchronized Map<String, String> getEntries() {
		return new TreeMap<String, String>(entries);
	}

	/** Replaces the whole table. */
	public synchronized void setEntries(Map<String, String> table) {
		entries.clear();
		for (Map.Entry<String, String> e : table.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}

	/** Adds or changes an entry; a text with a tab, a line break or no characters is refused. */
	public synchronized boolean put(String text, String replacement) {
		if (!isValidText(text) || replacement == null || replacement.indexOf('\n') >= 0 || replacement.indexOf('\r') >= 0) {
			return false;
		}
		entries.put(text, replacement);
		return true;
	}

	public synchronized void remove(String text) {
		entries.remove(text);
	}

	static boolean isValidText(String text) {
		if (text == null || text.trim().length() == 0) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			if (Character.isWhitespace(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	// ---- correcting

	/**
	 * Corrects the word just ended at the end of text (the current line before the caret). The
	 * word ends at a trailing separator, or at the end of the text when lineEnded says the line was
	 * just ended. The whitespace-delimited last token is looked up first ("(c)"), then the run of
	 * word characters before the separator ("teh" in "(teh)"). A lower-case entry also matches the
	 * word capitalized or in capitals and is then written the same way. Returns the text with the
	 * replacement, or the text unchanged.
	 */
	public synchronized String correct(String text, boolean lineEnded) {
		if (text == null || text.length() == 0 || !enabled) {
			return text;
		}
		char last = text.charAt(text.length() - 1);
		boolean separated = SEPARATORS.indexOf(last) >= 0;
		if (!separated && !lineEnded) {
			return text;
		}
		if (lineEnded && !Character.isWhitespace(last)) {
			String r = correctEnd(text, "", false);
			if (r != null) {
				return r;
			}
		}
		String r = separated ? correctEnd(text.substring(0, text.length() - 1), text.substring(text.length() - 1), true)
				: correctEnd(text, "", true);
		return r != null ? r : text;
	}

	/** Replaces the last token of body (or its last word) and appends sep; null when none matches. */
	private String correctEnd(String body, String sep, boolean wordToo) {
		int ws = body.length();
		while (ws > 0 && !Character.isWhitespace(body.charAt(ws - 1))) {
			ws--;
		}
		String token = body.substring(ws);
		String replacement = lookup(token);
		if (replacement == null) {
			if (!wordToo) {
				return null;
			}
			int w = body.length();
			while (w > ws && SEPARATORS.indexOf(body.charAt(w - 1)) < 0) {
				w--;
			}
			if (w == body.length() || w == ws) {
				return null;
			}
			token = body.substring(w);
			replacement = lookup(token);
			if (replacement == null) {
				return null;
			}
		}
		return body.substring(0, body.length() - token.length()) + replacement + sep;
	}

	private String lookup(String token) {
		if (token.length() == 0) {
			return null;
		}
		String r = entries.get(token);
		if (r != null) {
			return r;
		}
		String lower = token.toLowerCase();
		r = entries.get(lower);
		if (r == null) {
			return null;
		}
		if (token.length() > 1 && token.equals(token.toUpperCase())) {
			return r.toUpperCase();
		}
		if (Character.isUpperCase(token.charAt(0)) && r.length() > 0) {
			return Character.toUpperCase(r.charAt(0)) + r.substring(1);
		}
		return r;
	}

	// ---- the dialog

	/** Shows the AutoCorrect dialog; OK takes its settings and saves them. */
	public void showOptions(Window owner) {
		OptionsDialog d = new OptionsDialog(owner, this);
		d.setLocationRelativeTo(owner);
		d.setVisible(true);
	}

	String getString(String key) {
		try {
			if (bundle == null) {
				bundle = ResourceBundle.getBundle("com.tf.xcom.autocorrect.resources.AutoCorrectResource",
						LocaleManager.getCurrentLocale(), AutoCorrectManager.class.getClassLoader());
			}
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/** The AutoCorrect dialog, working on a copy of the settings until OK. */
	static final class OptionsDialog extends JDialog {
		private final AutoCorrectManager manager;
		private final JCheckBox enabledBox;
		private final JTextField replaceField = new JTextField(12);
		private final JTextField withField = new JTextField(24);
		private final JButton addButton;
		private final JButton deleteButton;
		private final List<String[]> rows = new ArrayList<String[]>();
		private final TableModel model = new TableModel();
		private final JTable table;

		OptionsDialog(Window owner, AutoCorrectManager manager) {
			super(owner, manager.getString("IDS_TITLE"), Dialog.ModalityType.APPLICATION_MODAL);
			this.manager = manager;
			// made here: the table asks the model for its column names, which need the manager
			table = new JTable(model);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			for (Map.Entry<String, String> e : manager.getEntries().entrySet()) {
				rows.add(new String[] {e.getKey(), e.getValue()});
			}
			enabledBox = new JCheckBox(manager.getString("IDS_REPLACE_AS_YOU_TYPE"), manager.isEnabled());
			enabledBox.setName("enabled");
			replaceField.setName("replace");
			withField.setName("with");
			table.setName("entries");
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getTableHeader().setReorderingAllowed(false);
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					int r = table.getSelectedRow();
					if (!e.getValueIsAdjusting() && r >= 0) {
						replaceField.setText(rows.get(r)[0]);
						withField.setText(rows.get(r)[1]);
					}
					updateButtons();
				}
			});
			DocumentListener dl = new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					updateButtons();
				}

				public void removeUpdate(DocumentEvent e) {
					updateButtons();
				}

				public void changedUpdate(DocumentEvent e) {
					updateButtons();
				}
			};
			replaceField.getDocument().addDocumentListener(dl);
			withField.getDocument().addDocumentListener(dl);

			addButton = new JButton(manager.getString("IDS_ADD"));
			addButton.setName("add");
			addButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addEntry();
				}
			});
			deleteButton = new JButton(manager.getString("IDS_DELETE"));
			deleteButton.setName("delete");
			deleteButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					deleteEntry();
				}
			});
			JButton ok = new JButton(manager.getString("IDS_OK"));
			ok.setName("ok");
			ok.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					apply();
				}
			});
			ActionListener cancel = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			};
			JButton cancelButton = new JButton(manager.getString("IDS_CANCEL"));
			cancelButton.setName("cancel");
			cancelButton.addActionListener(cancel);
			getRootPane().registerKeyboardAction(cancel, KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_IN_FOCUSED_WINDOW);

			JPanel fields = new JPanel(new GridBagLayout());
			GridBagConstraints gc = new GridBagConstraints();
			gc.insets = new Insets(2, 2, 2, 2);
			gc.anchor = GridBagConstraints.WEST;
			gc.fill = GridBagConstraints.HORIZONTAL;
			gc.gridx = 0;
			gc.gridy = 0;
			fields.add(new JLabel(manager.getString("IDS_REPLACE")), gc);
			gc.gridx = 1;
			gc.weightx = 1;
			fields.add(new JLabel(manager.getString("IDS_WITH")), gc);
			gc.gridx = 0;
			gc.gridy = 1;
			gc.weightx = 0;
			fields.add(replaceField, gc);
			gc.gridx = 1;
			gc.weightx = 1;
			fields.add(withField, gc);

			JPanel north = new JPanel(new BorderLayout(4, 4));
			north.add(enabledBox, BorderLayout.NORTH);
			north.add(fields, BorderLayout.CENTER);
			JPanel side = new JPanel(new GridLayout(0, 1, 4, 4));
			side.add(addButton);
			side.add(deleteButton);
			JPanel east = new JPanel(new BorderLayout());
			east.add(side, BorderLayout.NORTH);
			JPanel center = new JPanel(new BorderLayout(4, 4));
			JScrollPane scroll = new JScrollPane(table);
			scroll.setPreferredSize(new java.awt.Dimension(360, 220));
			center.add(scroll, BorderLayout.CENTER);
			center.add(east, BorderLayout.EAST);
			JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			south.add(ok);
			south.add(cancelButton);

			JPanel content = new JPanel(new BorderLayout(8, 8));
			content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			content.add(north, BorderLayout.NORTH);
			content.add(center, BorderLayout.CENTER);
			content.add(south, BorderLayout.SOUTH);
			setContentPane(content);
			getRootPane().setDefaultButton(ok);
			updateButtons();
			pack();
		}

		private int indexOf(String text) {
			for (int i = 0; i < rows.size(); i++) {
				if (rows.get(i)[0].equals(text)) {
					return i;
				}
			}
			return -1;
		}

		void updateButtons() {
			String text = replaceField.getText();
			boolean exists = indexOf(text) >= 0;
			addButton.setText(manager.getString(exists ? "IDS_CHANGE" : "IDS_ADD"));
			addButton.setEnabled(isValidText(text) && withField.getText().length() > 0);
			deleteButton.setEnabled(exists);
		}

		void addEntry() {
			String text = replaceField.getText();
			String with = withField.getText();
			if (!isValidText(text) || with.length() == 0) {
				return;
			}
			int i = indexOf(text);
			if (i >= 0) {
				rows.get(i)[1] = with;
			} else {
				i = 0;
				while (i < rows.size() && rows.get(i)[0].compareTo(text) < 0) {
					i++;
				}
				rows.add(i, new String[] {text, with});
			}
			model.fireTableDataChanged();
			table.getSelectionModel().setSelectionInterval(i, i);
			table.scrollRectToVisible(table.getCellRect(i, 0, true));
			updateButtons();
		}

		void deleteEntry() {
			int i = indexOf(replaceField.getText());
			if (i >= 0) {
				rows.remove(i);
				model.fireTableDataChanged();
				replaceField.setText("");
				withField.setText("");
			}
			updateButtons();
		}

		void apply() {
			Map<String, String> table = new TreeMap<String, String>();
			for (String[] r : rows) {
				table.put(r[0], r[1]);
			}
			manager.setEntries(table);
			manager.setEnabled(enabledBox.isSelected());
			try {
				manager.save();
			} catch (IOException e) {
				MessageBox.showMessage(this, e.getLocalizedMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
			}
			dispose();
		}

		final class TableModel extends AbstractTableModel {
			public int getRowCount() {
				return rows.size();
			}

			public int getColumnCount() {
				return 2;
			}

			public String getColumnName(int column) {
				return manager.getString(column == 0 ? "IDS_REPLACE" : "IDS_WITH");
			}

			public Object getValueAt(int row, int column) {
				return rows.get(row)[column];
			}
		}
	}
}
