/*
 * Tests that run the View and Window menu actions on a new Calc frame per test, calling each
 * action on the event thread with a source object that carries its input. The zoom action reads a
 * combo box's selected item, the toolbar and full-screen actions read a check box item's state,
 * and the other actions get the frame. Zoom, freeze, split, sheet paging, bar visibility, full
 * screen, window switching and printing to PostScript and PDF files are checked through the book
 * and window state. newFrame and assertActive are also used by the other dialog tests.
 */
package com.tf.calc.dialog;

import static org.junit.Assert.*;

import com.tf.calc.Calc;
import com.tf.calc.action.*;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.action.*;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.RangeList;
import com.tf.common.manager.HelpManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** View and window jobs, and printing to a file, through the actions of the View and Window menus. */
public class ViewJobsTest {
	/**
	 * The temporary folder holds the printed files and is removed after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Calc calc;

	@Before
	public void open() throws Exception {
		calc = newFrame();
	}

	@After
	public void close() throws Exception {
		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				calc.dispose();
				return null;
			}
		});
	}

	static Calc newFrame() throws Exception {
		return DialogsTest.onEdt(new Callable<Calc>() {
			public Calc call() {
				// The frame is made on the event thread; the caller owns it and has to dispose it.
				return (Calc) HelpManager.getInstance().createNewDocument(Calc.EDITOR_ID, null);
			}
		});
	}

	/** Window activations come from the window system later than the call that asks for them. */
	static void assertActive(Calc c) throws Exception {
		// Polls up to 300 times 10 ms, about 3 seconds, before the assertion.
		for (int i = 0; i < 300 && CalcViewRegistry.getActiveFrame() != c; i++) Thread.sleep(10);
		assertSame(c, CalcViewRegistry.getActiveFrame());
	}

