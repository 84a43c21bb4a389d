/*
 * Tests the File menu jobs on real `Calc` windows made through `HelpManager`, not through a shared
 * frame. `run` posts an action to the event thread and then polls from the test thread for newly
 * shown dialogs. Each dialog gets the next `Answer` in order and has its title and label texts
 * collected, and the run fails on an extra dialog, an unused answer or an error. Saves are written
 * on a worker thread, so the tests use `waitFor` on the file, the path and `saving()`. Every
 * `Calc` window and dialog is disposed after each test.
 */
package com.tf.calc.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tf.calc.Calc;
import com.tf.calc.CalcPreferences;
import com.tf.calc.action.NewAction;
import com.tf.calc.action.SaveAction;
import com.tf.calc.action.SaveAsAction;
import com.tf.calc.action.TemplateAction;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.action.CVCloseAction;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.RangeList;
import com.tf.common.manager.HelpManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The File menu jobs: new, new from template, close with the save prompt, Save As a format, recent files. */
public class FileJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void closeFrames() throws Exception {
		disposeFrames();
	}

	static void disposeFrames() throws Exception {
		// Runs on the event thread, because windows are Swing components.
		edt(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof Calc || w instanceof Dialog) w.dispose();
			}
			return null;
		});
	}

	@Test
	public void newMakesBlankBookWithNextName() throws Exception {
		Calc a = open(null);
		// A new book's path is "Book" and a number: for "Book3", `substring(4)` parses 3, and the
		// next book must be "Book4".
		int n = Integer.parseInt(path(a).substring(4));
		run(a, NewAction.INSTANCE);
		Calc b = newest();
		assertTrue(b != a && b.isShowing());
		assertEquals("Book" + (n + 1), path(b));
		assertTrue(b.getTitle().startsWith("Book" + (n + 1)));
		CalcBook book = b.getBook();
		assertEquals(CalcPreferences.getSheetsInNewBook(), book.getSheetCount());
		assertEquals(System.getProperty("user.name"), book.getProperties().getAuthor());
		assertFalse(b.getBook().isModified());
	}

	@Test
	public void closeAsksToSaveModifiedBook() throws Exception {
		// The second window, `keep`, shows that closing one book leaves other windows open and
		// unmodified.
		Calc keep = open(null), a = open(null);
		put(a, 0, 0, "12");
		assertTrue(a.getMainBean().isModified() && !keep.getMainBean().isModified());
		// Cancel keeps the book and its window; Don't save closes the window
		assertTrue(run(a, CVCloseAction.INSTANCE, button("Cancel")).contains("save"));
		assertTrue(a.isDisplayable() && "12".equals(sheet(a).getCellText(0, 0)));
		run(a, CVCloseAction.INSTANCE, button("No"));
		assertFalse(a.isDisplayable());
		assertTrue(keep.isDisplayable());

		// Save on a book never saved asks for the file first and writes it; the window closes
		File f = new File(tmp.getRoot(), "kept.xls");
		Calc b = open(null);
		put(b, 1, 1, "hello");
		// The answers are used in order: Yes for the save prompt, then the file chooser, because
		// the book has never been saved.
		run(b, CVCloseAction.INSTANCE, button("Yes"), choose(f, "xls"));
		waitFor(() -> !b.isDisplayable() && f.isFile() && !saving());
		Calc c = open(f.getPath());
		assertEquals("hello", sheet(c).getCellText(1, 1));
		assertFalse(c.getMainBean().isModified());

		// Save writes a modified book over its file, keeping the old one as .bak
		put(c, 1, 1, "changed");
		run(c, SaveAction.INSTANCE);
		waitFor(() -> !saving() && !c.getMainBean().isModified());
		File old = new File(tmp.getRoot(), "old.xls");
		// The .bak file holds the content from before the save. Copied to an .xls name and opened,
		// it still shows "hello".
		Files.copy(new File(tmp.getRoot(), "kept.bak").toPath(), old.toPath());
		assertEquals("hello", sheet(open(old.getPath())).getCellText(1, 1));

		// a book opened from the temporary folder is saved elsewhere on closing
		File g = new File(tmp.newFolder(), "moved.xls");
		// The message must mention the temporary folder. Afterwards the new file holds "changed",
		// and so does f from the earlier Save.
		assertTrue(run(c, CVCloseAction.INSTANCE, button("Yes"), choose(g, "xls")).contains("temporary"));
		waitFor(() -> !c.isDisplayable() && g.isFile() && !saving());
		assertEquals("changed", sheet(open(g.getPath())).getCellText(1, 1));
		assertEquals("changed", sheet(open(f.getPath())).getCellText(1, 1));
	}

	@Test
	public void saveThatCannotOpenItsFileSaysSo() throws Exception {
		File dir = tmp.newFolder();
		File f = new File(dir, "gone.csv");
		Calc a = open(null);
		put(a, 1, 1, "hello");
		// The file chooser is answered first; "Yes" answers the dialog shown after it.
		run(a, SaveAsAction.INSTANCE, choose(f, "csv"), button("Yes"));
		waitFor(() -> f.getPath().equals(path(a)) && !saving());
		put(a, 1, 1, "changed");
		// the folder is gone, so the file cannot be opened for writing
		assertTrue(f.delete() && dir.delete());
		assertTrue(run(a, SaveAction.INSTANCE, button("Yes"), close()).contains("gone.csv"));
	}

	@Test
	public void saveAsWritesTheFormatChosenInTheDialog() throws Exception {
		Calc a = open(null);
		put(a, 0, 0, "name");
		put(a, 0, 1, "7");
		put(a, 1, 0, "x,y");
		File csv = new File(tmp.getRoot(), "out");
		// the CSV filter adds its extension; the book has three sheets, only the active one is written
		run(a, SaveAsAction.INSTANCE, choose(csv, "csv"), button("Yes"));
		File written = new File(tmp.getRoot(), "out.csv");
		waitFor(() -> written.getPath().equals(path(a)));
		// The comma in "x,y" makes that cell quoted, and the second row ends with a comma for its
		// empty second column. Carriage returns are removed so the check does not depend on line
		// endings.
		assertEquals("name,7\n\"x,y\",\n", read(written).replace("\r", ""));
		assertEquals(2, a.getBookView().getBookDocument().getIntOption("int FilterID", -1));

		File xml = new File(tmp.getRoot(), "out.xml");
		run(a, SaveAsAction.INSTANCE, choose(xml, "xml"), button("Yes"));
		waitFor(() -> xml.getPath().equals(path(a)));
		assertTrue(read(xml).contains("<Workbook") && read(xml).contains("x,y"));

		// the CSV file reads back; a file of that name open in another window is refused
		Calc b = open(written.getPath());
		assertEquals("x,y", sheet(b).getCellText(1, 0));
		// Another window already has a file named out.csv open, so saving under that name in a
		// different folder is refused, and a's path stays the XML file.
		String msg = run(a, SaveAsAction.INSTANCE, choose(new File(tmp.newFolder(), "out.csv"), "csv"), close());
		assertTrue(msg, msg.contains("open"));
		assertEquals(xml.getPath(), path(a));
	}

	@Test
	public void recentFileOpensFromTheFileMenu() throws Exception {
		File f = new File(tmp.getRoot(), "recent.xls");
		Calc a = open(null);
		put(a, 2, 0, "remembered");
		run(a, SaveAsAction.INSTANCE, choose(f, "xls"));
		waitFor(() -> f.getPath().equals(path(a)));
		edt(() -> a.dispose());
		Calc opened = open(f.getPath()); // an opened file goes to the top of the list
		edt(() -> opened.dispose());

		Calc b = open(null);
		// Index 0 is the top of the recent list, whose item texts start with "1 ".
		JMenuItem item = recentItem(b, 0);
		assertTrue(item.getText(), item.getText().startsWith("1 ") && item.getText().contains("recent.xls"));
		run(b, e -> item.doClick(0));
		assertEquals(f.getPath(), path(b));
		assertEquals("remembered", sheet(b).getCellText(2, 0));

		// a file gone since is reported and not opened
		CalcPreferences.addRecentFile(new File(tmp.getRoot(), "gone.xls").getPath());
		Calc c = open(null);
		JMenuItem gone = recentItem(c, 0);
		assertFalse(gone.isEnabled());
		// The item for the missing file is disabled, so its first listener is called directly
		// instead of through `doClick`.
		String msg = run(c, e -> gone.getActionListeners()[0].actionPerformed(
				new ActionEvent(gone, ActionEvent.ACTION_PERFORMED, gone.getActionCommand())), close());
		assertTrue(msg, msg.contains("gone.xls"));
		// Nothing was opened, so c is still an untitled new document.
		assertTrue(ViewUtils.isNewDocument(path(c)));
	}

	@Test
	public void newFromTemplateOpensTemplateAsUntitledBook() throws Exception {
		assertFalse(HelpManager.isTemplateDisabled());
		Calc a = open(null);
		// The second tab of the template dialog is chosen, then its first list entry, then OK. The
		// checked cell texts come from that template.
		run(a, TemplateAction.INSTANCE, d -> {
			JTabbedPane tabs = find((Container) d, JTabbedPane.class);
			tabs.setSelectedIndex(1);
			JList list = find((Container) tabs.getSelectedComponent(), JList.class);
			assertTrue(list.getModel().getSize() > 0);
			list.setSelectedIndex(0);
			button("OK").answer(d);
		});
		Calc b = newest();
		assertTrue(b != a);
		SheetDocument s = sheet(b);
		assertEquals("Monthly Budget", s.getCellText(0, 0));
		assertEquals("2350", s.getCellText(9, 1)); // the total row sums the budget
		assertTrue(ViewUtils.isNewDocument(path(b)));
	}

	// ---- helpers

	interface Answer {
		void answer(Window dialog) throws Exception;
	}

	static <T> T edt(Callable<T> c) throws Exception {
		// `r[0]` holds the result and `r[1]` anything thrown, so the failure can be rethrown as an
		// `AssertionError` on the test thread.
		Object[] r = new Object[2];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r[0] = c.call();
			} catch (Throwable t) {
				r[1] = t;
			}
		});
		if (r[1] != null) throw new AssertionError((Throwable) r[1]);
		@SuppressWarnings("unchecked") T t = (T) r[0];
		return t;
	}

	static void edt(Runnable r) throws Exception {
		edt(() -> { r.run(); return null; });
	}

	/** A window made the way the launcher makes it: blank (path null) or with the file. */
	static Calc open(String path) throws Exception {
		Calc[] c = new Calc[1];
		// With no window, the event's source is the listener itself, and no frame is made active.
		run(null, e -> c[0] = (Calc) HelpManager.getInstance().createNewDocument(Calc.EDITOR_ID, path));
		return c[0];
	}

	static Calc newest() throws Exception {
		List<?> clients = HelpManager.getInstance().getClients();
		// The newest window is taken to be the last client in `HelpManager`'s list.
		return (Calc) clients.get(clients.size() - 1);
	}

	static String path(Calc c) {
		return c.getBookView().getBookDocument().getString("String Path", null);
	}

	static SheetDocument sheet(Calc c) {
		return c.getDocument2();
	}

	static void put(Calc c, int row, int col, String text) throws Exception {
		// Row and column are zero-based, and the text goes into that single cell as typed input.
		edt(() -> { ((CalcSheetView) c.getBookView()).getSheetView().applyFormula(new RangeList(row, col), text); return null; });
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static void waitFor(Callable<Boolean> c) throws Exception {
		// Checks up to 300 times, 10 ms apart (about three seconds), then checks once more so that
		// a timeout fails with "timed out".
		for (int i = 0; i < 300 && !edt(c); i++) Thread.sleep(10);
		assertTrue("timed out", edt(c));
	}

	/** A save is being written (SaveAction writes on a worker thread). */
	static boolean saving() {
		// Looks through all live threads for one named "SaveWorker".
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("SaveWorker") && t.isAlive()) return true;
		}
		return false;
	}

	static JMenuItem recentItem(Calc c, int i) throws Exception {
		return edt(() -> {
			JMenu file = c.getJMenuBar().getMenu(0);
			for (Component k : file.getMenuComponents()) {
				if (k instanceof JMenu && ((JMenu) k).getActionCommand().equals("RecentFileMenuAction")) {
					((JMenu) k).setSelected(true);
					((JMenu) k).setSelected(false);
					return ((JMenu) k).getItem(i);
				}
			}
			return null;
		});
	}

	/** Clicks the button with that text. */
	static Answer button(String text) {
		// All buttons are searched depth first, and the first whose text equals the given text
		// exactly is clicked. The answer fails when no button matches.
		return d -> {
			for (AbstractButton b : findAll(d, AbstractButton.class)) {
				if (text.equals(b.getText())) {
					b.doClick(0);
					return;
				}
			}
			throw new AssertionError("no button " + text);
		};
	}

	/** Closes the dialog (a message). */
	static Answer close() {
		return d -> d.dispose();
	}

	/** Answers a file dialog: the filter of the extension, then the file. */
	static Answer choose(File f, String ext) {
		return d -> {
			JFileChooser ch = find(d, JFileChooser.class);
			for (FileFilter ff : ch.getChoosableFileFilters()) {
				// Every matching filter is set in turn, so the last one whose description contains
				// "*.ext" wins. The assertion then checks that one was found.
				if (ff.getDescription().contains("*." + ext)) ch.setFileFilter(ff);
			}
			assertTrue(ch.getFileFilter().getDescription().contains("*." + ext));
			ch.setSelectedFile(f);
			ch.approveSelection();
		};
	}

	/**
	 * Runs the action on the event thread as a menu item would, with the window (if any) active; each
	 * dialog it shows gets the next answer. Returns the texts of the dialogs.
	 */
	static String run(Calc c, ActionListener action, Answer... answers) throws Exception {
		LinkedList<Answer> todo = new LinkedList<Answer>(Arrays.asList(answers));
		Throwable[] error = new Throwable[1];
		boolean[] done = new boolean[1];
		List<Window> seen = new ArrayList<Window>();
		StringBuilder texts = new StringBuilder();
		// `invokeLater` is used instead of `invokeAndWait`: a modal dialog blocks the action, and
		// the test thread must stay free to find and answer it.
		SwingUtilities.invokeLater(() -> {
			try {
				if (c != null) CalcViewRegistry.getInstance().setActiveFrame(c);
				action.actionPerformed(new ActionEvent(c == null ? action : c, ActionEvent.ACTION_PERFORMED, ""));
			} catch (Throwable t) {
				error[0] = t;
			}
			done[0] = true;
		});
		// Stops after about five seconds (500 checks, 10 ms apart), when the action has finished
		// and every answer has been used, or on the first error.
		for (int i = 0; i < 500 && !(done[0] && todo.isEmpty()) && error[0] == null; i++) {
			Thread.sleep(10);
			for (Window w : Window.getWindows()) {
				if (!(w instanceof Dialog) || !w.isShowing() || seen.contains(w)) continue;
				seen.add(w);
				texts.append(edt(() -> text(w))).append('\n');
				// A dialog that appears after every answer has been used fails the test at once.
				assertFalse("unexpected dialog: " + texts, todo.isEmpty());
				Answer a = todo.removeFirst();
				// The answer is also posted for later, so a modal dialog it opens cannot block the
				// polling loop.
				SwingUtilities.invokeLater(() -> {
					try {
						a.answer(w);
					} catch (Throwable t) {
						error[0] = t;
					}
				});
			}
		}
		if (error[0] != null) throw new AssertionError(error[0]);
		assertTrue("action did not finish, dialogs left: " + todo.size(), done[0] && todo.isEmpty());
		return texts.toString();
	}

	static String text(Container c) {
		// The dialog's title comes first, then every label's text, depth first, each followed by a
		// space.
		StringBuilder b = new StringBuilder(c instanceof Dialog ? ((Dialog) c).getTitle() + ": " : "");
		for (Component k : c.getComponents()) {
			if (k instanceof javax.swing.JLabel) b.append(((javax.swing.JLabel) k).getText()).append(' ');
			if (k instanceof Container) b.append(text((Container) k));
		}
		return b.toString();
	}

	static <T> T find(Container c, Class<T> type) {
		// Returns the first match in depth-first order, or null when there is none.
		List<T> all = findAll(c, type);
		return all.isEmpty() ? null : all.get(0);
	}

	static <T> List<T> findAll(Container c, Class<T> type) {
		List<T> r = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) r.add(type.cast(k));
			if (k instanceof Container) r.addAll(findAll((Container) k, type));
		}
		return r;
	}
}
