/*
 * Starts the editor through CalcLauncher.main, as the start command does, and checks the frame it
 * builds. It covers a blank Book1 with three sheets, the toolbar, status bar and menus, a second
 * start whose file loads into the same window, and window placement read from and written to
 * calc.ini. The launcher shows its frame later on the event thread, so waitForFrame polls
 * Frame.getFrames until a showing Calc frame with that title and a book appears. After each test
 * every displayable Calc frame is disposed, so no test sees another test's windows.
 */
package com.tf.calc.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tf.calc.Calc;
import com.tf.calc.CalcLauncher;
import com.tf.calc.CalcPreferences;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.StatusBar;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.FormulaBar;
import com.tf.ccdoc.CalcBook;
import com.tf.common.manager.HelpManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The start command, the editor frame it builds, its menus and the window placement. */
public class StartTest {

	/**
	 * A per-test folder that holds the XML file given to the second start.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void closeFrames() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (Frame f : Frame.getFrames()) {
					// Only displayable frames are disposed, which skips frames that are already
					// closed.
					if (f instanceof Calc && f.isDisplayable()) {
						f.dispose();
					}
				}
			}
		});
	}

	@Test
	public void startShowsBlankBookThenTheFileGiven() throws Exception {
		CalcLauncher.main(new String[0]);
		Calc calc = waitForFrame("Book1");
		CalcBook book = calc.getBook();
		assertEquals(3, book.getSheetCount());
		assertEquals("Sheet1", book.getSheet(0).getName());
		assertEquals("Sheet3", book.getSheet(2).getName());
		CalcSheetView view = (CalcSheetView) calc.getBookView();
		assertTrue(view.isShowing() && view.getSheetTabBar().isShowing());
		Container pane = calc.getContentPane();
		assertNotNull(find(pane, FormulaBar.class));
		assertNotNull(find(pane, StatusBar.class));
		assertTrue(find(pane, JToolBar.class) != null && calc.getJMenuBar().getMenuCount() >= 8);

		// a file given to a second start goes into the blank window the first start left
		File xml = write("data.xml", "<?xml version=\"1.0\"?>\n"
				+ "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" "
				+ "xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n"
				+ " <Worksheet ss:Name=\"Data\"><Table>\n"
				+ "  <Row><Cell><Data ss:Type=\"String\">Name</Data></Cell><Cell><Data ss:Type=\"String\">Value</Data></Cell></Row>\n"
				+ "  <Row><Cell><Data ss:Type=\"String\">alpha</Data></Cell><Cell><Data ss:Type=\"Number\">42</Data></Cell></Row>\n"
				+ " </Table></Worksheet>\n"
				+ " <Worksheet ss:Name=\"Other\"><Table/></Worksheet>\n"
				+ "</Workbook>\n");
		// The second start must reuse the first, still blank window rather than open a new one;
		// the check that opened is calc confirms this.
		CalcLauncher.main(new String[] {xml.getPath()});
		Calc opened = waitForFrame("data.xml");
		assertTrue(opened == calc);
		book = opened.getBook();
		assertEquals(2, book.getSheetCount());
		assertEquals("Other", book.getSheet(1).getName());
		SheetDocument sheet = opened.getDocument2();
		assertEquals("Data", sheet.getName());
		assertEquals("alpha", sheet.getCellText(1, 0));
		assertEquals("42", sheet.getCellText(1, 1));
		// The book document records the path of the file it was read from.
		assertEquals(xml.getPath(), opened.getBookView().getBookDocument().getString("String Path", null));
	}

	@Test
	public void menuBarHasEveryTextAndMnemonic() throws Exception {
		CalcLauncher.main(new String[0]);
		Calc calc = waitForFrame("Book1");
		JMenuBar bar = calc.getJMenuBar();
		List<String> bad = new ArrayList<String>();
		int items = 0;
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu menu = bar.getMenu(i);
			if (!menu.isVisible()) {
				continue; // the hidden menu only carries key bindings
			}
			if (menu.getMnemonic() == 0) {
				bad.add(menu.getText() + ": no mnemonic");
			}
			items += check(menu, bad);
		}
		// Comparing the list's text rather than its size puts every problem into the failure
		// message.
		assertEquals("[]", bad.toString());
		// More than 80 items, submenus included, means the menu bar was actually filled.
		assertTrue(items > 80);
	}

	@Test
	public void windowPlacementRestoredAndSavedOnExit() throws Exception {
		assertNotNull(Calc.manager); // the settings are read when the class loads: before the values below
		Calc.manager.load(); // the settings file of this run's settings folder (an earlier test may have moved it)
		// The current placement is saved here and restored in finally, since CalcPreferences is
		// static and shared with later tests.
		int x = CalcPreferences.getFrameX(), y = CalcPreferences.getFrameY();
		int w = CalcPreferences.getFrameWidth(), h = CalcPreferences.getFrameHeight();
		boolean max = CalcPreferences.isMaximized();
		try {
			CalcPreferences.setFrameX(40);
			CalcPreferences.setFrameY(30);
			CalcPreferences.setFrameWidth(640);
			CalcPreferences.setFrameHeight(480);
			CalcPreferences.setMaximized(false);
			final Calc[] c = new Calc[1];
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					c[0] = (Calc) HelpManager.getInstance().createNewDocument(Calc.EDITOR_ID, null);
				}
			});
			// A new window must take exactly the preset bounds and must not be maximized.
			assertEquals(new Rectangle(40, 30, 640, 480), c[0].getBounds());
			assertTrue((c[0].getExtendedState() & Frame.MAXIMIZED_BOTH) == 0);

			// moving the window is remembered, and the exit writes it to calc.ini
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					c[0].setBounds(70, 60, 700, 500);
				}
			});
			// The move reaches the preferences after this task returns, so the test polls for up
			// to 100 × 20 ms (2 seconds) until x reads 70.
			for (int i = 0; i < 100 && CalcPreferences.getFrameX() != 70; i++) {
				Thread.sleep(20);
			}
			assertEquals(70, CalcPreferences.getFrameX());
			assertEquals(500, CalcPreferences.getFrameHeight());
			// dispose writes the file; x is then set to -1, so reading 70 back after load proves
			// the value came from calc.ini.
			Calc.manager.dispose();
			CalcPreferences.setFrameX(-1);
			Calc.manager.load();
			assertEquals(70, CalcPreferences.getFrameX());
			assertEquals(700, CalcPreferences.getFrameWidth());
			assertTrue(new File(HelpManager.getInstance().getConfigDirectory(), "calc.ini").isFile());
		} finally {
			CalcPreferences.setFrameX(x);
			CalcPreferences.setFrameY(y);
			CalcPreferences.setFrameWidth(w);
			CalcPreferences.setFrameHeight(h);
			CalcPreferences.setMaximized(max);
		}
	}

	/** Counts the items of the menu and its submenus; empty texts and stray mnemonics go to bad. */
	private static int check(JMenu menu, List<String> bad) {
		int n = 0;
		for (int i = 0; i < menu.getItemCount(); i++) {
			JMenuItem item = menu.getItem(i);
			if (item == null) {
				continue;
			}
			n++;
			String text = item.getText();
			int mn = item.getMnemonic();
			// An item without text is reported by its action. A mnemonic must be a letter of the
			// item's text, compared in upper case: Save with S passes, Save with Q is reported.
			if (text == null || text.trim().length() == 0) {
				bad.add(menu.getText() + ">" + item.getAction() + ": no text");
			} else if (mn != 0 && text.toUpperCase().indexOf(Character.toUpperCase((char) mn)) < 0) {
				bad.add(menu.getText() + ">" + text + ": mnemonic " + (char) mn);
			}
			// A JMenu item is itself a submenu, so it is counted once and then its own items are
			// counted as well.
			if (item instanceof JMenu) {
				n += check((JMenu) item, bad);
			}
		}
		return n;
	}

	private File write(String name, String text) throws IOException {
		File f = new File(tmp.getRoot(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
		return f;
	}

	/** Waits for the start (run later on the event thread) to show a frame with that title. */
	private static Calc waitForFrame(final String title) throws Exception {
		final Calc[] found = new Calc[1];
		// Up to 250 scans 20 ms apart (about 5 seconds). Each scan runs on the event thread, and
		// if several frames match, the last one wins.
		for (int i = 0; i < 250 && found[0] == null; i++) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					for (Frame f : Frame.getFrames()) {
						if (f instanceof Calc && f.isShowing() && f.getTitle().startsWith(title)
								&& ((Calc) f).getBook() != null) {
							found[0] = (Calc) f;
						}
					}
				}
			});
			if (found[0] == null) {
				Thread.sleep(20);
			}
		}
		assertNotNull("no frame titled " + title, found[0]);
		return found[0];
	}

	/**
	 * Depth first, testing the component itself before its children; returns the first match, or
	 * null.
	 */
	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				T t = find(k, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
