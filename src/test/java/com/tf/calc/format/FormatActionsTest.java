package com.tf.calc.format;

import static org.junit.Assert.*;

import org.junit.Test;

import com.tf.calc.doc.SheetDocument;
import com.tf.calcedit.edit.CalcEditEdit;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccformat.format.CellFormat;

/** The Format jobs below the toolbar actions: the sheet calls the actions make, read back per cell. */
public class FormatActionsTest {

	/** A sheet with 1234.5678 in A1:B2, the whole block selected. */
	static SheetDocument block() {
		SheetDocument s = FormatEntryTest.newSheet();
		s.setSelection(new RangeList(new CcDocumentRowRange(0, 0, 1, 1)));
		s.setText(s.getSelection(), "1234.5678", true, false);
		return s;
	}

	/** The number styles as CellEditorView's applyFormat* methods call them (see the style actions). */
	@Test public void numberStyles() {
		SheetDocument s = block();
		s.setFormat3(); // NumberStyleAction
		assertEquals("1,235", s.getDisplayText(1, 1));
		s.setFormat11(); // ExponentStyleAction
		assertEquals("1.23E+03", s.getDisplayText(0, 1));
		s.setFormat14(); // DateStyleAction
		assertEquals("5/18/1903", s.getDisplayText(1, 0));
		s.setFormat20(); // TimeStyleAction
		assertEquals("13:37", s.getDisplayText(0, 0));
		s.applyTimeFormat(); // PercentStyleAction
		assertEquals("123457%", s.getDisplayText(1, 1));
		s.clearFormats(); // GeneralStyleAction
		assertEquals("1234.5678", s.getDisplayText(1, 1));
		s.toggleDateFormat(); // CurrencyStyleAction: accounting with the currency symbol
		assertEquals(" $1,234.57 ", s.getDisplayText(1, 1));
		s.insertRows(); // IncreasePointAction: every number section gains a decimal
		assertEquals(" $1,234.568 ", s.getDisplayText(1, 1));
		assertTrue(s.getNumberFormat(0, 0).toPattern(true).indexOf("(#,##0.000\\)") > 0);
		s.deleteRows(); // DecreasePointAction
		assertEquals(" $1,234.57 ", s.getDisplayText(0, 1));
		s.applyDateFormat(); // CommaStyleAction: accounting without symbol
		assertEquals(" 1,234.57 ", s.getDisplayText(0, 0));
	}

	@Test public void increaseDecimalReachesEverySection() {
		SheetDocument s = block();
		s.setText(s.getSelection(), "-1.25", true, false);
		CalcEditEdit e = new CalcEditEdit(s);
		e.setFormatIndex(s.getBook().getFormatTable().addFormat("0;-0"));
		e.apply();
		s.insertRows(); // IncreasePointAction
		assertEquals("-1.3", s.getDisplayText(0, 0));
	}

	@Test public void fontsAlignmentAndFill() {
		SheetDocument s = block();
		s.applyWrap(true); // BoldAction
		s.applyShrink(true); // ItalicAction
		s.applyUnderline((byte) 1);
		s.applyStrike(true);
		s.applyFontSize((short) 14);
		s.toggleBold(); // IncreaseFontSizeAction
		CellFormat f = s.getCellStyleFormat(1, 1);
		assertTrue(f.isBold() && f.isItalic() && f.isStrikeout());
		assertEquals(1, f.getUnderline());
		assertEquals(16f, f.getSize(), 0);
		s.applyWrap(false);
		assertFalse(s.getCellStyleFormat(0, 0).isBold());
		assertTrue(s.getCellStyleFormat(0, 0).isItalic());
		s.applyFillRows(CcFormatCellFormat.ALIGN_CENTER); // AlignCenterAction
		s.applyFormatCode((byte) 13); // FillColorAction
		CcFormatCellFormat c = s.getCellStyle(1, 0);
		assertEquals(CcFormatCellFormat.ALIGN_CENTER, c.getHorizontalAlign());
		assertEquals(13, c.getFillForeground());
		assertEquals(1, c.getFillPattern());
		assertEquals("1234.5678", s.getDisplayText(1, 0));
	}

	/** BorderAction's presets: left, top, right, bottom, inside groups; "bottom border" is the fourth. */
	@Test public void borders() {
		SheetDocument s = block();
		CalcEditEdit e = new CalcEditEdit(s);
		e.setBorders(false, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0,
				true, (byte) 56, (byte) 1, false, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0,
				false, (byte) 0, (byte) 0, false, (byte) 0);
		e.apply();
		assertEquals(0, s.getCellStyle(0, 1).getBottomBorderStyle());
		assertEquals(1, s.getCellStyle(1, 0).getBottomBorderStyle());
		assertEquals(0, s.getCellStyle(1, 1).getRightBorderStyle());
		// all borders: outline and inside lines
		e = new CalcEditEdit(s);
		e.setBorders(true, (byte) 56, (byte) 2, true, (byte) 56, (byte) 2, true, (byte) 56, (byte) 2,
				true, (byte) 56, (byte) 2, true, (byte) 56, (byte) 1, true, (byte) 56, (byte) 1,
				false, (byte) 0, (byte) 0, false, (byte) 0);
		e.apply();
		CcFormatCellFormat tl = s.getCellStyle(0, 0);
		assertEquals(2, tl.getLeftBorderStyle());
		assertEquals(2, tl.getTopBorderStyle());
		assertEquals(1, tl.getRightBorderStyle());
		assertEquals(1, tl.getBottomBorderStyle());
	}

