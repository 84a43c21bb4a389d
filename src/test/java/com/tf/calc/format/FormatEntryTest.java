/*
 * Types text into a fresh sheet the way the cell editor does, then checks the stored value, the
 * number format picked from the typed form, and the text shown for it. newSheet builds a book in
 * the same steps as a new document, type selects one cell in row 0 and sets its text, and code
 * reads the cell's format pattern back. Each test covers one kind of entry: grouped numbers and
 * fractions, percent, scientific, currency, dates, times and text.
 */
package com.tf.calc.format;

import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

import com.tf.calc.CalcPreferences;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calcedit.edit.CalcEditEdit;
import com.tf.ccdoc.RangeList;
import com.tf.xcom.ccutil.NumericValue;
import com.tf.xcom.format.FormatType;

/** Typed entry through the sheet's text input and the display text of the stored value. */
public class FormatEntryTest {

	/** A book set up as CalcDocumentView.createDocument does. */
	static SheetDocument newSheet() {
		// The sheet count comes from preferences before initialize, and resetState runs last,
		// after the custom lists are set.
		CalcDocument d = new CalcDocument();
		d.createSheets(CalcPreferences.getSheetsInNewBook());
		d.getProperties().setAuthor("tester");
		d.initialize();
		d.getCustomLists().setCustomLists(CalcPreferences.getCustomList());
		d.resetState();
		return (SheetDocument) d.getActiveSheet();
	}

	/** Types text into the cell at row 0, col like the cell editor does and returns the cell. */
	static NumericValue type(SheetDocument s, int col, String text) {
		// The selection is set first because setCellText writes to the selection it is given; the
		// cell is read after the write.
		s.setSelection(new RangeList(0, col));
		s.setCellText(s.getSelection(), text);
		return s.getCell(0, col);
	}

	static String code(SheetDocument s, int col) {
		// toPattern(true) gives the format code as text, e.g. "#,##0.00" after typing 1,234.5.
		return s.getNumberFormat(0, col).toPattern(true);
	}

	@Test public void numbers() {
		SheetDocument s = newSheet();
		// A typed thousands separator picks #,##0.00, so 1234.5 shows as 1,234.50.
		assertEquals(1234.5, type(s, 0, "1,234.5").getNumber(), 0);
		assertEquals("#,##0.00", code(s, 0));
		assertEquals("1,234.50", s.getDisplayText(0, 0));
		assertEquals(-12.5, type(s, 1, "-12.5").getNumber(), 0);
		assertEquals("General", code(s, 1));
		assertEquals("-12.5", s.getDisplayText(0, 1));
		// 1 1/2 is read as a mixed fraction, 1 + 1/2 = 1.5, and shown back in that form.
		assertEquals(1.5, type(s, 2, "1 1/2").getNumber(), 0);
		assertEquals("1 1/2", s.getDisplayText(0, 2));
	}

	@Test public void percent() {
		SheetDocument s = newSheet();
		// 12% stores 0.12 and gives the cell a percent format.
		assertEquals(0.12, type(s, 0, "12%").getNumber(), 1e-12);
		assertEquals("12%", s.getDisplayText(0, 0));
		// a number typed into a percent cell is taken as percent
		assertEquals(0.15, type(s, 0, "15").getNumber(), 1e-12);
		assertEquals("15%", s.getDisplayText(0, 0));
		// 12.5% stores 0.125, and the cell shows it as 12.50%.
		assertEquals(0.125, type(s, 1, "12.5%").getNumber(), 1e-12);
		assertEquals("12.50%", s.getDisplayText(0, 1));
	}

	@Test public void scientific() {
		SheetDocument s = newSheet();
		// 1.5E3 is 1.5 × 1000 = 1500, and the cell takes a scientific format shown with two
		// decimals.
		assertEquals(1500, type(s, 0, "1.5E3").getNumber(), 0);
		assertEquals("1.50E+03", s.getDisplayText(0, 0));
		assertEquals(FormatType.SCIENTIFIC, s.getNumberFormat(0, 0).getType());
	}

