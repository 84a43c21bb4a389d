/*
 * Drives a live editor window built by DrawFrame through whole chart operations and checks the
 * document afterwards. Each test starts from withData, which fills A1:C4 with two series over
 * three months and selects that range. insertLineChart then walks the chart wizard over that range
 * and hands back the one chart on the sheet. From there the chart follows later cell edits, is
 * selected by a click, deleted and restored by undo, moves to a chart sheet and back onto Sheet1,
 * and is written as a picture by HTML export. UI actions run on the event thread through
 * DrawFrame.edt, and the assertions read the document from the test thread after each such call
 * has returned.
 */
package com.tf.calc.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tf.calc.action.InsertChartAction;
import com.tf.calc.action.UndoAction;
import com.tf.calc.chart.ChartControlFactory;
import com.tf.calc.chart.SeriesFormulaChart;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.ChartObject;
import com.tf.ccdoc.ChartSelection;
import com.tf.chart.action.ChartActionKeys;
import com.tf.chart.control.ChartLocationController;
import com.tf.chart.ui.ChartUIResourceManager;
import com.tf.chart.ui.dialogs.ChartWizardDialog;
import com.tf.chartview.view2.util.ChartTypeUtil;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Insert Chart through its four-page wizard; moving the chart to a chart sheet of its own and back. */
public class ChartTest {
	/**
	 * The window under test, made fresh before each test and closed after it, so one test's chart
	 * or dialogs cannot leak into the next.
	 */
	private DrawFrame f;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void open() throws Exception {
		f = withData();
	}

	/** A frame with two series (North, South) over three categories, the data selected. */
	static DrawFrame withData() throws Exception {
		final DrawFrame f = new DrawFrame();
		// The cells are written on the event thread. The blank corner cell is skipped, so A1 stays
		// empty, row 1 holds the series names North and South, and column A holds the month
		// labels.
		DrawFrame.edt(new Runnable() {
			public void run() {
				String[][] t = {{"", "North", "South"}, {"Jan", "1", "4"}, {"Feb", "2", "5"}, {"Mar", "3", "6"}};
				for (int r = 0; r < 4; r++) {
					for (int c = 0; c < 3; c++) {
						if (t[r][c].length() > 0) {
							f.put(r, c, t[r][c]);
						}
					}
				}
			}
		});
		// Rows 0 to 3 and columns 0 to 2 select A1:C4, the range the inserted chart later reports
		// as its source.
		f.select(0, 0, 3, 2);
		return f;
	}

	@After
	public void close() throws Exception {
		f.close();
	}

	/** Runs the wizard over the selection: the line type on page 1, then Next to the last page and Finish. */
	private SeriesFormulaChart insertLineChart() throws Exception {
		DrawFrame.edt(new Runnable() {
			public void run() {
				// Only the start of the wizard runs here; the wizard is then driven page by page
				// from the test thread.
				InsertChartAction.instance.actionPerformed(null);
			}
		});
		for (int page = 0; page < 4; page++) {
			// Looked up again for each page, polling up to 250 times at 20 ms, so each click goes
			// to the dialog as it is showing now.
			final ChartWizardDialog d = DrawFrame.waitFor(ChartWizardDialog.class);
			final int p = page;
			DrawFrame.edt(new Runnable() {
				public void run() {
					if (p == 0) {
						// On page 0 the first JList of the dialog gets index 2, the line type that
						// the test later checks as ChartTypeUtil.LINE.
						DrawFrame.find(d, JList.class, null).setSelectedIndex(2);
					}
					// Pages 0, 1 and 2 click the button labelled with resource string 12 (Next),
					// and page 3 clicks the one labelled 13 (Finish). find matches the text
					// exactly, so a changed label gives null and doClick throws.
					DrawFrame.find(d, JButton.class, ChartUIResourceManager.getString(p < 3 ? 12 : 13)).doClick();
				}
			});
		}
		// Finish must have added exactly one drawing object, the chart, before it is cast and
		// returned.
		assertEquals(1, f.sheet().getDrawingContainer().getObjectCount());
		return (SeriesFormulaChart) ((ChartObject) f.sheet().getDrawingContainer().getObject(0)).getChart();
	}