	/** Merging a row drawn round with an outline keeps the outline on all four edges. */
	@Test public void mergingKeepsTheOutline() throws Exception {
		SheetDocument s = FormatEntryTest.newSheet();
		RangeList sel = new RangeList(new CcDocumentRowRange(1, 1, 1, 3)); // B2:D2
		s.setSelection(sel);
		CalcEditEdit outline = new CalcEditEdit(s);
		outline.setBorders(true, (byte) 8, (byte) 2, true, (byte) 8, (byte) 2, true, (byte) 8, (byte) 2,
				true, (byte) 8, (byte) 2, false, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0,
				false, (byte) 0, (byte) 0, false, (byte) 0);
		outline.apply();
		CalcEditEdit merge = new CalcEditEdit(s);
		merge.setOptions(true, 16777216, true, (byte) 0, false, 0, true, true, false, false, false, false);
		s.getHelper().editRangesWith(sel, merge);
		assertEquals(2, s.getCellStyle(1, 1).getLeftBorderStyle());
		assertEquals(2, s.getCellStyle(1, 2).getTopBorderStyle());
		assertEquals(2, s.getCellStyle(1, 2).getBottomBorderStyle());
		assertEquals(2, s.getCellStyle(1, 3).getRightBorderStyle());
	}

	/** Two ranges merged at once: the filled one keeps its fill though the other has none. */
	@Test public void mergingTwoRangesKeepsEachFill() throws Exception {
		SheetDocument s = FormatEntryTest.newSheet();
		s.setSelection(new RangeList(new CcDocumentRowRange(1, 1, 1, 2))); // B2:C2
		s.applyFormatCode((byte) 13); // FillColorAction
		RangeList sel = new RangeList(new CcDocumentRowRange[] {
				new CcDocumentRowRange(1, 1, 1, 2), new CcDocumentRowRange(4, 1, 4, 2) }); // B2:C2, B5:C5
		CalcEditEdit merge = new CalcEditEdit(s);
		merge.setOptions(true, 16777216, true, (byte) 0, false, 0, true, true, false, false, false, false);
		s.getHelper().editRangesWith(sel, merge);
		assertEquals(13, s.getCellStyle(1, 1).getFillForeground());
	}

	/** MergeAction's merge and unmerge through the sheet's range editor. */
	@Test public void mergeCells() throws Exception {
		SheetDocument s = FormatEntryTest.newSheet();
		RangeList sel = new RangeList(new CcDocumentRowRange(1, 1, 2, 3)); // B2:D3
		// the whole block filled: B2 then has a format but no value, the value comes from C2
		s.setSelection(sel);
		s.applyFormatCode((byte) 13); // FillColorAction
		s.setSelection(new RangeList(1, 2));
		s.setCellText(s.getSelection(), "hello");
		assertFalse(sel.isSingleRange());
		assertTrue(new RangeList(1, 1).isSingleRange());
		assertFalse(s.getHelper().anyBlocked(sel.getRanges()));
		CalcEditEdit merge = new CalcEditEdit(s);
		merge.setOptions(true, 16777216, true, (byte) 0, false, 0, true, true, false, false, false, false);
		s.getHelper().editRangesWith(sel, merge);
		assertEquals("hello", s.getDisplayText(1, 1));
		assertEquals("", s.getDisplayText(1, 2));
		assertTrue(s.getCellStyle(1, 1).isMerged());
		assertEquals(13, s.getCellStyle(1, 1).getFillForeground()); // an even fill is kept
		assertEquals(CcFormatCellFormat.ALIGN_CENTER, s.getCellStyle(2, 3).getHorizontalAlign());
		assertTrue(s.getHelper().hasDependents(sel.getRanges()));
		CalcEditEdit unmerge = new CalcEditEdit(s);
		unmerge.setOptions(true, 0, false, (byte) 0, false, 0, true, false, false, false, false, false);
		s.getHelper().discardRangesWith(sel, unmerge);
		assertFalse(s.getHelper().hasDependents(sel.getRanges()));
		assertFalse(s.getCellStyle(1, 1).isMerged());
		assertEquals("hello", s.getDisplayText(1, 1));
	}
}
