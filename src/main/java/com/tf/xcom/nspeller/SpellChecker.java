package com.tf.xcom.nspeller;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.tf.common.control.MessageBox;
import com.tf.common.i18n.LocaleManager;
import com.tf.common.manager.HelpManager;

/**
 * Checks words against a word list and suggests replacements.
 * <p>
 * The word list is a plain text file with one word per line, by default Debian's
 * /usr/share/dict/words (package wamerican); the system property tfcalc.dictionary names another
 * file. A word listed in lower case is also right capitalized or in capitals; a word listed with
 * capitals must keep them. The user's own words are kept in user.dic in the configuration folder
 * and count as right too, as do the words ignored with "Ignore All" while the program runs.
 * Suggestions are the listed words within two edits, a swap of neighbouring letters or a left-out
 * letter counting less than a wrong or an extra letter.
 */
public class SpellChecker {

	/** System property naming the word list file. */
	public static final String DICTIONARY_PROPERTY = "tfcalc.dictionary";

	/** The word list used when the property is not set. */
	public static final String DEFAULT_DICTIONARY = "/usr/share/dict/words";

	/** Name of the user dictionary file in the configuration folder. */
	public static final String USER_DICTIONARY = "user.dic";

	private static final int MAX_SUGGESTIONS = 8;
	private static final int MAX_COST = 8;

	private static SpellChecker instance;

	private String dictionaryPath;
	private Set<String> words;
	private String[] entries;
	private String[] lowerEntries;
	private final Set<String> userWords = new TreeSet<String>();
	private final Set<String> ignored = new HashSet<String>();
	private File userFile;

	private ResourceBundle bundle;

	private SpellChecker() {
	}

	public static synchronized SpellChecker getInstance() {
		if (instance == null) {
			instance = new SpellChecker();
		}
		return instance;
	}

	// ---- word list

	/** The path of the word list: the tfcalc.dictionary property, else /usr/share/dict/words. */
	public static String getDictionaryPath() {
		String path = System.getProperty(DICTIONARY_PROPERTY);
		if (path == null || path.trim().length() == 0) {
			return DEFAULT_DICTIONARY;
		}
		return path.trim();
	}

	/** The user dictionary file in the configuration folder. */
	public static File getUserDictionaryFile() {
		return new File(HelpManager.getInstance().getConfigDirectory(), USER_DICTIONARY);
	}

	/** Whether the word list could be read. Loads it (and the user dictionary) when needed. */
	public synchronized boolean isDictionaryAvailable() {
		ensureLoaded();
		return words != null;
	}

	private void ensureLoaded() {
		String path = getDictionaryPath();
		if (!path.equals(dictionaryPath)) {
			dictionaryPath = path;
			words = readWordList(new File(path));
			entries = null;
			lowerEntries = null;
		}
		File uf = getUserDictionaryFile();
		if (!uf.equals(userFile)) {
			userFile = uf;
			reloadUserWords();
		}
	}

	private static Set<String> readWordList(File file) {
		if (!file.isFile()) {
			return null;
		}
		Set<String> set = new HashSet<String>(200000);
		try {
			for (String w : readLines(file)) {
				set.add(w);
			}
		} catch (IOException e) {
			return null;
		}
		return set;
	}

