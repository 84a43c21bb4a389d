package com.tf.calc.io;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.SwingUtilities;

import com.tf.calc.Calc;
import com.tf.calc.CalcPreferences;
import com.tf.calc.action.SaveAction;
import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calcedit.doc.SheetBase;
import com.tf.calcedit.edit.CalcEditEdit;
import com.tf.calcview.action.CVOpenAction;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.RangeList;
import com.tf.ccfilter.ExportFilter;
import com.tf.ccfilter.FileOutputTarget;
import com.tf.ccfilter.ImportFilter;
import com.tf.common.manager.HelpManager;
import com.tf.xcom.ccformat.format.CellFormat;

/** Round trips through the export filter of each format and the import filter its file type picks. */
public class FileFormatTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** A new book as CalcDocumentView.createDocument makes it, filled with values, formulas and formats. */
	static CalcDocument sample() throws Exception {
		CalcDocument d = new CalcDocument();
		d.createSheets(CalcPreferences.getSheetsInNewBook());
		d.getProperties().setAuthor("tester");
		d.initialize();
		d.getCustomLists().setCustomLists(CalcPreferences.getCustomList());
		d.resetState();
		put(d, 0, 0, 0, "12.5"); put(d, 0, 0, 1, "a, \"b\""); put(d, 0, 0, 2, "12%"); put(d, 0, 0, 3, "1,234.5");
		put(d, 1, 0, 0, "7");
		put(d, 0, 1, 0, "=A1*2"); put(d, 0, 1, 1, "=SUM(A1:A2)"); put(d, 0, 2, 0, "=Sheet2!A1+1");
		put(d, 0, 3, 0, "merged");
		SheetDocument s = (SheetDocument) d.getSheet(0);
		CalcEditEdit e = new CalcEditEdit(s);
		e.setFormat(false, (byte) 0, false, null, false, 0, false, (byte) 0, true, true, false, false, false, false, false, false, false);
		e.apply(new RangeList(0, 1));
		e = new CalcEditEdit(s);
		e.setOptions(true, 16777216, true, (byte) 0, false, 0, true, true, false, false, false, false);
		s.getHelper().editRangesWith(new RangeList(3, 0, 3, 2), e);
		d.addNamedRange("Total", new CellRange(0, 0, 0, 1, 0));
		return d;
	}

	static void put(CalcDocument d, int sh, int r, int c, String t) {
		SheetDocument s = (SheetDocument) d.getSheet(sh);
		s.setSelection(new RangeList(r, c));
		s.setCellText(s.getSelection(), t);
	}

	static String formula(CalcBook b, int sh, int r, int c) {
		ActiveSheet s = b.getSheet(sh);
		if (!s.isFormulaCell(r, c)) return null;
		return ((CalcDocument) b).getFormulaContext().getFormulaWriter().toFormulaString(((CalcCell) s.getCell(r, c)).getFormula(), false, sh, r, c);
	}

	/** Writes the book with the export filter, reads the file back with the filter its type picks. */
	CalcBook roundTrip(CalcDocument d, int exportId, String name, boolean oneSheet) throws Exception {
		File f = new File(tmp.getRoot(), name);
		ExportFilter out = (ExportFilter) new ExportFilterFactory().createFilter(exportId);
		FileOutputTarget target = new FileOutputTarget((CalcBook) d, f.getPath());
		target.setFilterId(exportId);
		if (oneSheet) {
			target.setExportMode(1);
			target.setSheet(d.getSheet(0));
		}
		out.export(target);
		assertTrue(out.write(target));
		return read(f);
	}

	/** Reads the file with the filter its type picks, as Open does. */
	static CalcBook read(File f) throws Exception {
		ImportFilter in = (ImportFilter) new ImportFilterFactory().createFilter(CVOpenAction.getImportFilterId(f.getPath()));
		in.setSource(new FileOutputTarget(f.getPath()));
		assertTrue(in.importFile());
		return in.getBook();
	}

	/** Values, formulas and their results, number formats, the bold font and the merged area of sheet 1. */
	static void checkSheet(CalcBook b, boolean crossSheetFormula) {
		ActiveSheet s = b.getSheet(0);
		assertEquals("12.5", s.getDisplayText(0, 0));
		assertEquals("a, \"b\"", s.getDisplayText(0, 1));
		assertEquals("12%", s.getDisplayText(0, 2));
		assertEquals("1,234.50", s.getDisplayText(0, 3));
		assertEquals("=A1*2", formula(b, 0, 1, 0));
		assertEquals("25", s.getDisplayText(1, 0));
		assertEquals("=SUM(A1:A2)", formula(b, 0, 1, 1));
		assertEquals("37.5", s.getDisplayText(1, 1));
		assertEquals(crossSheetFormula ? "=Sheet2!A1+1" : null, formula(b, 0, 2, 0));
		assertEquals("8", s.getDisplayText(2, 0));
		assertTrue(s.getFont(s.getCellFormat(0, 1)).isBold());
		assertFalse(s.getFont(s.getCellFormat(0, 0)).isBold());
		assertEquals("A4:C4", ((SheetBase) s).getMergedRangeAt(3, 1).toString());
		assertEquals("merged", s.getDisplayText(3, 0));
	}

	static void checkBook(CalcBook b) {
		assertEquals(3, b.getSheetCount());
		assertEquals("Sheet2", b.getSheet(1).getName());
		assertEquals("7", b.getSheet(1).getDisplayText(0, 0));
		CalcDocument d = (CalcDocument) b;
		assertEquals(1, d.getNameCount());
		assertEquals("Total", d.getNameRecord(0).getName());
		CellRange r = CellRange.fromTokens(b, d.getNameRecord(0).getFormula());
		assertEquals("$A$1:$A$2", r.getArea(0).toString());
	}

	@Test public void binaryWorkbookAndTemplate() throws Exception {
		CalcDocument d = sample();
		CalcBook b = roundTrip(d, 0, "book.xls", false);
		checkSheet(b, true);
		checkBook(b);
		assertFalse(b.isModified());
		CalcBook t = roundTrip(d, 5, "book.xlt", false);
		checkSheet(t, true);
	}

	/** A chart sheet as the first tab: the active tab and the sheet a formula names are the worksheets the file means. */
	@Test public void binaryWorkbookWithChartSheetFirst() throws Exception {
		CalcDocument d = sample();
		put(d, 2, 0, 0, "=Sheet2!A1*2");
		d.setActiveSheetIndex(1);
		File f = new File(tmp.getRoot(), "chart.xls");
		roundTrip(d, 0, f.getName(), false);
		byte[] b = java.nio.file.Files.readAllBytes(f.toPath());
		// the BOUNDSHEET record of Sheet1 gets the chart sheet type
		for (int i = 0; i + 18 < b.length; i++) {
			if (b[i] == (byte) 0x85 && b[i + 1] == 0 && b[i + 10] == 6 && new String(b, i + 12, 6, "ISO-8859-1").equals("Sheet1")) {
				b[i + 9] = 2;
			}
		}
		java.nio.file.Files.write(f.toPath(), b);
		CalcBook book = read(f);
		assertEquals(2, book.getSheetCount());
		assertEquals("Sheet2", book.getSheet(book.getActiveSheetIndex()).getName());
		assertEquals("=Sheet2!A1*2", formula(book, 1, 0, 0));
	}

	@Test public void xmlSpreadsheet() throws Exception {
		CalcDocument d = sample();
		ActiveSheet s = d.getSheet(0);
		s.getColumnInfos().setWidth(1, (short) 3000); // column B 200 px, 150 pt, in B1's bold style
		s.getColumnInfos().getColumn(1).setStyle(s.getCell(0, 1).getStyle());
		CalcBook b = roundTrip(d, 1, "book.xml", false);
		checkSheet(b, true);
		checkBook(b);
		// widths in points: the default of 1755 twips and column B
		String xml = new String(java.nio.file.Files.readAllBytes(new File(tmp.getRoot(), "book.xml").toPath()), "UTF-8");
		assertTrue(xml.contains("ss:DefaultColumnWidth=\"87.75\""));
		assertTrue(xml.contains("ss:Width=\"150.0\""));
	}

	/** A file that names a DTD which is not at hand is still read. */
	@Test public void xmlWithDoctype() throws Exception {
		roundTrip(sample(), 1, "book.xml", false);
		String xml = new String(java.nio.file.Files.readAllBytes(new File(tmp.getRoot(), "book.xml").toPath()), "UTF-8");
		File f = new File(tmp.getRoot(), "doctype.xml");
		java.nio.file.Files.write(f.toPath(), xml.replaceFirst("\\?>", "?>\n<!DOCTYPE Workbook SYSTEM \"workbook.dtd\">").getBytes("UTF-8"));
		checkSheet(read(f), true);
	}

	/** A number format code the format parser rejects leaves the cell General; the file is still read. */
	@Test public void xmlWithBadNumberFormat() throws Exception {
		roundTrip(sample(), 1, "book.xml", false);
		String xml = new String(java.nio.file.Files.readAllBytes(new File(tmp.getRoot(), "book.xml").toPath()), "UTF-8");
		assertTrue(xml.contains("ss:Format=\"0%\""));
		File f = new File(tmp.getRoot(), "badformat.xml");
		java.nio.file.Files.write(f.toPath(), xml.replace("ss:Format=\"0%\"", "ss:Format=\"[Red0%\"").getBytes("UTF-8"));
		CalcBook book = read(f);
		assertEquals("0.12", book.getSheet(0).getDisplayText(0, 2));
		assertEquals("1,234.50", book.getSheet(0).getDisplayText(0, 3));
	}

	/** Two rows given the same height each keep their own cells. */
	@Test public void xmlRowsOfOneHeight() throws Exception {
		CalcDocument d = sample();
		SheetDocument s = (SheetDocument) d.getSheet(0);
		s.setSelection(new RangeList(0, 0, 1, 255));
		s.setRowHeight(30);
		CalcBook b = roundTrip(d, 1, "rows.xml", false);
		assertEquals("=A1*2", formula(b, 0, 1, 0));
		assertEquals("37.5", b.getSheet(0).getDisplayText(1, 1));
	}

	@Test public void htmlSheetAndBook() throws Exception {
		CalcDocument d = sample();
		d.getSheet(0).getColumnInfos().setWidth(1, (short) 3000);
		CalcBook b = roundTrip(d, 4, "sheet.htm", true);
		// a formula that refers to another sheet is written as its value
		checkSheet(b, false);
		// column widths are written in pixels and read back
		assertEquals(1755, b.getSheet(0).getColumnWidth(0));
		assertEquals(3000, b.getSheet(0).getColumnWidth(1));
		String page = new String(java.nio.file.Files.readAllBytes(new File(tmp.getRoot(), "sheet.htm").toPath()), "UTF-8");
		assertTrue(page.contains("<col width=200 "));
		// the whole book: a frameset page, one page per sheet and the tab strip
		ExportFilter out = (ExportFilter) new ExportFilterFactory().createFilter(4);
		FileOutputTarget target = new FileOutputTarget((CalcBook) d, new File(tmp.getRoot(), "book.htm").getPath());
		out.export(target);
		assertTrue(out.write(target));
		File files = new File(tmp.getRoot(), "book.files");
		assertTrue(new File(files, "sheet003.htm").isFile());
		String tabs = new String(java.nio.file.Files.readAllBytes(new File(files, "tabstrip.htm").toPath()), "UTF-8");
		assertTrue(tabs, tabs.contains(">Sheet3<"));
	}

	/** Reads a page with the Excel namespace around the given table rows, as Open does. */
	CalcBook readHtml(String name, String rows) throws Exception {
		File f = new File(tmp.getRoot(), name);
		java.nio.file.Files.write(f.toPath(), ("<html xmlns:x=\"urn:schemas-microsoft-com:office:excel\">\n<body>\n<table>\n"
				+ rows + "</table>\n</body>\n</html>\n").getBytes("UTF-8"));
		return read(f);
	}

	/** An image at the top of the page, which has no close tag, leaves the table after it to be read. */
	@Test public void htmlImageBeforeTheTable() throws Exception {
		File f = new File(tmp.getRoot(), "image.htm");
		java.nio.file.Files.write(f.toPath(), ("<html xmlns:x=\"urn:schemas-microsoft-com:office:excel\">\n<body>\n<img src=\"logo.png\">\n"
				+ "<table>\n<tr><td>a</td></tr>\n</table>\n</body>\n</html>\n").getBytes("UTF-8"));
		assertEquals("a", read(f).getSheet(0).getDisplayText(0, 0));
	}

	/** Bold inside one font of a class stays out of the next font of that class. */
	@Test public void htmlFontClassRuleIsNotChangedByOneCell() throws Exception {
		File f = new File(tmp.getRoot(), "font.htm");
		java.nio.file.Files.write(f.toPath(), ("<html xmlns:x=\"urn:schemas-microsoft-com:office:excel\">\n<head>\n<style>\n.font5 {font-style:italic}\n</style>\n</head>\n"
				+ "<body>\n<table>\n<tr><td><font class=\"font5\"><b>a</b></font></td><td><font class=\"font5\">b</font></td></tr>\n</table>\n</body>\n</html>\n").getBytes("UTF-8"));
		CalcBook b = read(f);
		CellFormat first = (CellFormat) b.getFontList().getFont(b.getSheet(0).getTextRuns(0, 0)[0].getFontIndex());
		CellFormat second = (CellFormat) b.getFontList().getFont(b.getSheet(0).getTextRuns(0, 1)[0].getFontIndex());
		assertTrue(first.isBold() && first.isItalic());
		assertFalse(second.isBold());
		assertTrue(second.isItalic());
	}

	/** A column width given in percent is no pixel count; the page is still read. */
	@Test public void htmlColumnWidthInPercent() throws Exception {
		CalcBook b = readHtml("percent.htm", "<col width=\"50%\">\n<tr><td>a</td></tr>\n");
		assertEquals("a", b.getSheet(0).getDisplayText(0, 0));
	}

	/** An array formula in the rows of a cell merged down is computed from the rows read after it. */
	@Test public void htmlArrayFormulaBesideMergedCell() throws Exception {
		String array = " x:arrayrange=\"B2:B3\" x:fmla=\"=C3:C4*2\"";
		ActiveSheet s = readHtml("array.htm", "<tr><td rowspan=2 x:num>1</td><td>x</td><td>z</td></tr>\n"
				+ "<tr><td x:num=\"10\"" + array + ">10</td><td>y</td></tr>\n"
				+ "<tr><td>p</td><td x:num=\"14\"" + array + ">14</td><td x:num>5</td></tr>\n"
				+ "<tr><td>q</td><td>r</td><td x:num>7</td></tr>\n").getSheet(0);
		assertEquals("10", s.getDisplayText(1, 1));
		assertEquals("14", s.getDisplayText(2, 1));
	}

	/** Save runs the binary writer for the window's book; Open reads the file back into the window. */
	@Test public void saveAndOpenInTheWindow() throws Exception {
		final File f = new File(tmp.getRoot(), "flow.xls");
		final Calc[] c = new Calc[1];
		final Object[] r = new Object[4];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Calc calc = c[0] = (Calc) HelpManager.getInstance().createNewDocument(Calc.EDITOR_ID, null);
				SheetDocument s = calc.getDocument2();
				s.setSelection(new RangeList(0, 0));
				s.setCellText(s.getSelection(), "41");
				SaveAction.saveWithFilter(calc, new FileOutputTarget(calc.getBookView(), f.getPath()), 0, false, false);
				r[0] = Boolean.valueOf(calc.getBook().isModified());
				r[1] = calc.getBookView().getBookDocument().getString("String Path", null);
				s.setCellText(s.getSelection(), "0");
				r[2] = Boolean.valueOf(CVOpenAction.INSTANCE.openFile(calc, f.getPath()));
				r[3] = calc.getBook().getSheet(0).getDisplayText(0, 0);
			}
		});
		try {
			assertTrue(f.isFile());
			assertEquals(Boolean.FALSE, r[0]);
			assertEquals(f.getPath(), r[1]);
			assertEquals(Boolean.TRUE, r[2]);
			assertEquals("41", r[3]);
		} finally {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					c[0].dispose();
				}
			});
		}
	}

	@Test public void csvAndTabText() throws Exception {
		CalcDocument d = sample();
		for (int i = 0; i < 2; i++) {
			CalcBook b = roundTrip(d, 2 + i, i == 0 ? "data.csv" : "data.txt", false);
			ActiveSheet s = b.getSheet(0);
			assertEquals(1, b.getSheetCount());
			assertEquals("data", s.getName());
			// the text as shown is written; it is read back as typed input
			assertEquals("a, \"b\"", s.getDisplayText(0, 1));
			assertEquals("12%", s.getDisplayText(0, 2));
			assertEquals("1,234.50", s.getDisplayText(0, 3));
			assertEquals("8", s.getDisplayText(2, 0));
			assertNull(formula(b, 0, 1, 0));
			assertEquals("", s.getDisplayText(0, 4));
		}
	}
}