	/** Runs the action on the event thread with the given event source (a menu item, a combo box). */
	void run(final ActionListener action, final Object source) throws Exception {
		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				action.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, ""));
				return null;
			}
		});
	}

	ActiveSheet sheet() {
		return calc.getBookView().getActiveSheet();
	}

	@Test
	public void zoomFreezeSplitAndSheetNavigation() throws Exception {
		run(CVZoomInOutAction.INSTANCE, new JComboBox(new Object[] { "75%" }));
		assertEquals(0.75f, sheet().getZoom(), 0.001);
		// 900% is above the largest zoom, so it is clamped to 4, that is 400%.
		run(CVZoomInOutAction.INSTANCE, new JComboBox(new Object[] { "900%" }));
		assertEquals(4f, sheet().getZoom(), 0.001);

		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				((CalcSheetView) calc.getBookView()).getSheetView().setSelection(new RangeList(2, 1));
				return null;
			}
		});
		run(CVFreezePanesAction.INSTANCE, calc);
		assertTrue(sheet().isFrozen());
		assertEquals(2, sheet().getSplitRow());
		assertEquals(1, sheet().getSplitColumn());
		// A second freeze unfreezes and leaves no split either.
		run(CVFreezePanesAction.INSTANCE, calc);
		assertFalse(sheet().isFrozen() || sheet().isSplit());

		// Split, remove the split, split again.
		run(SplitAction.INSTANCE, calc);
		assertTrue(sheet().isSplit());
		run(SplitAction.INSTANCE, calc);
		assertFalse(sheet().isSplit());
		run(SplitAction.INSTANCE, calc);
		assertTrue(sheet().isSplit());

		// A new book starts on sheet index 0, and next and previous move one visible sheet.
		assertEquals(0, calc.getBook().getActiveSheetIndex());
		run(CVNextVisibleSheetAction.INSTANCE, calc);
		assertEquals(1, calc.getBook().getActiveSheetIndex());
		run(CVPrevVisibleSheetAction.INSTANCE, calc);
		assertEquals(0, calc.getBook().getActiveSheetIndex());
	}

	@Test
	public void splitOnPartlyShownLastRowOfScrolledSheetSplitsColumnsOnly() throws Exception {
		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				sheet().setTopRow(5);
				// countRowsFitting gives the rows fully shown from row 5, so lastRow is the first
				// row below them, shown only in part.
				int lastRow = 5 + sheet().countRowsFitting(5, calc.getBookView().getEditorView().getHeight());
				((CalcSheetView) calc.getBookView()).getSheetView().setSelection(new RangeList(lastRow, 2));
				// The top row is set to 5 again after the selection so the split is made on a view
				// scrolled to row 5.
				sheet().setTopRow(5);
				return null;
			}
		});
		run(SplitAction.INSTANCE, calc);
		// splitY 0 with splitX above 0 means only the columns were split.
		assertEquals(0, sheet().getSplitY());
		assertTrue(sheet().getSplitX() > 0);
	}

	@Test
	public void barsFullScreenAndWindowMenu() throws Exception {
		// The check box items carry the wanted state: off is unselected and on is selected.
		JCheckBoxMenuItem off = new JCheckBoxMenuItem("", false), on = new JCheckBoxMenuItem("", true);
		run(StandardToolBarAction.INSTANCE, off);
		run(StatusBarAction.INSTANCE, off);
		assertFalse(ViewUtils.findComponent(calc, "Standard").isVisible());
		assertFalse(ViewUtils.findComponent(calc, "StatusBar").isVisible());
		run(StandardToolBarAction.INSTANCE, on);
		run(StatusBarAction.INSTANCE, on);
		assertTrue(ViewUtils.findComponent(calc, "Standard").isVisible());
		assertTrue(ViewUtils.findComponent(calc, "StatusBar").isVisible());

		// Full screen remakes the frame undecorated; the frame stays the active window.
		run(FullScreenAction.INSTANCE, on);
		assertTrue(calc.isUndecorated() && calc.isShowing());
		assertSame(calc, CalcViewRegistry.getActiveFrame());
		run(FullScreenAction.INSTANCE, off);
		assertFalse(calc.isUndecorated());

		// The new frame becomes the active window; assertActive waits for the window system to
		// report it.
		Calc other = newFrame();
		try {
			assertActive(other);
			// the formula bar of a window made while another shows a book takes input too
			assertTrue(((com.tf.calc.CalcDocumentView) other.getMainBean()).getController().getTextArea().isEnabled());
			// Brings calc back to the front as its Window menu entry would.
			run(new CVWindowMenuItemAction(1, calc), calc);
			assertActive(calc);
		} finally {
			// The second frame is disposed even when an assertion fails.
			other.dispose();
		}
	}

	@Test
	public void printToFileAndSaveAsPdf() throws Exception {
		final File ps = new File(tmp.getRoot(), "sheet.ps");
		final File pdf = new File(tmp.getRoot(), "sheet.pdf");
		final boolean[] sent = new boolean[2];
		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				calc.getDocument2().setCellText(new RangeList(0, 0), "Hello", 0, 0);
				// With a file path the sheet is printed into that file; the first four bytes must
				// then be the PostScript mark.
				sent[0] = CVPrintAction.printView(calc.getBookView(), true, ps.getPath(), null, null, 1, true, false);
				// Save As with the PDF type leaves the chosen file on the PDF action, then prints.
				SaveAsPDFAction.INSTANCE.putValue("filePath", pdf.getPath());
				// With no path the file comes from the filePath value left on SaveAsPDFAction, and
				// the output must start with the PDF mark.
				sent[1] = CVPrintAction.printView(calc.getBookView(), true, null, null, null, 1, true, false);
				return null;
			}
		});
		assertTrue(sent[0] && sent[1]);
		assertEquals("%!PS", head(ps, 4));
		assertEquals("%PDF", head(pdf, 4));
	}

	/**
	 * One read must return all n bytes; ISO-8859-1 maps each byte to one char, so the mark
	 * compares as text.
	 */
	static String head(File f, int n) throws Exception {
		byte[] b = new byte[n];
		FileInputStream in = new FileInputStream(f);
		try {
			assertEquals(n, in.read(b));
		} finally {
			in.close();
		}
		return new String(b, "ISO-8859-1");
	}
}
