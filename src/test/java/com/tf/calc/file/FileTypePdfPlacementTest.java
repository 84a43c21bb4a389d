/*
 * Drives a running Calc window through its File menu and checks what reaches disk and what the
 * window keeps. The checks cover six cases: a CSV saved in place stays a CSV, Save as PDF writes a
 * PDF whose page streams hold the cell text, frame bounds survive a settings reload, a multi-sheet
 * web page reopens with its sheets, document properties round-trip through XML, and closing drops
 * the autosave file. Most steps go through the static helpers of FileJobsTest, which move work
 * onto the event thread and answer the dialogs an action raises. fileItem finds menu items by
 * their text, reopen closes a window before its file is opened again, and pageText inflates PDF
 * streams so their text can be searched.
 */
package com.tf.calc.file;

import static com.tf.calc.file.FileJobsTest.button;
import static com.tf.calc.file.FileJobsTest.choose;
import static com.tf.calc.file.FileJobsTest.edt;
import static com.tf.calc.file.FileJobsTest.findAll;
import static com.tf.calc.file.FileJobsTest.open;
import static com.tf.calc.file.FileJobsTest.path;
import static com.tf.calc.file.FileJobsTest.put;
import static com.tf.calc.file.FileJobsTest.read;
import static com.tf.calc.file.FileJobsTest.run;
import static com.tf.calc.file.FileJobsTest.saving;
import static com.tf.calc.file.FileJobsTest.sheet;
import static com.tf.calc.file.FileJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tf.calc.Calc;
import com.tf.calc.CalcPreferences;
import com.tf.calc.CalcSettingsManager;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.action.CVCloseAction;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.RangeList;
import com.tf.io.XFile;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File jobs: the file's type kept on open, Save as PDF, window placement, HTML books, properties, autosave. */
public class FileTypePdfPlacementTest {

	/**
	 * Each test gets a fresh folder for the files it writes, and JUnit deletes it after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Disposes the frames a test opened so the next test starts without them;
	 * boundsRestoredAfterRestart also calls it mid-test to act out program exit.
	 */
	@After
	public void closeFrames() throws Exception {
		FileJobsTest.disposeFrames();
	}

