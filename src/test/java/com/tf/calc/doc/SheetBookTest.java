package com.tf.calc.doc;

import static org.junit.Assert.*;

import org.junit.Test;

import com.tf.calc.CalcPreferences;
import com.tf.calc.formula.parser.ParseError;
import com.tf.ccdoc.RangeList;

/** A book made as CalcDocumentView.createDocument makes it: sheets, names and references. */
public class SheetBookTest {

	static CalcDocument newBook() {
		CalcDocument d = new CalcDocument();
		d.createSheets(CalcPreferences.getSheetsInNewBook());
		d.getProperties().setAuthor("tester");
		d.initialize();
		d.getCustomLists().setCustomLists(CalcPreferences.getCustomList());
		d.resetState();
		return d;
	}

	static void put(CalcDocument d, int sheet, String cell, String text) {
		int row = Integer.parseInt(cell.substring(1)) - 1, col = cell.charAt(0) - 'A';
		((SheetDocument) d.getSheet(sheet)).setCellText(new RangeList(row, col), text, row, col);
	}

	/** The shown value and, for a formula, its text: "12 =Sheet2!A1". */
	static String cell(CalcDocument d, int sheet, String cell) {
		int row = Integer.parseInt(cell.substring(1)) - 1, col = cell.charAt(0) - 'A';
		d.getEditor().recalculate();
		SheetDocument s = (SheetDocument) d.getSheet(sheet);
		String text = s.getCellText(row, col);
		if (s.isFormulaCell(row, col)) {
			text += " " + d.getFormulaContext().getFormulaWriter().toFormulaString(((CalcCell) s.getCell(row, col)).getFormula(), false, sheet, row, col);
		}
		return text;
	}

