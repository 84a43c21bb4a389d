/*
 * Checks the chart toolbar that appears for a selected chart, and the wizard's handling of a bad
 * data range, in a live window filled by ChartTest.withData. A chart is inserted through the
 * wizard and selected by a simulated click, and the test waits until the toolbar shows. The
 * toolbar's buttons open modal dialogs, so they are clicked with clickLater and the dialogs are
 * found again with dialogWith. Text goes into a dialog's range field through type, which gives the
 * field focus before setting the text. After each dialog closes, the chart's series or location is
 * compared, then undone or reversed.
 */
package com.tf.calc.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tf.calc.action.InsertChartAction;
import com.tf.calc.action.UndoAction;
import com.tf.calc.chart.SeriesFormulaChart;
import com.tf.calc.dlgs.ChartLocationDlg;
import com.tf.calc.dlgs.TabPageChartDataRange;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.ChartObject;
import com.tf.chart.ui.ChartToolBar;
import com.tf.chart.ui.ChartUIResourceManager;
import com.tf.chart.ui.dialogs.ChartWizardDialog;
import com.tf.xcom.ccformat.dlgs.TFTextButton;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The chart toolbar of a selected chart: Source Data and Chart Location through its buttons; the
 * wizard's check of the typed data range.
 */
public class ChartToolbarTest {
	/**
	 * A new window for each test, closed after it along with any dialog it owns.
	 */
	private DrawFrame f;

	@Before
	public void open() throws Exception {
		f = ChartTest.withData();
	}

	@After
	public void close() throws Exception {
		f.close();
	}

	/** Opens the wizard and clicks Next on the pages before page last, Finish on page 3. */
	private void wizard(int last) throws Exception {
		DrawFrame.edt(new Runnable() {
			public void run() {
				InsertChartAction.instance.actionPerformed(null);
			}
		});
		// With last 3 this clicks the Next label on pages 0, 1 and 2 and the Finish label on page
		// 3. With last 0 it clicks Next once and leaves the wizard on its second page.
		for (int page = 0; page <= last; page++) {
			// The wizard is looked up afresh for each click, and click waits on the event thread
			// until doClick returns.
			click(DrawFrame.waitFor(ChartWizardDialog.class), ChartUIResourceManager.getString(page < 3 ? 12 : 13));
		}
	}

	private SeriesFormulaChart insertChart() throws Exception {
		wizard(3);
		// Finish leaves the chart as the sheet's first drawing object.
		return (SeriesFormulaChart) ((ChartObject) f.sheet().getDrawingContainer().getObject(0)).getChart();
	}

	private static void click(final Component in, final String text) throws Exception {
		DrawFrame.edt(new Runnable() {
			public void run() {
				// find matches the exact label; when no button carries it, find returns null and
				// doClick throws inside the event thread.
				DrawFrame.find(in, JButton.class, text).doClick();
			}
		});
	}