	private static List<String> readLines(File file) throws IOException {
		List<String> list = new ArrayList<String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = normalize(line.trim());
				if (line.length() > 0 && !line.startsWith("#")) {
					list.add(line);
				}
			}
		} finally {
			in.close();
		}
		return list;
	}

	// ---- user dictionary and ignored words

	/** Reads the user dictionary file again. */
	public synchronized void reloadUserWords() {
		userWords.clear();
		entries = null;
		lowerEntries = null;
		File file = userFile != null ? userFile : getUserDictionaryFile();
		if (file.isFile()) {
			try {
				userWords.addAll(readLines(file));
			} catch (IOException e) {
				// an unreadable user dictionary counts as empty
			}
		}
	}

	/** The words of the user dictionary, sorted. */
	public synchronized String[] getUserWords() {
		ensureLoaded();
		return userWords.toArray(new String[userWords.size()]);
	}

	/** Adds a word to the user dictionary and saves it. */
	public synchronized boolean addUserWord(String word) throws IOException {
		ensureLoaded();
		String w = normalize(word != null ? word.trim() : "");
		if (w.length() == 0 || !userWords.add(w)) {
			return false;
		}
		entries = null;
		lowerEntries = null;
		saveUserWords();
		return true;
	}

	/** Removes a word from the user dictionary and saves it. */
	public synchronized boolean removeUserWord(String word) throws IOException {
		ensureLoaded();
		if (word == null || !userWords.remove(word)) {
			return false;
		}
		entries = null;
		lowerEntries = null;
		saveUserWords();
		return true;
	}

	private void saveUserWords() throws IOException {
		File file = userFile != null ? userFile : getUserDictionaryFile();
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory()) {
			dir.mkdirs();
		}
		Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
		try {
			for (String w : userWords) {
				out.write(w);
				out.write('\n');
			}
		} finally {
			out.close();
		}
	}

	/** Counts the word as right for the rest of this run of the program. */
	public synchronized void ignoreAll(String word) {
		if (word != null) {
			ignored.add(trimQuotes(normalize(word)));
		}
	}

	// ---- checking

	/** Whether a piece of text is a word to check: it has a letter and no digit. */
	public static boolean isWord(String piece) {
		if (piece == null) {
			return false;
		}
		boolean letter = false;
		for (int i = 0; i < piece.length(); i++) {
			char c = piece.charAt(i);
			if (Character.isDigit(c)) {
				return false;
			}
			if (Character.isLetter(c)) {
				letter = true;
			}
		}
		return letter;
	}

	/**
	 * Whether the word is spelled right. Pieces that are not words (spaces, punctuation, numbers)
	 * count as right, and so does every word when no word list is available.
	 */
	public synchronized boolean isCorrect(String word) {
		if (!isWord(word)) {
			return true;
		}
		ensureLoaded();
		if (words == null) {
			return true;
		}
		String w = trimQuotes(normalize(word));
		if (w.length() == 0 || known(w)) {
			return true;
		}
		String lower = w.toLowerCase();
		boolean upper = isUpperCase(w);
		if ((upper || isCapitalized(w)) && known(lower)) {
			return true;
		}
		if (upper && known(capitalize(lower))) {
			return true;
		}
		if (w.endsWith("'s") && w.length() > 2) {
			return isCorrect(w.substring(0, w.length() - 2));
		}
		return false;
	}

	private boolean known(String w) {
		return words.contains(w) || userWords.contains(w) || ignored.contains(w);
	}

	/**
	 * Listed words close to the word, best first, in the word's capitalization; empty when none
	 * is close or no word list is available.
	 */
	public synchronized String[] suggest(String word) {
		if (!isWord(word)) {
			return new String[0];
		}
		ensureLoaded();
		if (words == null) {
			return new String[0];
		}
		String w = trimQuotes(normalize(word));
		final String target = w.toLowerCase();
		if (entries == null) {
			Set<String> all = new LinkedHashSet<String>(words);
			all.addAll(userWords);
			entries = all.toArray(new String[all.size()]);
			lowerEntries = new String[entries.length];
			for (int i = 0; i < entries.length; i++) {
				lowerEntries[i] = entries[i].toLowerCase();
			}
		}
		boolean apostrophe = target.indexOf('\'') >= 0;
		final boolean lowerWord = w.equals(target);
		List<Candidate> found = new ArrayList<Candidate>();
		for (int i = 0; i < entries.length; i++) {
			String e = lowerEntries[i];
			if (Math.abs(e.length() - target.length()) > 2) {
				continue;
			}
			if (!apostrophe && e.indexOf('\'') >= 0) {
				continue;
			}
			int cost = distance(target, e, MAX_COST);
			if (cost <= MAX_COST) {
				found.add(new Candidate(entries[i], cost));
			}
		}
		// a missing space: "alot" -> "a lot"
		for (int i = 1; i < target.length(); i++) {
			String a = target.substring(0, i);
			String b = target.substring(i);
			if ((a.length() > 1 || a.equals("a")) && b.length() > 2 && words.contains(a) && words.contains(b)) {
				found.add(new Candidate(a + " " + b, 3));
			}
		}
		Collections.sort(found, new Comparator<Candidate>() {
			public int compare(Candidate x, Candidate y) {
				if (x.cost != y.cost) {
					return x.cost - y.cost;
				}
				boolean fx = x.word.length() > 0 && Character.toLowerCase(x.word.charAt(0)) == target.charAt(0);
				boolean fy = y.word.length() > 0 && Character.toLowerCase(y.word.charAt(0)) == target.charAt(0);
				if (fx != fy) {
					return fx ? -1 : 1;
				}
				if (lowerWord) {
					boolean lx = x.word.equals(x.word.toLowerCase());
					boolean ly = y.word.equals(y.word.toLowerCase());
					if (lx != ly) {
						return lx ? -1 : 1;
					}
				}
				int dx = Math.abs(x.word.length() - target.length());
				int dy = Math.abs(y.word.length() - target.length());
				if (dx != dy) {
					return dx - dy;
				}
				return x.word.compareTo(y.word);
			}
		});
		Set<String> out = new LinkedHashSet<String>();
		Set<String> seen = new HashSet<String>();
		for (int i = 0; i < found.size() && out.size() < MAX_SUGGESTIONS; i++) {
			String s = matchCase(w, found.get(i).word);
			if (seen.add(s.toLowerCase())) {
				out.add(s);
			}
		}
		return out.toArray(new String[out.size()]);
	}

	private static final class Candidate {
		final String word;
		final int cost;

		Candidate(String word, int cost) {
			this.word = word;
			this.cost = cost;
		}
	}

	/**
	 * Weighted edit distance from the typed word a to the listed word b: swapping two neighbouring
	 * letters costs 2, a letter left out of a costs 3, an extra or a wrong letter in a costs 4.
	 * Returns max + 1 as soon as the distance must exceed max.
	 */
	static int distance(String a, String b, int max) {
		int n = a.length();
		int m = b.length();
		int[] prev2 = new int[m + 1];
		int[] prev = new int[m + 1];
		int[] cur = new int[m + 1];
		for (int j = 0; j <= m; j++) {
			prev[j] = 3 * j;
		}
		for (int i = 1; i <= n; i++) {
			cur[0] = 4 * i;
			int rowMin = cur[0];
			char ca = a.charAt(i - 1);
			for (int j = 1; j <= m; j++) {
				char cb = b.charAt(j - 1);
				int d = prev[j - 1] + (ca == cb ? 0 : 4);
				d = Math.min(d, prev[j] + 4);
				d = Math.min(d, cur[j - 1] + 3);
				if (i > 1 && j > 1 && ca == b.charAt(j - 2) && a.charAt(i - 2) == cb && ca != cb) {
					d = Math.min(d, prev2[j - 2] + 2);
				}
				cur[j] = d;
				if (d < rowMin) {
					rowMin = d;
				}
			}
			if (rowMin > max) {
				return max + 1;
			}
			int[] t = prev2;
			prev2 = prev;
			prev = cur;
			cur = t;
		}
		return prev[m];
	}

	// ---- case and form of words

	static String normalize(String s) {
		return s.replace('\u2019', '\'').replace('\u2018', '\'');
	}

	private static String trimQuotes(String w) {
		int a = 0;
		int b = w.length();
		while (a < b && w.charAt(a) == '\'') {
			a++;
		}
		while (b > a && w.charAt(b - 1) == '\'') {
			b--;
		}
		return w.substring(a, b);
	}

	private static boolean isUpperCase(String w) {
		return w.length() > 1 && w.equals(w.toUpperCase()) && !w.equals(w.toLowerCase());
	}

	private static boolean isCapitalized(String w) {
		return w.length() > 0 && Character.isUpperCase(w.charAt(0)) && w.substring(1).equals(w.substring(1).toLowerCase());
	}

	private static String capitalize(String w) {
		return w.length() == 0 ? w : Character.toUpperCase(w.charAt(0)) + w.substring(1);
	}

	/** The suggestion written the way the word was: in capitals or capitalized. */
	private static String matchCase(String word, String suggestion) {
		if (isUpperCase(word)) {
			return suggestion.toUpperCase();
		}
		if (word.length() > 0 && Character.isUpperCase(word.charAt(0))) {
			return capitalize(suggestion);
		}
		return suggestion;
	}

	// ---- the spell check

	/**
	 * Checks the client's text. Each misspelled word is shown (client.applyFind) in a modal
	 * Spelling dialog over parent's window, where the user ignores it (once or always), adds it to
	 * the user dictionary, or changes it (here or everywhere after) to a suggestion or a typed
	 * word; changes go back through client.replaceCurrent. Returns when the text is used up (the
	 * client is told through reportEnd and the user by a message) or the user cancels.
	 */
	public void check(Component parent, SpellerClient client) {
		if (client == null || !checkDictionary(parent)) {
			return;
		}
		Session session = new Session(this, client);
		if (session.advance()) {
			SpellDialog dialog = new SpellDialog(ownerOf(parent), this, session);
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
		}
		if (session.finished) {
			client.reportEnd();
			MessageBox.showMessage(parent, getString("IDS_CHECK_COMPLETE"), getString("IDS_SPELLING_TITLE"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Shows the user dictionary in a modal dialog over parent's window, where words are added to
	 * and removed from it. Each change is saved at once.
	 */
	public void check(Component parent) {
		synchronized (this) {
			ensureLoaded();
			reloadUserWords();
		}
		UserDictionaryDialog dialog = new UserDictionaryDialog(ownerOf(parent), this);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}

	private boolean checkDictionary(Component parent) {
		if (isDictionaryAvailable()) {
			return true;
		}
		MessageBox.showMessage(parent, getString("IDS_NO_DICTIONARY").replace("{0}", getDictionaryPath()),
				getString("IDS_SPELLING_TITLE"), JOptionPane.ERROR_MESSAGE);
		return false;
	}

	private static Window ownerOf(Component c) {
		if (c == null) {
			return null;
		}
		if (c instanceof Window) {
			return (Window) c;
		}
		return SwingUtilities.getWindowAncestor(c);
	}

	String getString(String key) {
		try {
			if (bundle == null) {
				bundle = ResourceBundle.getBundle("com.tf.xcom.nspeller.resources.SpellerResource",
						LocaleManager.getCurrentLocale(), SpellChecker.class.getClassLoader());
			}
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/** One run over a client's text. */
	static final class Session {
		final SpellChecker checker;
		final SpellerClient client;
		final Map<String, String> changeAll = new HashMap<String, String>();
		String word;
		boolean finished;

		Session(SpellChecker checker, SpellerClient client) {
			this.checker = checker;
			this.client = client;
		}

		/** Moves to the next misspelled word; false (and finished) when the text is used up. */
		boolean advance() {
			while (true) {
				String piece = client.nextCandidate();
				if (piece == null) {
					word = null;
					finished = true;
					return false;
				}
				if (!isWord(piece)) {
					continue;
				}
				String change = changeAll.get(piece);
				if (change != null) {
					client.replaceCurrent(change);
					continue;
				}
				if (checker.isCorrect(piece)) {
					continue;
				}
				word = piece;
				client.applyFind();
				return true;
			}
		}

		void change(String replacement, boolean all) {
			if (replacement != null && !replacement.equals(word)) {
				if (all) {
					changeAll.put(word, replacement);
				}
				client.replaceCurrent(replacement);
			}
		}
	}

	/** The Spelling dialog. */
	static final class SpellDialog extends JDialog {
		private final SpellChecker checker;
		private final Session session;
		private final JTextField wordField = new JTextField(24);
		private final JTextField changeField = new JTextField(24);
		private final DefaultListModel<String> suggestionModel = new DefaultListModel<String>();
		private final JList<String> suggestionList = new JList<String>(suggestionModel);
		private final JButton changeButton;

		SpellDialog(Window owner, SpellChecker checker, Session session) {
			super(owner, checker.getString("IDS_SPELLING_TITLE"), Dialog.ModalityType.APPLICATION_MODAL);
			this.checker = checker;
			this.session = session;
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

			wordField.setEditable(false);
			wordField.setName("word");
			changeField.setName("changeTo");
			suggestionList.setName("suggestions");
			suggestionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			suggestionList.setVisibleRowCount(8);
			suggestionList.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					String s = suggestionList.getSelectedValue();
					if (!e.getValueIsAdjusting() && s != null) {
						changeField.setText(s);
						SpellDialog.this.session.client.onSuggestion(s);
					}
				}
			});
			suggestionList.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2 && suggestionList.getSelectedValue() != null) {
						change(false);
					}
				}
			});

			JPanel fields = new JPanel(new GridBagLayout());
			GridBagConstraints gc = new GridBagConstraints();
			gc.insets = new Insets(2, 2, 2, 2);
			gc.anchor = GridBagConstraints.WEST;
			gc.fill = GridBagConstraints.HORIZONTAL;
			gc.gridx = 0;
			gc.gridy = 0;
			fields.add(new JLabel(checker.getString("IDS_NOT_IN_DICTIONARY")), gc);
			gc.gridy++;
			fields.add(wordField, gc);
			gc.gridy++;
			fields.add(new JLabel(checker.getString("IDS_CHANGE_TO")), gc);
			gc.gridy++;
			fields.add(changeField, gc);
			gc.gridy++;
			fields.add(new JLabel(checker.getString("IDS_SUGGESTIONS")), gc);
			gc.gridy++;
			gc.weightx = 1;
			gc.weighty = 1;
			gc.fill = GridBagConstraints.BOTH;
			fields.add(new JScrollPane(suggestionList), gc);

			JPanel buttons = new JPanel(new GridLayout(0, 1, 4, 4));
			buttons.add(button("ignore", "IDS_IGNORE_ONCE", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					next();
				}
			}));
			buttons.add(button("ignoreAll", "IDS_IGNORE_ALL", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SpellDialog.this.checker.ignoreAll(SpellDialog.this.session.word);
					next();
				}
			}));
			buttons.add(button("add", "IDS_ADD", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						SpellDialog.this.checker.addUserWord(trimQuotes(normalize(SpellDialog.this.session.word)));
					} catch (IOException ex) {
						MessageBox.showMessage(SpellDialog.this, ex.getLocalizedMessage(),
								SpellDialog.this.checker.getString("IDS_SPELLING_TITLE"), JOptionPane.ERROR_MESSAGE);
					}
					next();
				}
			}));
			changeButton = button("change", "IDS_CHANGE", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					change(false);
				}
			});
			buttons.add(changeButton);
			buttons.add(button("changeAll", "IDS_CHANGE_ALL", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					change(true);
				}
			}));
			ActionListener cancel = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			};
			buttons.add(button("cancel", "IDS_CANCEL", cancel));
			getRootPane().registerKeyboardAction(cancel, KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_IN_FOCUSED_WINDOW);
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					dispose();
				}
			});

			JPanel east = new JPanel(new BorderLayout());
			east.add(buttons, BorderLayout.NORTH);
			JPanel content = new JPanel(new BorderLayout(8, 8));
			content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			content.add(fields, BorderLayout.CENTER);
			content.add(east, BorderLayout.EAST);
			setContentPane(content);
			getRootPane().setDefaultButton(changeButton);
			showWord();
			pack();
			setMinimumSize(new Dimension(getWidth(), getHeight()));
		}

		private JButton button(String name, String key, ActionListener l) {
			JButton b = new JButton(checker.getString(key));
			b.setName(name);
			b.addActionListener(l);
			return b;
		}

		private void showWord() {
			String word = session.word;
			wordField.setText(word);
			suggestionModel.clear();
			String[] s = checker.suggest(word);
			for (int i = 0; i < s.length; i++) {
				suggestionModel.addElement(s[i]);
			}
			String preset = session.client.getSelectedSuggestion();
			if (preset != null && suggestionModel.contains(preset)) {
				suggestionList.setSelectedValue(preset, true);
			} else if (s.length > 0) {
				suggestionList.setSelectedIndex(0);
			} else {
				suggestionList.clearSelection();
				changeField.setText(word);
			}
			changeField.selectAll();
			changeField.requestFocusInWindow();
		}

		private void change(boolean all) {
			String replacement = changeField.getText();
			if (replacement != null && replacement.length() > 0) {
				session.change(replacement, all);
			}
			next();
		}

		private void next() {
			if (session.advance()) {
				showWord();
			} else {
				dispose();
			}
		}
	}

	/** The user dictionary dialog. */
	static final class UserDictionaryDialog extends JDialog {
		private final SpellChecker checker;
		private final JTextField wordField = new JTextField(20);
		private final DefaultListModel<String> model = new DefaultListModel<String>();
		private final JList<String> list = new JList<String>(model);

		UserDictionaryDialog(Window owner, SpellChecker checker) {
			super(owner, checker.getString("IDS_USER_DICTIONARY_TITLE"), Dialog.ModalityType.APPLICATION_MODAL);
			this.checker = checker;
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			wordField.setName("word");
			list.setName("words");
			list.setVisibleRowCount(12);
			list.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					String s = list.getSelectedValue();
					if (s != null) {
						wordField.setText(s);
					}
				}
			});

			JButton add = new JButton(checker.getString("IDS_ADD_WORD"));
			add.setName("add");
			add.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addWord();
				}
			});
			JButton delete = new JButton(checker.getString("IDS_DELETE_WORD"));
			delete.setName("delete");
			delete.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					deleteWords();
				}
			});
			ActionListener close = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			};
			JButton closeButton = new JButton(checker.getString("IDS_CLOSE"));
			closeButton.setName("close");
			closeButton.addActionListener(close);
			getRootPane().registerKeyboardAction(close, KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_IN_FOCUSED_WINDOW);

			JPanel top = new JPanel(new BorderLayout(4, 4));
			top.add(new JLabel(checker.getString("IDS_WORD")), BorderLayout.NORTH);
			top.add(wordField, BorderLayout.CENTER);
			JPanel buttons = new JPanel(new GridLayout(0, 1, 4, 4));
			buttons.add(add);
			buttons.add(delete);
			buttons.add(closeButton);
			JPanel east = new JPanel(new BorderLayout());
			east.add(buttons, BorderLayout.NORTH);
			JPanel content = new JPanel(new BorderLayout(8, 8));
			content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			content.add(top, BorderLayout.NORTH);
			content.add(new JScrollPane(list), BorderLayout.CENTER);
			content.add(east, BorderLayout.EAST);
			setContentPane(content);
			getRootPane().setDefaultButton(add);
			fill();
			pack();
		}

		private void fill() {
			model.clear();
			String[] w = checker.getUserWords();
			for (int i = 0; i < w.length; i++) {
				model.addElement(w[i]);
			}
		}

		private void addWord() {
			String w = wordField.getText().trim();
			if (w.length() == 0) {
				return;
			}
			if (w.indexOf(' ') >= 0 || w.indexOf('\t') >= 0) {
				MessageBox.showMessage(this, checker.getString("IDS_ONE_WORD"), getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			try {
				checker.addUserWord(w);
			} catch (IOException e) {
				MessageBox.showMessage(this, e.getLocalizedMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
			}
			fill();
			list.setSelectedValue(normalize(w), true);
			wordField.setText("");
			wordField.requestFocusInWindow();
		}

		private void deleteWords() {
			List<String> sel = list.getSelectedValuesList();
			try {
				for (String w : sel) {
					checker.removeUserWord(w);
				}
			} catch (IOException e) {
				MessageBox.showMessage(this, e.getLocalizedMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
			}
			fill();
			wordField.setText("");
		}
	}
}
