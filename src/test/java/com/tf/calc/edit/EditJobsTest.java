/*
 * Runs Edit menu jobs (copy, cut, paste, paste special, fill, clear, undo and redo) through their
 * actions in an EditFrame, each test starting with A1 = 5 and B1 = =A1*2, which shows 10. Results
 * are read back as display texts, formula strings as typed, and cell styles and merges from the
 * sheet. Dialogs are answered by clicking control ids through EditFrame.Driver. State that no
 * action here sets, such as a fill colour, a border, protection or a selection of several ranges,
 * is set straight on the sheet or view in an invokeAndWait task before the next action runs.
 */
package com.tf.calc.edit;

import static org.junit.Assert.*;

import com.tf.calc.action.BoldAction;
import com.tf.calc.action.ClearAllAction;
import com.tf.calc.action.ClearContentsAction;
import com.tf.calc.action.ClearFormatsAction;
import com.tf.calc.action.CopyAction;
import com.tf.calc.action.CutAction;
import com.tf.calc.action.FillDownAction;
import com.tf.calc.action.FillRightAction;
import com.tf.calc.action.FillSeriesAction;
import com.tf.calc.action.MergeAction;
import com.tf.calc.action.PasteAction;
import com.tf.calc.action.PasteSpecialAction;
import com.tf.calc.action.PercentStyleAction;
import com.tf.calc.action.RedoAction;
import com.tf.calc.action.UndoAction;
import com.tf.calcedit.edit.CalcEditEdit;
import com.tf.calcview.dlgs.BaseDialog;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Edit menu jobs run through their actions in an editor window. */
public class EditJobsTest {

	EditFrame f;

	@Before public void open() throws Exception {
		f = new EditFrame();
		f.put("A1", "5");
		f.put("B1", "=A1*2");
	}

	@After public void close() throws Exception {
		f.close();
	}