	@Test public void currency() {
		SheetDocument s = newSheet();
		assertEquals(5, type(s, 0, "$5").getNumber(), 0);
		// The positive value is shown with a trailing space where a negative has its closing
		// parenthesis.
		assertEquals("$5 ", s.getDisplayText(0, 0));
		// Parentheses mark a negative, so ($5) stores -5.
		assertEquals(-5, type(s, 1, "($5)").getNumber(), 0);
		assertEquals("($5)", s.getDisplayText(0, 1));
		assertEquals(-5.25, type(s, 2, "-$5.25").getNumber(), 0);
		assertEquals("($5.25)", s.getDisplayText(0, 2));
		// negative in red: the red currency format of the book
		CalcEditEdit e = new CalcEditEdit(s);
		// apply writes the format to the current selection, which type left on column 2.
		e.setNumberFormat((short) 8);
		e.apply();
		FormatType red = s.getNumberFormat(0, 2);
		assertEquals("($5.25)", s.getDisplayText(0, 2));
		// getColor gives red only for the negative value and null for the positive one.
		assertEquals(Color.RED, red.getColor(-5.25));
		assertNull(red.getColor(5.25));
	}

	@Test public void dates() {
		SheetDocument s = newSheet();
		assertEquals(46082, type(s, 0, "2026-03-01").getNumber(), 0);
		assertEquals("m/d/yyyy", code(s, 0));
		assertEquals("3/1/2026", s.getDisplayText(0, 0));
		assertEquals(46082, type(s, 1, "3/1/2026").getNumber(), 0);
		assertEquals("3/1/2026", s.getDisplayText(0, 1));
		// serials count from 1899-12-30 (1900-03-01 is 61)
		assertEquals(61, type(s, 2, "1900-03-01").getNumber(), 0);
		// 3:30 PM is 15.5 hours, 15.5 / 24 ≈ 0.6458333 of a day, added to the whole-day serial.
		assertEquals(46082.6458333, type(s, 3, "3/1/2026 3:30 PM").getNumber(), 1e-6);
		assertEquals("3/1/2026 15:30", s.getDisplayText(0, 3));
	}

	@Test public void times() {
		SheetDocument s = newSheet();
		// Times are stored as fractions of a day: 15.5 / 24 for 3:30 PM and 13.75 / 24 for 13:45.
		assertEquals(15.5 / 24, type(s, 0, "3:30 PM").getNumber(), 1e-9);
		assertEquals("h:mm AM/PM", code(s, 0));
		assertEquals("3:30 PM", s.getDisplayText(0, 0));
		assertEquals(13.75 / 24, type(s, 1, "13:45").getNumber(), 1e-9);
		assertEquals("13:45", s.getDisplayText(0, 1));
	}

	@Test public void textStaysText() {
		SheetDocument s = newSheet();
		assertTrue(type(s, 0, "abc").isText());
		assertEquals("abc", s.getDisplayText(0, 0));
		// A leading apostrophe keeps the digits as text; it is not shown and sets the cell's
		// quote-prefix flag instead.
		NumericValue v = type(s, 1, "'123");
		assertTrue(v.isText());
		assertEquals("123", s.getDisplayText(0, 1));
		assertTrue(s.getCellStyle(0, 1).isQuotePrefix());
		// 1e400 is beyond the double range, so the entry is kept as text instead of a number.
		assertTrue(type(s, 2, "1e400").isText());
		// a cell with the text format keeps digits as typed
		s.setSelection(new RangeList(0, 3));
		// The format is applied to column 3 through the selection set just above, before any text
		// is typed there.
		CalcEditEdit e = new CalcEditEdit(s);
		e.setNumberFormat((short) 49);
		e.apply();
		assertTrue(type(s, 3, "00123").isText());
		assertEquals("00123", s.getDisplayText(0, 3));
	}
}