	@Test
	public void csvBookSavedByCtrlSStaysCsv() throws Exception {
		File csv = new File(tmp.getRoot(), "data.csv");
		// Two lines, a header and one data row; the expected result pads the new third row to the
		// header's two columns as "pear,".
		Files.write(csv.toPath(), "name,qty\napple,3\n".getBytes(StandardCharsets.UTF_8));
		Calc c = open(csv.getPath());
		// Row 2, column 0 becomes the third line of the file, below the header and the apple row.
		put(c, 2, 0, "pear");
		JMenuItem save = fileItem(c, "Save");
		// The Save item must carry Ctrl+S, so clicking it runs the same command as the key.
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK), save.getAccelerator());
		// button("Yes") answers the dialog that the save opens; without an answer the modal dialog
		// would block the action.
		run(c, e -> save.doClick(0), button("Yes"));
		// Polls until no save is running and the book is no longer marked modified, so the file is
		// complete before it is read.
		waitFor(() -> !saving() && !c.getMainBean().isModified());
		// Carriage returns are removed so the comparison holds whether rows end in CRLF or LF.
		assertEquals("name,qty\napple,3\npear,\n", read(csv).replace("\r", ""));
		// The book still points at the CSV file, so a later save targets the same file.
		assertEquals(csv.getPath(), path(c));
	}

	@Test
	public void saveAsPdfWritesPdfWithCellText() throws Exception {
		// open(null) starts an unsaved book; its name is kept to check that the export does not
		// rename it.
		Calc c = open(null);
		String name = path(c);
		put(c, 0, 0, "pdfcell");
		File pdf = new File(tmp.getRoot(), "book.pdf");
		JMenuItem item = fileItem(c, "Save as PDF...");
		// choose(pdf, "pdf") answers the file chooser with the target file and its extension.
		run(c, e -> item.doClick(0), choose(pdf, "pdf"));
		byte[] bytes = Files.readAllBytes(pdf.toPath());
		// A PDF begins with the five bytes %PDF-; ISO-8859-1 maps each byte to one char, so the
		// header reads back unchanged.
		assertTrue(new String(bytes, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-"));
		// PDF text operands are strings in parentheses, so the cell text appears as (pdfcell) once
		// the content streams are inflated.
		assertTrue(pageText(bytes).contains("(pdfcell)"));
		// the book keeps its own name and type
		assertEquals(name, path(c));
		// The filter option read with a default of 0 must still be 0, showing the export left the
		// book's own type alone.
		assertEquals(0, c.getBookView().getBookDocument().getIntOption("int FilterID", 0));
	}

	@Test
	public void boundsRestoredAfterRestart() throws Exception {
		// Settings are loaded first so the current frame values can be saved here and put back in
		// finally.
		Calc.manager.load();
		int x = CalcPreferences.getFrameX(), y = CalcPreferences.getFrameY();
		int w = CalcPreferences.getFrameWidth(), h = CalcPreferences.getFrameHeight();
		boolean max = CalcPreferences.isMaximized();
		try {
			// a user whose window was maximized when the program last ended
			CalcSettingsManager.getProfile().setValue("FrameInfo", "MaximizedMode", true);
			// dispose and then load read the profile again as a program start does, so the
			// maximized flag set above takes effect.
			Calc.manager.dispose();
			Calc.manager.load();
			Calc c = open(null);
			// setBounds runs on the event thread; the wait polls until the new x and height have
			// reached the preferences.
			edt(() -> c.setBounds(120, 90, 900, 700));
			waitFor(() -> CalcPreferences.getFrameX() == 120 && CalcPreferences.getFrameHeight() == 700);
			// at exit the windows are gone before the settings are saved; then the program starts again
			closeFrames();
			// Waits until no frame is active, so the settings are saved with no window left, as at
			// exit.
			waitFor(() -> CalcViewRegistry.getActiveFrame() == null);
			Calc.manager.dispose();
			Calc.manager.load();
			Calc d = open(null);
			// The new window must take exactly the bounds set before exit and carry no maximized
			// bits, though the profile was marked maximized before the first window opened.
			assertEquals(new Rectangle(120, 90, 900, 700), edt(() -> d.getBounds()));
			assertEquals(0, edt(() -> d.getExtendedState() & Frame.MAXIMIZED_BOTH).intValue());
		} finally {
			// Puts back the frame preferences read at the start whatever the outcome, since the
			// test changes shared settings.
			CalcPreferences.setFrameX(x);
			CalcPreferences.setFrameY(y);
			CalcPreferences.setFrameWidth(w);
			CalcPreferences.setFrameHeight(h);
			CalcPreferences.setMaximized(max);
		}
	}

	@Test
	public void multiSheetHtmlReopenedWithItsSheets() throws Exception {
		Calc c = open(null);
		put(c, 0, 0, "first");
		// The second sheet gets text in B2 (row 1, column 1), so its page must be written and read
		// back on its own.
		SheetDocument second = (SheetDocument) c.getBook().getSheet(1);
		edt(() -> second.setCellText(new RangeList(1, 1), "second"));
		File htm = new File(tmp.getRoot(), "book.htm");
		JMenuItem item = fileItem(c, "Save as Web Page...");
		run(c, e -> item.doClick(0), choose(htm, "htm"));
		// The web page export writes each sheet as a file under book.files; waiting for
		// sheet002.htm makes sure the second sheet is on disk before the book is reopened.
		waitFor(() -> !saving() && new File(tmp.getRoot(), "book.files/sheet002.htm").isFile());
		reopen(c, htm);
		Calc b = open(htm.getPath());
		CalcBook book = b.getBook();
		// Three sheets, the name Sheet2 and both cell texts show that the structure came back from
		// the files and not only the first page.
		assertEquals(3, book.getSheetCount());
		assertEquals("Sheet2", book.getSheet(1).getName());
		assertEquals("first", sheet(b).getCellText(0, 0));
		assertEquals("second", ((SheetDocument) book.getSheet(1)).getCellText(1, 1));
	}

	@Test
	public void propertiesRoundTripThroughXml() throws Exception {
		Calc c = open(null);
		put(c, 0, 0, "data");
		// Four properties are set, and each must later appear in the Properties dialog of the
		// reopened book.
		c.getBook().getDocumentProperties().setTitle("Budget 2027");
		c.getBook().getDocumentProperties().setCategory("Finance");
		c.getBook().getDocumentProperties().setKeywords("plan money");
		c.getBook().getDocumentProperties().setComments("Yearly plan");
		File xml = new File(tmp.getRoot(), "props.xml");
		JMenuItem item = fileItem(c, "Save As...");
		// Save As gets two answers in order: the chooser takes the XML file, then Yes accepts the
		// dialog that follows.
		run(c, e -> item.doClick(0), choose(xml, "xml"), button("Yes"));
		// The save counts as done once the book's path has become the XML file.
		waitFor(() -> !saving() && xml.getPath().equals(path(c)));
		reopen(c, xml);
		Calc b = open(xml.getPath());
		StringBuilder shown = new StringBuilder();
		JMenuItem props = fileItem(b, "Properties...");
		// The driver reads every text field of the dialog into one string, each value followed by
		// '|', then cancels so nothing is changed.
		run(b, e -> props.doClick(0), d -> {
			for (JTextComponent t : findAll(d, JTextComponent.class)) shown.append(t.getText()).append('|');
			button("Cancel").answer(d);
		});
		// Searching for the value plus '|' requires some field to end with that value; the whole
		// string is the failure message, showing what the dialog held.
		for (String v : new String[] { "Budget 2027", "Finance", "plan money", "Yearly plan" }) {
			assertTrue(shown.toString(), shown.indexOf(v + "|") >= 0);
		}
	}

	@Test
	public void closingDiscardsTheAutosaveFile() throws Exception {
		Calc c = open(null);
		put(c, 0, 0, "12");
		// Forces an autosave on the event thread, so the save file exists before the book is
		// closed.
		edt(() -> c.coerceAutoSave());
		XFile saved = ((CalcSheetView) c.getBookView()).getBookController().getSaveFile();
		assertTrue(saved.exists());
		// With a single frame, closing the book is expected to keep the window and hide its view,
		// as the next asserts check.
		assertEquals(1, c.getApplication().getFrameCount());
		// No declines saving the changes, so the book is dropped and its autosave file must be
		// deleted.
		run(c, CVCloseAction.INSTANCE, button("No"));
		assertTrue(c.isDisplayable() && !c.getBookView().isVisible());
		assertFalse(saved.exists());
	}

	// ---- helpers

	/** Closes the window of the saved book, so that the file opens again in a window of its own. */
	static void reopen(Calc c, File f) throws Exception {
		// dispose runs on the event thread; the wait then polls until the application no longer
		// lists the file as open.
		edt(() -> c.dispose());
		waitFor(() -> !c.getApplication().isOpen(f.getPath()));
	}

	/** The File menu item with that text. */
	static JMenuItem fileItem(Calc c, String text) throws Exception {
		// Menu 0 is the menu searched; items are matched by exact text, trailing dots included,
		// and a missing item fails the test.
		return edt(() -> {
			for (Component k : c.getJMenuBar().getMenu(0).getMenuComponents()) {
				if (k instanceof JMenuItem && text.equals(((JMenuItem) k).getText())) return (JMenuItem) k;
			}
			throw new AssertionError("no item " + text);
		});
	}

	/** The page contents of a PDF, its streams inflated. */
	static String pageText(byte[] pdf) throws Exception {
		// ISO-8859-1 maps bytes 0 to 255 one to one onto chars, so substrings turn back into the
		// exact stream bytes.
		String s = new String(pdf, StandardCharsets.ISO_8859_1);
		StringBuilder text = new StringBuilder();
		// Matches the stream keyword and its line break; the lookbehind skips the one inside
		// endstream, and each stream's data runs to the next endstream.
		Matcher m = Pattern.compile("(?<!end)stream\r?\n").matcher(s);
		while (m.find()) {
			int end = s.indexOf("endstream", m.end());
			byte[] data = s.substring(m.end(), end).getBytes(StandardCharsets.ISO_8859_1);
			try (InflaterInputStream in = new InflaterInputStream(new java.io.ByteArrayInputStream(data))) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				// Copies the inflated bytes out in 4096-byte reads until read reports no more
				// data.
				for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
				text.append(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
			} catch (java.io.IOException notDeflated) {
				text.append(s, m.end(), end);
			}
		}
		return text.toString();
	}
}
