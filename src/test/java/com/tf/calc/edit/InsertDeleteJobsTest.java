/*
 * Inserts and deletes rows, columns and cells through their actions in an EditFrame, starting from
 * A1 = 5, A2 = 6 and B1 = =A2*2, and checks that B1's reference follows the cell holding 6. Cell
 * insert and delete answer their dialog with option, which picks a shift direction and clicks OK.
 */
package com.tf.calc.edit;

import static org.junit.Assert.*;

import com.tf.calc.action.DeleteCellAction;
import com.tf.calc.action.DeleteColAction;
import com.tf.calc.action.DeleteRowAction;
import com.tf.calc.action.InsertCellAction;
import com.tf.calc.action.InsertColAction;
import com.tf.calc.action.InsertRowAction;
import com.tf.calcview.dlgs.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Insert and Edit > Delete of rows, columns and cells; the references to moved cells follow. */
public class InsertDeleteJobsTest {

	EditFrame f;

	@Before public void open() throws Exception {
		f = new EditFrame();
		f.put("A1", "5");
		f.put("A2", "6");
		f.put("B1", "=A2*2");
	}

	@After public void close() throws Exception {
		f.close();
	}

	@Test public void rowsAndColumns() throws Exception {
		f.select("A2:IV2");
		f.run(InsertRowAction.INSTANCE);
		// The 6 moves from A2 to A3, and B1 still shows 12 because its reference moved with it.
		assertEquals("5,12/,/6,", f.texts("A1:B3"));
		assertEquals("=A3*2", f.formula("B1"));
		f.select("A1:A65536");
		f.run(InsertColAction.instance);
		assertEquals("=B3*2", f.formula("C1"));
		// The column selection is still current, so the inserted column A is deleted again before
		// the row is.
		f.run(DeleteColAction.INSTANCE);
		f.select("A2:IV2");
		f.run(DeleteRowAction.INSTANCE);
		assertEquals("5,12/6,", f.texts("A1:B2"));
		assertEquals("=A2*2", f.formula("B1"));
	}

	@Test public void cellsShiftDownAndUp() throws Exception {
		f.select("A2");
		f.run(InsertCellAction.instance, option("IDC_INSERTCELLS_SHIFT_DOWN"));
		assertEquals("5//6", f.texts("A1:A3"));
		assertEquals("=A3*2", f.formula("B1"));
		f.select("A1");
		f.run(DeleteCellAction.INSTANCE, option("IDC_DELETE_SHIFTUP"));
		// Deleting A1 with shift up moves the empty A2 into A1 and the 6 from A3 into A2.
		assertEquals("/6/", f.texts("A1:A3"));
		assertEquals("=A2*2", f.formula("B1"));
	}

	static EditFrame.Driver option(final String radio) {
		return new EditFrame.Driver() {
			public void drive(BaseDialog d) {
				EditFrame.click(d, radio);
				EditFrame.click(d, "IDOK");
			}
		};
	}
}