	/** Clicks a button that opens a modal dialog; returns at once. */
	private static void clickLater(final Component in, final String text) {
		// invokeLater rather than invokeAndWait: a modal dialog's doClick does not return until
		// the dialog closes, and waiting here would block the test thread that must close it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				DrawFrame.find(in, JButton.class, text).doClick();
			}
		});
	}

	/** A mouse press and release at x, y of c. */
	private static void press(final Component c, final int x, final int y) throws Exception {
		DrawFrame.edt(new Runnable() {
			public void run() {
				long t = System.currentTimeMillis();
				// Both events are sent straight to c with dispatchEvent: the press with the
				// button-1 mask, the release without it, with the same timestamp and a click count
				// of 1.
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	/** Clicks the middle of the chart on the sheet. */
	private void selectChart() throws Exception {
		// The centre of the shape's bounds, used as a point in the editor view.
		Rectangle b = ((ChartObject) f.sheet().getDrawingContainer().getObject(0)).getBounds();
		press(f.view().getEditorView(), b.x + b.width / 2, b.y + b.height / 2);
	}

	/** The frame's chart toolbar, shown. */
	private ChartToolBar toolbar() throws Exception {
		ChartToolBar bar = null;
		// Polls up to 100 times at 20 ms, about two seconds, since the toolbar may show only after
		// the click has returned.
		for (int i = 0; i < 100 && (bar == null || !bar.isShowing()); i++) {
			Thread.sleep(20);
			bar = DrawFrame.find(f.calc, ChartToolBar.class, null);
		}
		assertTrue(bar != null && bar.isShowing());
		return bar;
	}

	/** A shown modal dialog of the window that holds a component of the type. */
	private static JDialog dialogWith(Class<?> type) throws Exception {
		// waitFor runs first, so the dialog is showing before the windows are searched. A match
		// that sits in a window other than a JDialog ends in the AssertionError below.
		DrawFrame.waitFor(type);
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof JDialog && DrawFrame.find(w, type, null) != null) {
				return (JDialog) w;
			}
		}
		throw new AssertionError();
	}

	/** Types text into the data range field of the dialog, as a user who clicked into it. */
	private static void type(final JDialog d, final String text) throws Exception {
		// The range field is the text field inside the first TFTextButton of the dialog.
		final JTextField field = DrawFrame.find(d, TFTextButton.class, null).getTextField();
		DrawFrame.edt(new Runnable() {
			public void run() {
				field.requestFocus();
				if (!field.isFocusOwner()) { // the focus the window system gives it without a window manager
					field.dispatchEvent(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
				}
				field.setText(text);
			}
		});
	}

	private static String series(SeriesFormulaChart chart) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < chart.getChartDocument().getSeriesCount(); i++) {
			// Names and values only, without categories. The full withData range gives North[1.0,
			// 2.0, 3.0] South[4.0, 5.0, 6.0].
			b.append(chart.getSeriesName(i, true)).append(Arrays.toString(chart.getSeriesValues(i))).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void sourceDataChangedThroughChartToolbar() throws Exception {
		final SeriesFormulaChart chart = insertChart();
		// The toolbar already exists in the frame but stays hidden while no chart is selected.
		assertFalse(DrawFrame.find(f.calc, ChartToolBar.class, null).isVisible());
		selectChart();
		ChartToolBar bar = toolbar();
		// The toolbar button with this label opens the dialog that holds the data range page.
		clickLater(bar, ChartUIResourceManager.getString("IDS_CHART_ACTION_chartLocation"));
		final JDialog d = dialogWith(TabPageChartDataRange.class);
		// A1:B4 leaves out column C, so only the North series remains.
		type(d, "=Sheet1!A1:B4");
		click(d, ChartUIResourceManager.getString(14)); // OK, the default button
		// OK closes the dialog and applies the range at once.
		assertFalse(d.isShowing());
		assertEquals("North[1.0, 2.0, 3.0]", series(chart));
		DrawFrame.edt(new Runnable() {
			public void run() {
				// Undo brings the South series back.
				UndoAction.INSTANCE.actionPerformed(null);
			}
		});
		assertEquals("North[1.0, 2.0, 3.0] South[4.0, 5.0, 6.0]", series(chart));
		press(f.view().getEditorView(), 5, 5); // a click on cell A1
		// Selecting a cell hides the toolbar again.
		assertFalse(bar.isVisible());
	}

	/** Chooses a location in the Chart Location dialog opened by the toolbar and clicks OK. */
	private void moveThroughToolbar(final int radio) throws Exception {
		// The toolbar button with this label opens the dialog that holds ChartLocationDlg.
		clickLater(toolbar(), ChartUIResourceManager.getString("IDS_CHART_ACTION_seriesRange"));
		final JDialog d = dialogWith(ChartLocationDlg.class);
		DrawFrame.edt(new Runnable() {
			public void run() {
				// Counts radio buttons across the location panel's direct children, taking the
				// first radio under each child. The one whose count equals radio is clicked, so 0
				// picks the first and 1 the second.
				int n = 0;
				for (Component c : DrawFrame.find(d, ChartLocationDlg.class, null).getComponents()) {
					JRadioButton r = DrawFrame.find(c, JRadioButton.class, null);
					if (r != null && n++ == radio) {
						r.doClick();
					}
				}
			}
		});
		// OK, by resource string 14.
		click(d, ChartUIResourceManager.getString(14));
		assertFalse(d.isShowing());
	}

	@Test
	public void chartMovedToChartSheetAndBackThroughToolbar() throws Exception {
		final SeriesFormulaChart chart = insertChart();
		// Captured before any move so both locations can be compared with the same data.
		final String data = series(chart);
		final CalcBook book = f.sheet().getBook();
		selectChart();
		// The first radio: the chart moves to a new chart sheet named Chart1.
		moveThroughToolbar(0);
		ActiveSheet chartSheet = book.getSheet(book.indexOf("Chart1"));
		assertEquals(2, chartSheet.getType());
		assertSame(chart, chartSheet.getMainChart());
		assertEquals(0, book.getSheet(book.indexOf("Sheet1")).getDrawingContainer().getObjectCount());
		assertEquals(data, series(chart));

		// On the chart sheet the chart is clicked in its own component at its centre, so the
		// toolbar shows again for the next move.
		press(chart, chart.getWidth() / 2, chart.getHeight() / 2);
		// The second radio: the chart goes back onto Sheet1 as an object.
		moveThroughToolbar(1);
		assertEquals(-1, book.indexOf("Chart1"));
		ActiveSheet sheet1 = book.getSheet(book.indexOf("Sheet1"));
		assertEquals(1, sheet1.getDrawingContainer().getObjectCount());
		assertSame(chart, ((ChartObject) sheet1.getDrawingContainer().getObject(0)).getChart());
		assertEquals(data, series(chart));
		// Waits up to about two seconds for the chart to have no parent.
		for (int i = 0; i < 100 && chart.getParent() != null; i++) {
			Thread.sleep(20); // the chart sheet's pane lets the chart go when it paints
		}
		assertEquals(null, chart.getParent());
	}

	@Test
	public void wizardStaysOnStep2ForBadRange() throws Exception {
		// Next once, so the wizard shows its data range step.
		wizard(0);
		final ChartWizardDialog step2 = DrawFrame.waitFor(ChartWizardDialog.class);
		// The window that holds the data range page, the one that takes the text and the Next
		// click.
		final JDialog d = (JDialog) SwingUtilities.getWindowAncestor(DrawFrame.find(step2, TabPageChartDataRange.class, null));
		// An incomplete reference, with nothing after the colon.
		type(d, "A1:");
		clickLater(d, ChartUIResourceManager.getString(12)); // Next, the default button
		JDialog box = null;
		// Up to about two seconds for a shown JDialog owned by that window, other than itself: the
		// message about the range.
		for (int i = 0; i < 100 && box == null; i++) {
			Thread.sleep(20);
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && w != d && w.getOwner() == d) {
					box = (JDialog) w;
				}
			}
		}
		assertNotNull("no message", box);
		final JDialog message = box;
		DrawFrame.edt(new Runnable() {
			public void run() {
				// The message is disposed on the event thread, as a user closing it would.
				message.dispose();
			}
		});
		// After a short pause the wizard must still be showing, and no chart may have been
		// inserted.
		Thread.sleep(100);
		assertTrue(d.isShowing());
		assertEquals(0, f.sheet().getDrawingContainer().getObjectCount());
	}
}
