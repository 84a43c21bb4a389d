/*
 * Checks that references in a formula follow row and column inserts and deletes, including a
 * formula that an earlier edit has already moved, and that the moved formula still recalculates. A
 * fresh `EditFrame` is used for each test. The last test checks that Insert Rows does nothing on a
 * protected sheet.
 */
package com.tf.calc.edit;

import static org.junit.Assert.*;

import com.tf.calc.action.DeleteCellAction;
import com.tf.calc.action.DeleteColAction;
import com.tf.calc.action.DeleteRowAction;
import com.tf.calc.action.InsertColAction;
import com.tf.calc.action.InsertRowAction;
import com.tf.calc.action.SheetProtectionAction;
import com.tf.calcview.dlgs.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A formula that a row or column insert or delete moved still follows the edits after it; Insert Rows respects protection. */
public class StructuralEditsTest {

	EditFrame f;

	@Before public void open() throws Exception {
		f = new EditFrame();
	}

	@After public void close() throws Exception {
		f.close();
	}

	@Test public void cellShiftAdjustsAndRecalculatesAFormulaAColumnDeleteMoved() throws Exception {
		for (int i = 1; i <= 5; i++) {
			f.put("A" + i, "" + i);
			f.put("B" + i, "" + i * 10);
		}
		f.put("C1", "=SUM(A1:A5)");
		// Deleting row 2 shrinks the sum's range to A1:A4. Deleting column B then moves the
		// formula from C1 to B1.
		f.select("A2:IV2");
		f.run(DeleteRowAction.INSTANCE);
		f.select("B1:B65536");
		f.run(DeleteColAction.INSTANCE);
		assertEquals("=SUM(A1:A4)", f.formula("B1"));
		f.select("A2:A3");
		// Column A now holds 1, 3, 4, 5. Deleting A2:A3 with shift up leaves 1 and 5, the range
		// becomes A1:A2, and the sum is 6.
		f.run(DeleteCellAction.INSTANCE, InsertDeleteJobsTest.option("IDC_DELETE_SHIFTUP"));
		assertEquals("1/5", f.texts("A1:A2"));
		assertEquals("=SUM(A1:A2)", f.formula("B1"));
		assertEquals("6", f.text("B1"));
	}

	@Test public void insertsAndDeletesFollowAFormulaARowInsertMoved() throws Exception {
		f.put("A2", "20");
		f.put("B1", "=A2*2");
		f.select("A1:IV1");
		// Inserting a row above moves the formula to B2 and its reference to A3. Inserting a
		// column then moves it to C2 with a reference to B3, giving 20*2 = 40, and 60 once B3
		// holds 30.
		f.run(InsertRowAction.INSTANCE);
		assertEquals("=A3*2", f.formula("B2"));
		f.select("A1:A65536");
		f.run(InsertColAction.instance);
		assertEquals("=B3*2", f.formula("C2"));
		assertEquals("40", f.text("C2"));
		f.put("B3", "30");
		assertEquals("60", f.text("C2"));
		f.select("A1:IV1");
		f.run(DeleteRowAction.INSTANCE);
		assertEquals("=B2*2", f.formula("C1"));
	}

	@Test public void aFormulaAboveDeletedRowsStillRecalculates() throws Exception {
		f.put("B1", "3");
		f.put("A1", "=B1*2");
		// Rows 6 to 8 lie below both cells, yet the formula must still recalculate afterwards: 5*2
		// = 10.
		f.select("A6:IV8");
		f.run(DeleteRowAction.INSTANCE);
		f.put("B1", "5");
		assertEquals("10", f.text("A1"));
	}

	@Test public void insertRowsIsDisabledOnAProtectedSheet() throws Exception {
		f.put("A2", "7");
		f.run(SheetProtectionAction.INSTANCE, new EditFrame.Driver() {
			public void drive(BaseDialog d) {
				// The default button accepts the protection dialog as it stands.
				d.getRootPane().getDefaultButton().doClick(0);
			}
		});
		assertTrue(f.sheet().getProtection().isProtected());
		f.select("A2");
		assertFalse(InsertRowAction.INSTANCE.isEnabled());
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The menu item of the disabled action is clicked anyway. A2 must keep 7 with A1
				// still empty, which is "/7".
				f.menuItem(InsertRowAction.INSTANCE).doClick(0);
			}
		});
		assertEquals("/7", f.texts("A1:A2"));
	}
}
