/*
 * Opens one editor window for the class and drives its host services and tools against it. Help,
 * HTML preview and mail are handed to programs in the stubs folder, whose log lines are read back.
 * The spelling and AutoCorrect dialogs are found by component name and clicked, and autosave and
 * recovery run against the autosave folder. Actions that open a dialog are started with
 * invokeLater; the test thread then polls Window.getWindows for the dialog and works it inside
 * invokeAndWait. All tests share the static calc and the helpers sheet, view and put, and each
 * test writes a different cell.
 */
package com.tf.calc.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tf.calc.AutoSaver;
import com.tf.calc.Calc;
import com.tf.calc.action.AutoCorrectAction;
import com.tf.calc.action.HTMLPreviewAction;
import com.tf.calc.action.HelpAction;
import com.tf.calc.action.SendMailAction;
import com.tf.calc.action.SpellingAction;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcedit.control.TextStyleControl;
import com.tf.ccdoc.RangeList;
import com.tf.common.manager.DocumentClient;
import com.tf.common.manager.HelpManager;
import com.tf.common.util.TFSystemUtil;
import com.tf.xcom.autocorrect.AutoCorrectManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Tools and host services on an editor window opened the way the launcher opens it. */
public class ServicesTest {

	/**
	 * A per-test rule: each test gets a fresh temporary folder, which also becomes tmpdir or home
	 * where a test moves them there.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Calc calc;

	@BeforeClass
	public static void open() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				calc = (Calc) HelpManager.getInstance().createNewDocument(Calc.EDITOR_ID, null);
			}
		});
	}

	@AfterClass
	public static void close() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				calc.dispose();
			}
		});
	}

	@Test
	public void helpPreviewAndMailAreHandedToTheHostPrograms() throws Exception {
		File log = new File(tmp.getRoot(), "stub.log");
		File stubs = new File(System.getProperty("basedir", System.getProperty("user.dir")), "stubs");
		// Both commands run through env so the programs see TFCALC_STUB_LOG and write their lines
		// to log.
		String env = "env TFCALC_STUB_LOG=" + log.getPath() + " ";
		System.setProperty(TFSystemUtil.BROWSER_PROPERTY, env + new File(stubs, "browser").getPath());
		System.setProperty(TFSystemUtil.MAILER_PROPERTY, env + new File(stubs, "mailer").getPath());
		String oldTmp = System.getProperty("java.io.tmpdir");
		// tmpdir is moved so the mail attachment is written into the temporary folder, which the
		// parent-folder assertion checks.
		System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
		File index = new File(HelpManager.getInstance().getHelpDirectory(), "index.html");
		// A minimal index.html is written into the help folder so Help has a file to hand over; it
		// is deleted in finally.
		Files.write(index.toPath(), "<html></html>".getBytes("UTF-8"));
		// The book's path is read before the actions so the end of the test can check that neither
		// the preview nor the mail changed it.
		final String path = view().getBookDocument().getProperty("String Path", null);
		try {
			run(HelpAction.INSTANCE);
			run(HTMLPreviewAction.INSTANCE);
			run(SendMailAction.INSTANCE);
			List<String> lines = null;
			// Polls until three lines appear or 100 tries 50 ms apart have passed.
			for (int i = 0; i < 100 && (lines == null || lines.size() < 3); i++) {
				Thread.sleep(50);
				lines = log.isFile() ? Files.readAllLines(log.toPath()) : null;
			}
			assertEquals(3, lines.size());
			String help = null, page = null, mail = null;
			// Lines are told apart by content. The help line ends with index.html, any other
			// "browse " line is the preview page, and a "mail " line carries the attachment path;
			// for example, "browse /t/p.html".substring(7) gives /t/p.html.
			for (String line : lines) {
				if (line.endsWith("index.html")) help = line;
				else if (line.startsWith("browse ")) page = line.substring(7);
				else if (line.startsWith("mail ")) mail = line.substring(5);
			}
			assertEquals("browse " + index.getPath(), help);
			File html = new File(page);
			assertTrue(html.length() > 0);
			deleteExport(html);
			File attachment = new File(mail);
			for (int i = 0; i < 100 && attachment.length() == 0; i++) {
				Thread.sleep(50); // the attachment is written on a worker thread
			}
			// The canonical form of the temporary root is expected as the parent, so the test
			// tolerates a root reached through symbolic links.
			assertEquals(tmp.getRoot().getCanonicalFile(), attachment.getParentFile());
			assertTrue(attachment.getName().endsWith(".xls") && attachment.length() > 0);
			// the preview page and the attachment are copies: the book keeps its own path
			assertEquals(path, view().getBookDocument().getProperty("String Path", null));
		} finally {
			index.delete();
			System.setProperty("java.io.tmpdir", oldTmp);
			System.clearProperty(TFSystemUtil.BROWSER_PROPERTY);
			System.clearProperty(TFSystemUtil.MAILER_PROPERTY);
		}
	}

	@Test
	public void spellCheckWritesTheChosenSuggestionBack() throws Exception {
		put(0, 0, "Helo world");
		onEdt(new Runnable() {
			public void run() {
				view().getSheetView().setSelection(new RangeList(0, 0));
			}
		});
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				SpellingAction.INSTANCE.actionPerformed(new ActionEvent(calc, ActionEvent.ACTION_PERFORMED, ""));
			}
		});
		// The spelling dialog is the visible JDialog that holds a component named suggestions.
		final JDialog dialog = waitForDialog("suggestions");
		onEdt(new Runnable() {
			public void run() {
				assertEquals("Helo", ((JTextField) find(dialog, "word")).getText());
				((JList) find(dialog, "suggestions")).setSelectedValue("Hello", false);
				((AbstractButton) find(dialog, "change")).doClick();
			}
		});
		// A null name finds the message box that follows the change: any visible dialog holding a
		// JOptionPane.
		final JDialog done = waitForDialog(null);
		onEdt(new Runnable() {
			public void run() {
				((JOptionPane) find(done, null)).setValue(Integer.valueOf(JOptionPane.OK_OPTION));
			}
		});
		// setValue closes the box after this task returns, so the test waits up to 40 × 50 ms (2
		// seconds) for it to hide before reading the cell.
		for (int i = 0; i < 40 && done.isVisible(); i++) {
			Thread.sleep(50);
		}
		assertEquals("Hello world", sheet().getCellText(0, 0));
	}

	@Test
	public void ignoreAllOnAWordWithAQuoteIgnoresTheWord() {
		// Uses the checker directly: ignoreAll is given the word with a leading quote, and the
		// bare word must then count as correct.
		com.tf.xcom.nspeller.SpellChecker checker = com.tf.xcom.nspeller.SpellChecker.getInstance();
		assertFalse(checker.isCorrect("Qwzxv"));
		checker.ignoreAll("'Qwzxv");
		assertTrue(checker.isCorrect("Qwzxv"));
	}

	@Test
	public void autoCorrectEntryAddedInTheOptionsReplacesTheWordTypedIntoACell() throws Exception {
		String oldHome = System.getProperty(HelpManager.HOME_PROPERTY);
		// Home moves to the temporary folder so the AutoCorrect list is saved under tmp/config,
		// where it is read back below.
		System.setProperty(HelpManager.HOME_PROPERTY, tmp.getRoot().getPath());
		try {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					AutoCorrectAction.instance.actionPerformed(new ActionEvent(calc, ActionEvent.ACTION_PERFORMED, ""));
				}
			});
			final JDialog dialog = waitForDialog("entries");
			onEdt(new Runnable() {
				public void run() {
					((JTextField) find(dialog, "replace")).setText("tfc");
					((JTextField) find(dialog, "with")).setText("spreadsheet");
					((AbstractButton) find(dialog, "add")).doClick();
					((AbstractButton) find(dialog, "ok")).doClick();
				}
			});
			File settings = new File(new File(tmp.getRoot(), "config"), AutoCorrectManager.FILE_NAME);
			// Entries are stored one per line, as the word, a tab and the replacement.
			assertTrue(Files.readAllLines(settings.toPath()).contains("tfc\tspreadsheet"));
		} finally {
			if (oldHome == null) {
				System.clearProperty(HelpManager.HOME_PROPERTY);
			} else {
				System.setProperty(HelpManager.HOME_PROPERTY, oldHome);
			}
		}
		onEdt(new Runnable() {
			public void run() {
				view().getSheetView().setSelection(new RangeList(1, 0));
				// Typing t on the selected cell starts the edit; the remaining keys go to the
				// active text pane, which is fetched only after the edit has started.
				type(view(), 't');
			}
		});
		// a word ended by a blank, then one ended by Enter (which also enters the text)
		final JComponent editor = TextStyleControl.getActive().getTextPane();
		// Each key is a separate event-thread task, so each is handled before the next is sent.
		// "fc" completes the first tfc, the blank ends that word and triggers its replacement, and
		// then tfc is typed again.
		for (final char c : "fc tfc".toCharArray()) {
			onEdt(new Runnable() {
				public void run() {
					type(editor, c);
				}
			});
		}
		onEdt(new Runnable() {
			public void run() {
				// Enter ends the second word, triggering its replacement, and also commits the
				// text, so the cell holds both replacements.
				editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
						KeyEvent.VK_ENTER, '\n'));
			}
		});
		assertEquals("spreadsheet spreadsheet", sheet().getCellText(1, 0));
	}

	@Test
	public void autosaveWritesTheBookAndRecoveryOpensIt() throws Exception {
		put(2, 0, "42");
		// The autosave path is computed before saving; coerceAutoSave must write that exact file.
		final File saved = new File(AutoSaver.buildSavePath(true, view().getBookDocument()));
		final Calc[] recovered = new Calc[1];
		try {
			onEdt(new Runnable() {
				public void run() {
					calc.coerceAutoSave();
				}
			});
			assertTrue(saved.length() > 0);
			assertEquals("autosave", saved.getParentFile().getName());
			// The cell changes after the save, so a recovered book still showing 42 proves the
			// value came from the file, not from the open window.
			put(2, 0, "7");
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					AutoSaver.recoverFiles(calc);
				}
			});
			final JDialog dialog = waitForDialog("recover");
			onEdt(new Runnable() {
				public void run() {
					JList list = (JList) find(dialog, "recover");
					assertEquals(saved.getPath(), list.getModel().getElementAt(0));
					list.setSelectedIndex(0);
					((AbstractButton) find(dialog, "open")).doClick();
					// The recovered window is found among the clients by its document path.
					for (DocumentClient c : HelpManager.getInstance().getClients()) {
						if (saved.getPath().equals(((Calc) c).getDocument())) {
							recovered[0] = (Calc) c;
						}
					}
				}
			});
			assertEquals("42", recovered[0].getDocument2().getCellText(2, 0));
		} finally {
			onEdt(new Runnable() {
				public void run() {
					// Only a second window is disposed here; the shared calc is closed in close.
					if (recovered[0] != null && recovered[0] != calc) {
						recovered[0].dispose();
					}
				}
			});
			saved.delete();
		}
	}

	@Test
	public void recoveryWithoutTheAutosaveFolderFindsNothing() throws Exception {
		File dir = new File(HelpManager.getInstance().getAutoSaveDirectory());
		File moved = new File(dir.getPath() + ".moved");
		// The folder is renamed away and back rather than deleted, and the restoring rename is
		// asserted so later tests still find the folder.
		assertTrue(dir.renameTo(moved));
		try {
			assertTrue(AutoSaver.recoverFiles(calc));
		} finally {
			assertTrue(moved.renameTo(dir));
		}
	}

	// ---- helpers

	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	private static void run(final ActionListener action) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				action.actionPerformed(new ActionEvent(calc, ActionEvent.ACTION_PERFORMED, ""));
			}
		});
	}

	private static SheetDocument sheet() {
		return calc.getDocument2();
	}

	private static CalcSheetView view() {
		return (CalcSheetView) calc.getBookView();
	}

	private static void put(final int row, final int col, final String text) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				// Writes the text straight into the document on the event thread, with no cell
				// editor involved.
				sheet().setCellText(new RangeList(row, col), text, row, col);
			}
		});
	}

	/** Deletes an exported page and its support files (named after the page). */
	private static void deleteExport(File page) {
		// The base name is the page name up to its last dot: p.html gives p, and every entry in
		// the folder that starts with p, whether file or folder, is removed.
		String base = page.getName().substring(0, page.getName().lastIndexOf('.'));
		for (File f : page.getParentFile().listFiles()) {
			if (f.getName().startsWith(base)) {
				// listFiles returns null for a plain file, so the inner loop only empties folders,
				// one level deep, before each is deleted.
				File[] inner = f.listFiles();
				for (int i = 0; inner != null && i < inner.length; i++) {
					inner[i].delete();
				}
				f.delete();
			}
		}
	}

	private static void type(Component c, char ch) {
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
	}

	/** Waits for a visible modal dialog holding a component of that name (null: a JOptionPane). */
	private static JDialog waitForDialog(String name) throws Exception {
		// Up to 100 scans 50 ms apart (about 5 seconds) before the assertion error.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isVisible() && find((JDialog) w, name) != null) {
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with " + name);
	}

	private static Component find(Container c, String name) {
		for (Component child : c.getComponents()) {
			// A null name matches any JOptionPane; otherwise a child's name must equal the given
			// name. Only descendants are tested, never the container itself, depth first.
			if (name == null ? child instanceof JOptionPane : name.equals(child.getName())) {
				return child;
			}
			if (child instanceof Container) {
				Component found = find((Container) child, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