	/**
	 * The copied row holds a bold 5, a percent-styled formula and the merged, filled C1:D1, and
	 * each of these must reach row 3.
	 */
	@Test public void copyPasteShiftsRelativeReferencesAndCarriesFormats() throws Exception {
		f.select("A1");
		f.run(BoldAction.instance);
		f.select("B1");
		f.run(PercentStyleAction.INSTANCE);
		f.put("C1", "x");
		f.select("C1:D1");
		f.run(MergeAction.INSTANCE);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				f.sheet().applyFormatCode((byte) 13); // FillColorAction on cells
			}
		});
		f.select("A1:D1");
		f.run(CopyAction.INSTANCE);
		f.select("A3");
		f.run(PasteAction.INSTANCE);
		// B1's 10 in percent style shows as 1000%; row 2 is untouched.
		assertEquals("5,1000%/,/5,1000%", f.texts("A1:B3"));
		// The relative reference moves down two rows with the paste, A1 becoming A3.
		assertEquals("=A3*2", f.formula("B3"));
		assertTrue(f.sheet().getCellStyleFormat(2, 0).isBold());
		assertFalse(f.sheet().getCellStyleFormat(2, 1).isBold());
		// C3 must carry the same 13 that applyFormatCode gave the copied cells.
		assertEquals(13, f.sheet().getCellStyle(2, 2).getFillForeground());
		assertEquals("x", f.text("C3"));
		// The merge is asked for at D3 (row 2, column 3) and must span C3:D3.
		assertEquals("C3:D3", String.valueOf(f.sheet().getMergedCells().getMergedRange(2, 3)));
	}

	@Test public void pasteSpecialValues() throws Exception {
		f.select("B1");
		f.run(CopyAction.INSTANCE);
		f.select("C2");
		f.run(PasteSpecialAction.INSTANCE, new EditFrame.Driver() {
			public void drive(BaseDialog d) {
				EditFrame.click(d, "IDC_PASTESPECIAL_VALUES");
				EditFrame.click(d, "IDOK");
			}
		});
		// Values only: C2 gets B1's result 10, and formula returns null because C2 holds no
		// formula.
		assertEquals("10", f.text("C2"));
		assertNull(f.formula("C2"));
	}

	@Test public void pasteSpecialIntoAnotherBookKeepsTheNumberFormat() throws Exception {
		f.select("A1");
		f.run(BoldAction.instance); // a style the other book does not have
		f.put("C1", "50%");
		f.select("C1");
		f.run(CopyAction.INSTANCE);
		// The second window is closed in the finally block even when the paste or the assertion
		// fails.
		EditFrame other = new EditFrame();
		try {
			other.select("A1");
			other.run(PasteSpecialAction.INSTANCE, new EditFrame.Driver() {
				public void drive(BaseDialog d) {
					EditFrame.click(d, "IDC_PASTESPECIAL_VALUES_AND_NUMBERFORMATS");
					EditFrame.click(d, "IDOK");
				}
			});
			// The percent number format of 50% reaches the other book along with the value.
			assertEquals("50%", other.text("A1"));
		} finally {
			other.close();
		}
	}

	@Test public void pasteSpecialTransposedKeepsTheTargetBorders() throws Exception {
		f.select("C2");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				CalcEditEdit bottom = new CalcEditEdit(f.sheet());
				// Gives C2, the selected cell, a bottom border before the paste.
				bottom.setBorders(false, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0,
						true, (byte) 8, (byte) 2, false, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0,
						false, (byte) 0, (byte) 0, false, (byte) 0);
				bottom.apply();
			}
		});
		f.select("A1:B1");
		f.run(CopyAction.INSTANCE);
		f.select("C1");
		f.run(PasteSpecialAction.INSTANCE, new EditFrame.Driver() {
			public void drive(BaseDialog d) {
				EditFrame.click(d, "IDC_PASTESPECIAL_ALLEXCEPTBORDERS");
				EditFrame.click(d, "IDC_PASTESPECIAL_TRANSPOSE");
				EditFrame.click(d, "IDOK");
			}
		});
		// Transposing turns the row A1:B1 into the column C1:C2, so 5 lands in C1, 10 in C2, and D
		// stays empty.
		assertEquals("5,/10,", f.texts("C1:D2"));
		// Row 1, column 2 is C2, whose border the paste must have left in place.
		assertTrue(f.sheet().getCellStyle(1, 2).getBottomBorderStyle() != 0);
	}

	@Test public void cutPasteMovesCellsAndReferencesFollow() throws Exception {
		f.put("E1", "=B1+1");
		f.select("A1:B1");
		f.run(CutAction.INSTANCE);
		f.select("C5");
		f.run(PasteAction.INSTANCE);
		// The cut cells are emptied at their old place.
		assertEquals(",", f.texts("A1:B1"));
		assertEquals("5,10", f.texts("C5:D5"));
		// D5's formula follows the moved 5 from A1 to C5, and E1's reference to B1 follows it to
		// D5.
		assertEquals("=C5*2", f.formula("D5"));
		assertEquals("=D5+1", f.formula("E1"));
		f.put("C5", "7");
		// A new 7 in C5 gives D5 = 14 and E1 = 14 + 1 = 15, so the moved references are live.
		assertEquals("15", f.text("E1"));
	}

	@Test public void undoRedoAnEntry() throws Exception {
		f.put("A1", "9");
		// Entering 9 recalculates B1 to 18.
		assertEquals("18", f.text("B1"));
		f.run(UndoAction.INSTANCE);
		assertEquals("5,10", f.texts("A1:B1"));
		f.run(RedoAction.instance);
		assertEquals("9,18", f.texts("A1:B1"));
	}

	@Test public void fillDownAndRight() throws Exception {
		f.put("A2", "1");
		f.select("A1:B3");
		f.run(FillDownAction.INSTANCE);
		// Fill down copies row 1 over rows 2 and 3, so A2's 1 becomes 5 and B3 gets =A3*2.
		assertEquals("=A3*2", f.formula("B3"));
		f.put("A3", "4");
		// After A3 = 4, B3 shows 8.
		assertEquals("5,10/5,10/4,8", f.texts("A1:B3"));
		// a one-row selection is filled from the cells above it
		f.select("A4:B4");
		f.run(FillDownAction.INSTANCE);
		assertEquals("4,8", f.texts("A4:B4"));
		f.select("B1:D1");
		f.run(FillRightAction.INSTANCE);
		assertEquals("=C1*2", f.formula("D1"));
		// Fill right copies B1's formula with shifting references: C1 = B1*2 = 20 and D1 = C1*2 =
		// 40.
		assertEquals("5,10,20,40", f.texts("A1:D1"));
		// one Undo takes back the fill, the next one the fill before it
		f.run(UndoAction.INSTANCE);
		assertEquals("5,10,,", f.texts("A1:D1"));
		f.run(UndoAction.INSTANCE);
		assertEquals(",", f.texts("A4:B4"));
	}

	@Test public void fillSeries() throws Exception {
		f.put("A1", "2");
		f.select("A1:A5");
		f.run(FillSeriesAction.INSTANCE, new EditFrame.Driver() {
			public void drive(BaseDialog d) {
				EditFrame.type(d, "IDC_SERIES_STEPVALUE_TEXT", "3");
				EditFrame.click(d, "IDOK");
			}
		});
		// Step 3 from 2 over the five selected cells gives 2, 5, 8, 11, 14; A6 lies outside the
		// selection and stays empty.
		assertEquals("2/5/8/11/14/", f.texts("A1:A6"));
	}

	@Test public void clearAllContentsAndFormats() throws Exception {
		f.put("A2", "50%");
		f.put("A3", "50%");
		f.select("A1");
		f.run(ClearContentsAction.INSTANCE);
		// Clearing A1's contents leaves B1 = A1*2 over an empty cell, showing 0.
		assertEquals(",0", f.texts("A1:B1"));
		f.select("A2");
		f.run(ClearFormatsAction.INSTANCE);
		// Without its percent format, A2's value shows as 0.5.
		assertEquals("0.5", f.text("A2"));
		f.select("A3");
		f.run(ClearAllAction.INSTANCE);
		assertEquals("", f.text("A3"));
		f.put("A3", "0.25");
		// Clear All also removed the percent format, so 0.25 shows as typed.
		assertEquals("0.25", f.text("A3"));
		// The two Undos take back the entry of 0.25 and then the Clear All, bringing back 50%.
		f.run(UndoAction.INSTANCE);
		f.run(UndoAction.INSTANCE);
		assertEquals("50%", f.text("A3"));
	}

	@Test public void pasteIntoSeveralRangesStaysInsideEach() throws Exception {
		// B1 becomes a plain 6, so the copied cells are 5 and 6 with no formula.
		f.put("B1", "6");
		f.select("A1:B1");
		f.run(CopyAction.INSTANCE);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				f.view().getSheetView().setSelection(new com.tf.ccdoc.RangeList(new com.tf.ccdoc.CcDocumentRowRange[] {
						EditFrame.ref("A3:C3").getFirstRange(), EditFrame.ref("A5:C5").getFirstRange()}));
			}
		});
		f.run(PasteAction.INSTANCE);
		// Each three-wide area gets 5, 6, 5 and nothing spills into column D or row 4.
		assertEquals("5,6,5,/,,,/5,6,5,", f.texts("A3:D5"));
	}

	@Test public void pasteIntoSeveralRangesIsRefusedWhenALaterOneIsLocked() throws Exception {
		f.select("A1:B1");
		f.run(CopyAction.INSTANCE);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// A copy of A3's format with locked turned off is registered and set on A3 and B3;
				// A5 and B5 keep their own format.
				com.tf.xcom.ccformat.format.CcFormatCellFormat open = f.sheet().getCellFormat(2, 0).copy();
				open.setLocked(false);
				short style = (short) f.sheet().getBook().getCellFormats().register(open);
				f.sheet().setCellStyleAt(2, 0, style);
				f.sheet().setCellStyleAt(2, 1, style);
				f.sheet().getProtection().setProtected(true);
				f.sheet().getProtection().setProtectedParts(com.tf.ccdoc.SheetProtection.CONTENTS);
				f.view().getSheetView().setSelection(new com.tf.ccdoc.RangeList(new com.tf.ccdoc.CcDocumentRowRange[] {
						EditFrame.ref("A3:B3").getFirstRange(), EditFrame.ref("A5:B5").getFirstRange()}));
			}
		});
		// Run with a null driver returns the message text instead of asserting that there was
		// none, so the refused paste must leave a message.
		assertFalse(f.run(PasteAction.INSTANCE, null).isEmpty());
		// A5:B5 stay empty after the refusal.
		assertEquals(",", f.texts("A5:B5"));
	}
}