	/**
	 * Joins each series as name, values and categories. For the withData cells it yields
	 * North[1.0, 2.0, 3.0][Jan, Feb, Mar] South[4.0, 5.0, 6.0][Jan, Feb, Mar], so a whole chart is
	 * compared in one string check.
	 */
	private static String series(SeriesFormulaChart chart) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < chart.getChartDocument().getSeriesCount(); i++) {
			b.append(chart.getSeriesName(i, true)).append(Arrays.toString(chart.getSeriesValues(i)))
					.append(Arrays.toString(chart.getSeriesCategories(i))).append(' ');
		}
		// trim drops the space left after the last series.
		return b.toString().trim();
	}

	@Test
	public void chartOverRangeHasItsSeriesAndFollowsCells() throws Exception {
		SeriesFormulaChart chart = insertLineChart();
		// No window still shows the wizard once Finish has run.
		assertNull(DrawFrame.showing(ChartWizardDialog.class));
		assertEquals(ChartTypeUtil.LINE, chart.getChartDocument().getChartType());
		java.awt.Rectangle b = ((ChartObject) f.sheet().getDrawingContainer().getObject(0)).getBounds();
		assertTrue(b.toString(), b.width >= 320 && b.height >= 186); // placed at least at the smallest chart size
		assertEquals("North[1.0, 2.0, 3.0][Jan, Feb, Mar] South[4.0, 5.0, 6.0][Jan, Feb, Mar]", series(chart));
		// The source covers the blank corner, the name row and the category column, all of A1:C4.
		assertEquals("A1:C4", chart.getSourceRange().getBoundingRange().toRefString(false, 0, 0));

		// Row 2, column 1 is North's Feb value and row 3, column 0 is the Mar label. The chart
		// must show 20.0 in place of 2.0 and Apr in place of Mar with no further action.
		f.put(2, 1, "20");
		f.put(3, 0, "Apr");
		assertEquals("North[1.0, 20.0, 3.0][Jan, Feb, Apr] South[4.0, 5.0, 6.0][Jan, Feb, Apr]", series(chart));
	}

	@Test
	public void clickedChartIsTheSelectionItsToolbarDeletesIt() throws Exception {
		final SeriesFormulaChart chart = insertLineChart();
		final ChartObject shape = (ChartObject) f.sheet().getDrawingContainer().getObject(0);
		final Rectangle b = shape.getBounds();
		// Selecting A1 first makes sure the selection is a cell range, so it is the click below
		// that turns it into a chart selection.
		f.select(0, 0, 0, 0);
		assertTrue(!(f.calc.getSelection() instanceof ChartSelection));
		DrawFrame.edt(new Runnable() {
			public void run() { // a click in the middle of the chart
				JComponent c = f.view().getEditorView();
				// The centre of the shape's bounds. The press carries the button-1 down mask and
				// the release none, both with the same timestamp and a click count of 1.
				int x = b.x + b.width / 2, y = b.y + b.height / 2;
				long t = System.currentTimeMillis();
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
			}
		});
		assertTrue(shape.isActive());
		// The selection wraps this very chart instance.
		assertSame(chart, ((ChartSelection) f.calc.getSelection()).getChart());
		DrawFrame.edt(new Runnable() {
			public void run() {
				// The delete runs through the chart's own action set, with a null event.
				chart.getActionSupport().getAction(ChartActionKeys.DELETE).actionPerformed(null);
			}
		});
		// Deleting the chart also ends the chart selection.
		assertEquals(0, f.sheet().getDrawingContainer().getObjectCount());
		assertTrue(!(f.calc.getSelection() instanceof ChartSelection));
		DrawFrame.edt(new Runnable() {
			public void run() {
				UndoAction.INSTANCE.actionPerformed(null);
			}
		});
		assertEquals(1, f.sheet().getDrawingContainer().getObjectCount());
		// Undo puts back the same chart instance, not a rebuilt one.
		assertSame(chart, ((ChartObject) f.sheet().getDrawingContainer().getObject(0)).getChart());
	}

	@Test
	public void chartMovesToChartSheetAndBack() throws Exception {
		final SeriesFormulaChart chart = insertLineChart();
		final String data = series(chart);
		// The book is kept because the chart's sheet changes, and sheets are looked up by name
		// through it.
		final CalcBook book = f.sheet().getBook();
		DrawFrame.edt(new Runnable() {
			public void run() {
				// Runnable.run cannot throw checked exceptions, so a failure is rethrown as
				// AssertionError. invokeAndWait hands it back to the test wrapped in an
				// InvocationTargetException.
				try {
					((ChartLocationController) ChartControlFactory.createLabelController(chart)).moveToNewSheet("Chart1");
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		});
		ActiveSheet chartSheet = book.getSheet(book.indexOf("Chart1"));
		// One sheet more than the three the book has again once the chart is moved back.
		assertEquals(4, book.getSheetCount());
		assertEquals(2, chartSheet.getType());
		// The new sheet's main chart, the book's active sheet and the chart's own sheet all point
		// to the same objects.
		assertSame(chart, chartSheet.getMainChart());
		assertSame(chartSheet, book.getActiveSheet());
		assertSame(chartSheet, chart.getSheet());
		// Sheet1 no longer holds the chart as a drawing object.
		assertEquals(0, book.getSheet(book.indexOf("Sheet1")).getDrawingContainer().getObjectCount());
		// The chart sheet has no cells of its own here, yet the values are unchanged.
		assertEquals(data, series(chart)); // still the cells of Sheet1

		DrawFrame.edt(new Runnable() {
			public void run() {
				// Setting the label to an existing sheet's name moves the chart back onto that
				// sheet as an object and removes Chart1.
				ChartControlFactory.createLabelController(chart).setLabel("Sheet1");
			}
		});
		assertEquals(3, book.getSheetCount());
		assertEquals(-1, book.indexOf("Chart1"));
		ActiveSheet sheet1 = book.getSheet(book.indexOf("Sheet1"));
		assertEquals(1, sheet1.getDrawingContainer().getObjectCount());
		assertSame(chart, ((ChartObject) sheet1.getDrawingContainer().getObject(0)).getChart());
		assertEquals(data, series(chart));
	}

	@Test
	public void htmlExportWritesChartAsPicture() throws Exception {
		insertLineChart();
		java.io.File page = tmp.newFile("chart.htm");
		// The factory and the target both get filter id 4. export prepares the output from the
		// target, and write must then report success.
		com.tf.ccfilter.ExportFilter out = (com.tf.ccfilter.ExportFilter) new com.tf.calc.io.ExportFilterFactory().createFilter(4);
		com.tf.ccfilter.FileOutputTarget target = new com.tf.ccfilter.FileOutputTarget(f.sheet().getBook(), page.getPath());
		target.setFilterId(4);
		target.setExportMode(1);
		target.setSheet(f.sheet());
		out.export(target);
		assertTrue(out.write(target));
		// The pictures are expected in a chart.files folder beside chart.htm. listFiles returns
		// null when that folder was never made.
		java.io.File[] pics = new java.io.File(tmp.getRoot(), "chart.files").listFiles();
		assertTrue(pics != null && pics.length > 0);
		String html = new String(java.nio.file.Files.readAllBytes(page.toPath()), "UTF-8");
		boolean found = false;
		for (java.io.File p : pics) {
			if (p.getName().endsWith(".png")) {
				java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(p);
				// At least the smallest chart width that the insertion test also checks.
				assertTrue(img.getWidth() >= 320);
				int painted = 0; // the chart is painted, not a blank picture
				for (int x = 0; x < img.getWidth(); x += 4) {
					// Samples every fourth pixel along the middle row and counts those with a
					// non-zero alpha byte. For a 320 px wide picture that is 80 samples, of which
					// more than 40 must be painted.
					painted += (img.getRGB(x, img.getHeight() / 2) >>> 24) != 0 ? 1 : 0;
				}
				assertTrue(painted > img.getWidth() / 8);
				// The page must refer to the picture by its path under chart.files.
				assertTrue(html, html.contains("chart.files/" + p.getName()));
				found = true;
			}
		}
		// At least one PNG must have passed every check; the message lists the files that were
		// written.
		assertTrue(Arrays.toString(pics), found);
	}
}
