/*
 * Tests that drive a Calc editor frame through its menu actions and check what the window then
 * shows: the Header/Footer tab, a picture pasted at the cursor cell, the function argument dialog,
 * print preview paging and margins, and split and frozen panes. Each test gets a new frame from
 * ViewJobsTest.newFrame, sized and laid out in open and disposed in close. Actions that only
 * change the view go through run, which calls them synchronously on the event thread and then
 * validates. Actions that open a modal dialog go through show or click, which click later on the
 * event thread and poll for the new dialog, so the test thread stays free. pane reads the geometry
 * of one of the four sheet panes, and find and idle are shared search and event-flush helpers.
 */
package com.tf.calc.dialog;

import static org.junit.Assert.*;

import com.tf.calc.Calc;
import com.tf.calc.action.*;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.action.*;
import com.tf.calcview.view.CalcEditorView;
import com.tf.calcview.action.PrintPreviewPanel;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.RangeList;
import com.tf.ccdoc.SectionTarget;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.drawing.IShapeList;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Printing and the window's panes: header/footer, preview, split and freeze, pasted pictures, the arguments dialog. */
public class PrintPanesTest {
	/**
	 * Frame under test; a new one is made for each test and disposed after it.
	 */
	Calc calc;

	@Before
	public void open() throws Exception {
		// The size and validate run on the event thread so the panes have a real layout before any
		// test measures them; the pane width and height checks above 100 pixels rely on it.
		calc = ViewJobsTest.newFrame();
		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				calc.setSize(1000, 760);
				calc.validate();
				return null;
			}
		});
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

	/**
	 * The cast is needed to reach getSheetView, whose setSelection moves the cursor.
	 */
	CalcSheetView view() {
		return (CalcSheetView) calc.getBookView();
	}

	ActiveSheet sheet() {
		return calc.getBookView().getActiveSheet();
	}

	/**
	 * The frame is the event source. validate runs after the action so panes, split bars or the
	 * preview panel are laid out before the next read; an action that opens a modal dialog would
	 * not return here and goes through show instead.
	 */
	void run(final ActionListener action) throws Exception {
		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				action.actionPerformed(new ActionEvent(calc, ActionEvent.ACTION_PERFORMED, ""));
				calc.validate();
				return null;
			}
		});
	}

	/**
	 * Row and column are zero-based, so select(9, 3) puts the cursor on D10.
	 */
	void select(final int row, final int col) throws Exception {
		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				view().getSheetView().setSelection(new RangeList(row, col));
				return null;
			}
		});
	}

	/** {x, y, width, height, first row, first column} of a pane (3 top-left .. 0 bottom-right). */
	int[] pane(final int i) throws Exception {
		// A hidden pane reports width and height 0, which is how a removed split shows: pane(0)[2]
		// becomes 0.
		return DialogsTest.onEdt(new Callable<int[]>() {
			public int[] call() {
				CalcEditorView p = calc.getBookView().getSheetViewAt(i);
				return new int[] {p.getX(), p.getY(), p.isVisible() ? p.getWidth() : 0, p.isVisible() ? p.getHeight() : 0,
						p.getFirstVisibleRow(), p.getFirstVisibleColumn()};
			}
		});
	}

	/** Clicks the button later on the event thread (it may open a modal dialog) and returns the next dialog shown. */
	JDialog click(final AbstractButton button) throws Exception {
		// Windows already showing are recorded so that an open dialog is not taken for the new
		// one.
		final List<Window> before = new ArrayList<Window>();
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				before.add(w);
			}
		}
		// invokeLater instead of onEdt: doClick on a button that opens a modal dialog only returns
		// when the dialog closes, so the test thread has to keep polling meanwhile.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
		// Up to 100 polls of 30 ms, about 3 seconds, then the AssertionError below.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(30);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && !before.contains(w)) {
					// Lets the dialog's pending layout and initial selection events run before the
					// caller reads its controls.
					idle();
					return (JDialog) w;
				}
			}
		}
		throw new AssertionError("no dialog");
	}

	/** Runs the action as its menu item does and returns the dialog it shows. */
	JDialog show(final ActionListener action) throws Exception {
		// A throwaway button carries the action so click can run it later and catch its dialog;
		// the action still sees the frame as its source, as in run.
		AbstractButton item = new javax.swing.JButton();
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				action.actionPerformed(new ActionEvent(calc, ActionEvent.ACTION_PERFORMED, ""));
			}
		});
		return click(item);
	}

	/**
	 * Three empty invokeAndWait rounds, so events posted while earlier events were handled also
	 * get handled; invokeAndWait throws when called on the event thread, so this runs only from
	 * the test thread.
	 */
	static void idle() throws Exception {
		for (int i = 0; i < 3; i++) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
		}
	}

	/**
	 * Depth-first in component order; the first match wins, nested containers are searched before
	 * later siblings, the container itself is not checked, and null means no match.
	 */
	static <T extends Component> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				return type.cast(k);
			}
			if (k instanceof Container) {
				T t = find((Container) k, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	public void headerIsKeptAfterTheHeaderFooterTabsOk() throws Exception {
		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				// The "&C" prefix puts the text in the center section, which is where the last
				// assertion of this test reads it back.
				SectionTarget header = new SectionTarget(calc.getBook());
				header.setText("&CMyHead", 0);
				sheet().getPageSetup().setHeader(header);
				return null;
			}
		});
		// View > Header and Footer opens on the Header/Footer tab, which lists the sheet's header.
		final BaseDialog d = (BaseDialog) show(HeaderFooterAction.INSTANCE);
		// Tab index 2 is the Header/Footer tab that the action opens on.
		assertEquals(2, ((JTabbedPane) d.findControl("IDC_PAGESETUP_TABBEDPANE")).getSelectedIndex());
		assertEquals("MyHead", ((JComboBox) d.findControl("IDC_PAGESETUP_HEADERFOOTER_HEADER_LIST")).getSelectedItem().toString());
		// OK must close the dialog without dropping the header that was set before it opened.
		DialogsTest.ok(d);
		assertFalse(d.isShowing());
		assertEquals("MyHead", sheet().getPageSetup().getHeader().getCenter()[0].getText());
	}

	@Test
	public void aPastedPictureLiesAtTheActiveCell() throws Exception {
		// The clipboard content offers only imageFlavor, and getTransferData hands back this same
		// 60 by 40 image whatever flavor is asked for.
		final BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
					public DataFlavor[] getTransferDataFlavors() {
						return new DataFlavor[] {DataFlavor.imageFlavor};
					}

					public boolean isDataFlavorSupported(DataFlavor f) {
						return DataFlavor.imageFlavor.equals(f);
					}

					public Object getTransferData(DataFlavor f) {
						return image;
					}
				}, null);
				return null;
			}
		});
		// D10 is the active cell, where the pasted picture has to land.
		select(9, 3);
		run(PasteAction.INSTANCE);
		Rectangle[] r = DialogsTest.onEdt(new Callable<Rectangle[]>() {
			public Rectangle[] call() {
				IShapeList shapes = sheet().getDrawing();
				assertEquals(1, shapes.getShapeCount());
				// Without a split, pane 3, the top-left one, is the one on screen.
				CalcEditorView pane = calc.getBookView().getSheetViewAt(3);
				return new Rectangle[] {pane.getViewBounds(shapes.getShape(0)), pane.getCellRect(9, 3)};
			}
		});
		// The picture's top-left corner must match D10's cell rectangle and its size must stay 60
		// by 40.
		assertEquals(r[1].getLocation(), r[0].getLocation());
		assertEquals(60, r[0].width);
		assertEquals(40, r[0].height);
	}

	@Test
	public void argumentFieldsHaveSizeAndIndexShowsTheValue() throws Exception {
		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				// B4 holds 8; INDEX(A1:B5, 4, 2) picks row 4, column 2 of that range, which is B4,
				// so the result label should read 8.
				calc.getDocument2().setCellText(new RangeList(3, 1), "8", 3, 1);
				return null;
			}
		});
		// The formula goes into C1, which lies outside A1:B5.
		select(0, 2);
		// Insert > Function: Lookup & Reference, INDEX, the reference form.
		final BaseDialog insert = (BaseDialog) show(InsertFunctionAction.INSTANCE);
		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				((JComboBox) insert.findControl("IDC_FUNCTION_FUNCTIONCATEGORY_LIST")).setSelectedItem("Lookup & Reference");
				((JList) insert.findControl("IDC_FUNCTION_FUNCTIONNAME_LIST")).setSelectedValue("INDEX", true);
				return null;
			}
		});
		// OK in the function list opens the dialog that asks which INDEX form to use; click waits
		// for it.
		final BaseDialog forms = (BaseDialog) click((AbstractButton) insert.findControl("IDOK"));
		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				// Index 1 is the second form in the list, the reference form.
				find(forms.getContentPane(), JList.class).setSelectedIndex(1);
				return null;
			}
		});
		final BaseDialog args = (BaseDialog) click((AbstractButton) forms.findControl("IDOK"));
		try {
			// The first three children of the argument panel are the rows for reference, row and
			// column, filled in order.
			final Container panel = (Container) args.findControl("IDC_FUNCTIONARGUMENTS_ARGPANEL");
			final String[] values = {"A1:B5", "4", "2"};
			DialogsTest.onEdt(new Callable<Object>() {
				public Object call() {
					assertEquals(4, panel.getComponentCount());
					for (int i = 0; i < values.length; i++) {
						JTextField field = find((Container) panel.getComponent(i), JTextField.class);
						assertTrue(field.isShowing() && field.getWidth() > 100 && field.getHeight() > 10);
						// A click into the field makes it the argument being edited; then the text is typed.
						field.dispatchEvent(new java.awt.event.FocusEvent(field, java.awt.event.FocusEvent.FOCUS_GAINED));
						field.setText(values[i]);
					}
					return null;
				}
			});
			// Lets the dialog recompute its result label after the last field changed.
			idle();
			assertEquals("8", ((JLabel) args.findControl("IDC_FUNCTIONARGUMENTS_FORMULARESULT1")).getText());
		} finally {
			// Cancel runs even after a failed assertion so no modal dialog stays open for later
			// tests.
			DialogsTest.cancel(args);
		}
	}

	@Test
	public void previewShowsThePagesAndLeavesPreview() throws Exception {
		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				// Text in A1 and in C120 (row 119, column 2) spans three pages, as the page label
				// asserts.
				calc.getDocument2().setCellText(new RangeList(0, 0), "Top", 0, 0);
				calc.getDocument2().setCellText(new RangeList(119, 2), "Bottom", 119, 2);
				return null;
			}
		});
		// File > Print Preview shows the pages in the window, with paging; Close returns to the sheet.
		run(CVPrintPreviewAction.INSTANCE);
		assertTrue(calc.isPreviewMode());
		// In preview mode the frame's content pane is replaced by the preview panel; this cast
		// fails otherwise.
		final PrintPreviewPanel preview = (PrintPreviewPanel) calc.getContentPane();
		assertTrue(preview.isShowing());
		// The first JLabel found in the panel is the page counter.
		assertEquals("Page 1 of 3", find(preview, JLabel.class).getText());
		click(preview, "PreviewNext");
		assertEquals("Page 2 of 3", find(preview, JLabel.class).getText());
		click(preview, "PreviewClose");
		assertFalse(calc.isPreviewMode());
		// After Close the book view must be back under the frame's content pane.
		assertTrue(SwingUtilities.isDescendingFrom(calc.getBookView(), calc.getContentPane()));
		assertTrue(calc.getBookView().isShowing());

		// With a print area only its cells make pages; closing the window leaves the preview.
		select(0, 0);
		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				// A1:B3 (rows 0 to 2, columns 0 to 1) becomes the print area, so only the "Top"
				// cell is printed and one page is left.
				view().getSheetView().setSelection(new RangeList(0, 0, 2, 1));
				return null;
			}
		});
		run(PrintAreaSetAction.INSTANCE);
		run(CVPrintPreviewAction.INSTANCE);
		assertEquals("Page 1 of 1", find(calc.getContentPane(), JLabel.class).getText());
		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				// Closing the window while previewing must only leave the preview; the frame and
				// its book view stay showing.
				calc.dispatchEvent(new java.awt.event.WindowEvent(calc, java.awt.event.WindowEvent.WINDOW_CLOSING));
				return null;
			}
		});
		assertFalse(calc.isPreviewMode());
		assertTrue(calc.isShowing() && calc.getBookView().isShowing());
	}

	/**
	 * Finds the named button and clicks it synchronously on the event thread, so it suits buttons
	 * that open no modal dialog.
	 */
	static void click(final Container c, final String name) throws Exception {
		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				((AbstractButton) com.tf.calcview.util.ViewUtils.findComponent(c, name)).doClick();
				return null;
			}
		});
	}

	@Test
	public void splitShowsFourPanesAndFreezeKeepsTheFrozenRows() throws Exception {
		// The split is made at D10.
		select(9, 3);
		run(SplitAction.INSTANCE);
		int[] topLeft = pane(3), bottomRight = pane(0);
		for (int i = 0; i < 4; i++) {
			assertTrue("pane " + i, pane(i)[2] > 100 && pane(i)[3] > 100);
		}
		// The top-left pane shows A1 up to the cursor; the bottom-right pane starts at it.
		assertEquals(0, topLeft[4]);
		assertEquals(0, topLeft[5]);
		assertEquals(9, bottomRight[4]);
		assertEquals(3, bottomRight[5]);
		// The bottom-right pane starts 3 pixels below the end of the top-left pane, so the split
		// bar between them is 3 pixels high.
		assertEquals(bottomRight[1], topLeft[1] + pane(3)[3] + 3);
		// Removing the split leaves one pane; Undo brings the split back at the cursor.
		run(SplitAction.INSTANCE);
		// A second SplitAction removes the split; the bottom-right pane is hidden and reports
		// width 0.
		assertEquals(0, pane(0)[2]);
		run(UndoAction.INSTANCE);
		assertTrue(sheet().isSplit());
		assertEquals(9, pane(0)[4]);
		assertTrue(pane(3)[3] > 100);
		// The split is removed again so the freeze below starts from one pane, still at D10.
		run(SplitAction.INSTANCE);

		// Freeze at D10: rows 1-9 and columns A-C stay on screen while the rest scrolls.
		run(CVFreezePanesAction.INSTANCE);
		assertTrue(sheet().isFrozen());
		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				// Scrolls 40 rows and 10 columns, as the checks on scrolled[4] and scrolled[5]
				// show.
				calc.getBookView().scrollBy(40, 10);
				calc.validate();
				return null;
			}
		});
		int[] frozen = pane(3), scrolled = pane(0);
		assertTrue(frozen[3] > 100 && frozen[2] > 100);
		assertEquals(0, frozen[4]);
		assertEquals(0, frozen[5]);
		// Pane 1 (top-right) keeps row 1 on top and pane 2 (bottom-left) keeps column A on the
		// left, so each scrolls in one direction only.
		assertEquals(0, pane(1)[4]);
		assertEquals(0, pane(2)[5]);
		assertTrue(scrolled[4] >= 40 && scrolled[5] >= 10);

		// Freezing and unfreezing another sheet leaves this sheet's frozen panes on screen.
		run(CVNextVisibleSheetAction.INSTANCE);
		select(9, 3);
		run(CVFreezePanesAction.INSTANCE);
		run(CVFreezePanesAction.INSTANCE);
		run(CVPrevVisibleSheetAction.INSTANCE);
		assertTrue(pane(0)[2] > 100);
	}

	@Test
	public void landscapePreviewKeepsTheLeftMarginOnTheLeft() throws Exception {
		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				calc.getDocument2().setCellText(new RangeList(0, 0), "Top", 0, 0);
				// In landscape the page is 11 inches wide, so a 2-inch left margin puts the cells
				// at about 2/11, about 0.18, of the page width; the assertion at the end accepts
				// 0.15 to 0.25.
				sheet().getPageSetup().setLandscape(true);
				sheet().getPageSetup().setLeftMargin(2 * 96); // 2 inches in screen pixels
				sheet().getPageSetup().setRightMargin(96 / 4);
				return null;
			}
		});
		run(CVPrintPreviewAction.INSTANCE);
		final JComponent page = (JComponent) ((PrintPreviewPanel) calc.getContentPane()).getComponent(1);
		// the white page lies from x0 to x1; its cells begin at the left margin, 2 of its 11 inches
		int[] ink = DialogsTest.onEdt(new Callable<int[]>() {
			public int[] call() {
				// The page component is painted into an off-screen image of its own size so its
				// pixels can be read.
				BufferedImage im = new BufferedImage(page.getWidth(), page.getHeight(), BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics g = im.getGraphics();
				page.paint(g);
				g.dispose();
				// Row y=30 is scanned: x0 is the first white pixel and x1 the last, bounding the
				// white page; first will hold the leftmost column with dark ink.
				int y = 30, x0 = -1, x1 = -1, first = -1;
				for (int x = 0; x < im.getWidth(); x++) {
					if ((im.getRGB(x, y) & 0xffffff) == 0xffffff) {
						x0 = x0 < 0 ? x : x0;
						x1 = x;
					}
				}
				// Starts 2 pixels inside the page edge and scans each column down to 20 pixels
				// above the bottom; a blue channel below 128 counts as ink, and the loop stops at
				// the first column found.
				for (int x = x0 + 2; x < x1 && first < 0; x++) {
					for (int yy = y; yy < im.getHeight() - 20; yy++) {
						if ((im.getRGB(x, yy) & 0xff) < 128) {
							first = x;
							break;
						}
					}
				}
				return new int[] {x0, x1, first};
			}
		});
		// Example: page white from 100 to 650 with ink at 200 gives 100/550, about 0.18.
		double left = (ink[2] - ink[0]) / (double) (ink[1] - ink[0]);
		assertTrue("cells begin at " + left + " of the page width", left > 0.15 && left < 0.25);
	}
}