	/** Sheet names in tab order, "h" after a hidden one, checking each sheet knows its index. */
	static String sheets(CalcDocument d) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < d.getSheetCount(); i++) {
			assertEquals(i, d.getSheet(i).getIndex());
			b.append(i > 0 ? "," : "").append(d.getSheet(i).getName()).append(d.getSheet(i).isHidden() ? "h" : "");
		}
		return b.toString();
	}

	/** Insert, move, delete, rename, hide and unhide as the sheet actions call the book. */
	@Test public void sheetCommands() {
		CalcDocument d = newBook();
		put(d, 1, "A1", "5");
		put(d, 2, "A1", "7");
		put(d, 0, "A1", "=Sheet2!A1+Sheet3!A1");
		assertEquals("12 =Sheet2!A1+Sheet3!A1", cell(d, 0, "A1"));

		d.selectSheet(1);
		d.insertNewSheet(); // InsertWorkSheetAction: before the active sheet, which it becomes
		assertEquals("Sheet1,Sheet4,Sheet2,Sheet3", sheets(d));
		assertEquals(1, d.getActiveSheetIndex());
		put(d, 2, "A1", "6");
		assertEquals("13 =Sheet2!A1+Sheet3!A1", cell(d, 0, "A1"));

		d.selectSheet(3);
		d.moveSheet(0); // MoveOrCopyDialog: before the first sheet; the moved sheet stays active
		assertEquals("Sheet3,Sheet1,Sheet4,Sheet2", sheets(d));
		assertEquals(0, d.getActiveSheetIndex());
		d.moveSheet(4); // to the end
		assertEquals("Sheet1,Sheet4,Sheet2,Sheet3", sheets(d));
		assertEquals(3, d.getActiveSheetIndex());
		assertEquals("13 =Sheet2!A1+Sheet3!A1", cell(d, 0, "A1"));

		d.selectSheet(1);
		d.deleteActiveSheet(); // DeleteSheetAction: the next sheet becomes active
		assertEquals("Sheet1,Sheet2,Sheet3", sheets(d));
		assertEquals(1, d.getActiveSheetIndex());
		put(d, 2, "A1", "1");
		assertEquals("7 =Sheet2!A1+Sheet3!A1", cell(d, 0, "A1"));

		// SheetTabBar's rename: a taken name (any case) is refused, a new one shows in formulas
		assertTrue(d.hasSheetNamed("sheet3"));
		d.getSheet(2).setName("Data");
		assertEquals("7 =Sheet2!A1+Data!A1", cell(d, 0, "A1"));

		d.selectSheet(1);
		d.hideCurrentSheet(); // SheetHideAction
		assertEquals("Sheet1,Sheet2h,Data", sheets(d));
		assertEquals(2, d.getActiveSheetIndex());
		d.hideCurrentSheet();
		assertEquals(0, d.getActiveSheetIndex());
		d.deleteActiveSheet(); // the last visible sheet stays
		assertEquals("Sheet1,Sheet2h,Datah", sheets(d));
		d.unhideSheet(1); // UnhideSheetDlg
		assertEquals("Sheet1,Sheet2,Datah", sheets(d));
		assertEquals(1, d.getActiveSheetIndex());

		d.deleteActiveSheet(); // a deleted sheet's references become errors
		assertEquals("Sheet1,Datah", sheets(d));
		assertEquals(0, d.getActiveSheetIndex());
		assertTrue(cell(d, 0, "A1").startsWith("#REF!"));
	}

	/** Rows and columns inserted and deleted as CellShiftEdit calls the sheet. */
	@Test public void rowAndColumnShifts() throws Exception {
		CalcDocument d = newBook();
		SheetDocument s = (SheetDocument) d.getSheet(0);
		put(d, 0, "B2", "1");
		put(d, 0, "B3", "2");
		put(d, 0, "D1", "=SUM(B2:B3)");
		put(d, 1, "A1", "=Sheet1!B3*10");
		s.getMergedRegions().add(new com.tf.ccdoc.CcDocumentRowRange(1, 2, 2, 2)); // C2:C3

		s.insertColumns(2, 3); // mode 0: rows 3 and 4
		assertEquals("2", s.getCellText(4, 1));
		assertEquals("3 =SUM(B2:B5)", cell(d, 0, "D1"));
		assertEquals("20 =Sheet1!B5*10", cell(d, 1, "A1"));
		assertEquals("C2:C5", s.getMergedRegions().get(0).toString());

		s.insertRowsAt(0, 0); // mode 1: column A
		assertEquals("3 =SUM(C2:C5)", cell(d, 0, "E1"));
		assertEquals("20 =Sheet1!C5*10", cell(d, 1, "A1"));

		s.shiftRowsUp(1, 1); // row 2 deleted
		assertEquals("2 =SUM(C2:C4)", cell(d, 0, "E1"));
		s.shiftColumnsLeft(0, 0);
		assertEquals("2 =SUM(B2:B4)", cell(d, 0, "D1"));
		assertEquals("20 =Sheet1!B4*10", cell(d, 1, "A1"));
		assertEquals("C2:C4", s.getMergedRegions().get(0).toString());
	}

	/** Names as DefineNameDialog adds and deletes them, used by a formula. */
	@Test public void definedNames() throws Exception {
		CalcDocument d = newBook();
		put(d, 1, "A1", "5");
		put(d, 1, "A2", "7");
		assertArrayEquals(new String[] { "Total" }, d.parseName(d, "Total"));
		assertNull(d.parseName(d, "B7"));
		int ref = d.addName("Total", "=Sheet2!$A$1:$A$2");
		assertEquals("[Total]", d.getNameList().toString());
		put(d, 0, "A1", "=SUM(Total)");
		assertEquals("12 =SUM(Total)", cell(d, 0, "A1"));

		d.selectSheet(0);
		d.insertNewSheet();
		d.selectSheet(2);
		((SheetDocument) d.getSheet(2)).insertColumns(0, 0); // a row above the named cells
		assertEquals("=Sheet2!$A$2:$A$3", d.getFormulaContext().getFormulaWriter().decompile(d.getNameRecord(ref).getFormula(), false, 0, 0, 0));
		put(d, 2, "A4", "100");
		put(d, 2, "A3", "1");
		assertEquals("6 =SUM(Total)", cell(d, 1, "A1"));

		d.removeName(ref);
		assertEquals("[]", d.getNameList().toString());
		assertEquals("#NAME? =SUM(Total)", cell(d, 1, "A1"));
		assertEquals(ref, d.addName("Total", "=Sheet2!$A$2:$A$4"));
		assertEquals("106 =SUM(Total)", cell(d, 1, "A1"));

		assertEquals(-1, d.addName("B7", "=1")); // a cell reference is no name
		try {
			d.addName("Bad", "=SUM(");
			fail("a formula that does not parse is refused");
		} catch (ParseError expected) {
		}
	}
}
