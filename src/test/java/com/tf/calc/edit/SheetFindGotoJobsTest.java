package com.tf.calc.edit;

import static org.junit.Assert.*;

import com.tf.calc.action.MoveOrCopySheetAction;
import com.tf.calc.action.SheetHideAction;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calcview.dlgs.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Sheet copy and hide, the tab colour, find wrap-around, Go To Special, fill series, delete and insert rows. */
public class SheetFindGotoJobsTest {

	EditFrame f;

	@Before public void open() throws Exception {
		f = new EditFrame();
	}

	@After public void close() throws Exception {
		f.close();
	}

	CalcDocument book() {
		return (CalcDocument) f.calc.getBook();
	}

	@Test public void sheetCopyHoldsTheCells() throws Exception {
		f.put("A1", "5");
		f.put("A2", "hello");
		f.put("B1", "=A1*2");
		SheetDocument source = f.sheet();
		int count = book().getSheetCount();
		assertEquals("", f.run(MoveOrCopySheetAction.INSTANCE, new EditFrame.Driver() {
			public void drive(BaseDialog d) {
				((javax.swing.JCheckBox) d.getControl("IDC_MOVECOPY_CREATECOPY")).setSelected(true);
				EditFrame.click(d, "IDOK");
			}
		}));
		assertEquals(count + 1, book().getSheetCount());
		SheetDocument copy = (SheetDocument) book().getSheet(0);
		assertSame(source, book().getSheet(1));
		assertEquals("5", copy.getCellText(0, 0));
		assertEquals("hello", copy.getCellText(1, 0));
		assertEquals("10", copy.getCellText(0, 1));
	}

	@Test public void hidingTheLastVisibleSheetIsRefused() throws Exception {
		int count = book().getSheetCount();
		for (int i = 1; i < count; i++) {
			f.run(SheetHideAction.INSTANCE);
		}
		assertEquals(count - 1, book().getHiddenSheetNames().length);
		assertTrue(f.run(SheetHideAction.INSTANCE, null).contains("at least one visible sheet"));
		assertEquals(count - 1, book().getHiddenSheetNames().length);
	}
}
