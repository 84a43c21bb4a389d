/*
 * Tests sheet copy and hide, the tab colour, Find wrap-around, Go To Special, fill series, delete
 * and insert rows. Each job is run through `EditFrame.run`, which lets a `Driver` answer the
 * dialog the action opens and returns the message text that the tests compare with "" or search.
 * The tests then check the book, the cells or the selection. A fresh frame is made for each test,
 * and the temporary folder holds the file the tab colour test saves.
 */
package com.tf.calc.edit;

import static org.junit.Assert.*;

import com.tf.calc.action.DeleteAction;
import com.tf.calc.action.DeleteCellAction;
import com.tf.calc.action.FillSeriesAction;
import com.tf.calc.action.FindAction;
import com.tf.calc.action.GoToAction;
import com.tf.calc.action.InsertRowAction;
import com.tf.calc.action.MoveOrCopySheetAction;
import com.tf.calc.action.SaveAction;
import com.tf.calc.action.SheetHideAction;
import com.tf.calc.action.UndoAction;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.dlgs.GotoSpecialDialog;
import com.tf.calcview.action.CVOpenAction;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.ccfilter.FileOutputTarget;
import com.tf.common.control.ColorChooser;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Sheet copy and hide, the tab colour, find wrap-around, Go To Special, fill series, delete and insert rows. */
public class SheetFindGotoJobsTest {

	EditFrame f;

	/**
	 * The rule gives each test its own folder, which JUnit deletes after the test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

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
		// Ticking the create-copy box makes OK copy the sheet instead of moving it. The empty
		// result means no message was shown.
		assertEquals("", f.run(MoveOrCopySheetAction.INSTANCE, new EditFrame.Driver() {
			public void drive(BaseDialog d) {
				((javax.swing.JCheckBox) d.getControl("IDC_MOVECOPY_CREATECOPY")).setSelected(true);
				EditFrame.click(d, "IDOK");
			}
		}));
		assertEquals(count + 1, book().getSheetCount());
		SheetDocument copy = (SheetDocument) book().getSheet(0);
		// The copy is inserted at index 0, ahead of the source, which is now at index 1.
		assertSame(source, book().getSheet(1));
		assertEquals("5", copy.getCellText(0, 0));
		assertEquals("hello", copy.getCellText(1, 0));
		// The formula =A1*2 still works in the copy and gives 10 from the copied 5.
		assertEquals("10", copy.getCellText(0, 1));
	}

	@Test public void hidingTheLastVisibleSheetIsRefused() throws Exception {
		int count = book().getSheetCount();
		// Each run hides one sheet, so the loop leaves exactly one sheet visible.
		for (int i = 1; i < count; i++) {
			f.run(SheetHideAction.INSTANCE);
		}
		assertEquals(count - 1, book().getHiddenSheetNames().length);
		// The last visible sheet cannot be hidden: the action shows a message and the hidden count
		// stays the same.
		assertTrue(f.run(SheetHideAction.INSTANCE, null).contains("at least one visible sheet"));
		assertEquals(count - 1, book().getHiddenSheetNames().length);
	}

	@Test public void tabColourSetAndSaved() throws Exception {
		// A one-element array lets the anonymous `Runnable` hand the found item back to the test
		// thread.
		final JMenuItem[] item = new JMenuItem[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// the tab bar's right press: the sheet tab menu
				f.view().getContextMenu().show(5, f.view().getSheetTab(), 10, 5);
				// The menu is shown only to reach its items through the selected path. The path is
				// cleared afterwards so the popup is closed before the item is clicked.
				MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
				for (MenuElement e : ((JPopupMenu) path[0]).getSubElements()) {
					if (((JMenuItem) e).getText().startsWith("Tab Color")) item[0] = (JMenuItem) e;
				}
				MenuSelectionManager.defaultManager().clearSelectedPath();
			}
		});
		assertNotNull(item[0]);
		f.run(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The click is made inside `f.run`, so the colour dialog the item opens gets
				// answered by the driver.
				item[0].doClick(0);
			}
		}, new EditFrame.Driver() {
			public void drive(BaseDialog d) {
				find(d, ColorChooser.class).setSelectedColor(10);
				EditFrame.click(d, "IDC_OK");
			}
		});
		assertEquals(10, f.sheet().getTabColor());
		final File file = new File(tmp.getRoot(), "tabs.xls");
		final boolean[] opened = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The file is saved, then the tab colour is cleared in memory, then the file is
				// reopened. Colour 10 on the reopened sheet can therefore only have come from the
				// file.
				SaveAction.saveWithFilter(f.calc, new FileOutputTarget(f.calc.getBookView(), file.getPath()), 0, false, false);
				f.sheet().setTabColor(-1);
				opened[0] = CVOpenAction.INSTANCE.openFile(f.calc, file.getPath());
			}
		});
		assertTrue(opened[0]);
		assertEquals(10, f.calc.getBook().getSheet(0).getTabColor());
	}

	@Test public void findNextWrapsToTheFirstMatch() throws Exception {
		f.put("A1", "apple");
		f.put("C3", "apple pie");
		f.select("B2");
		final String[] seen = new String[3];
		f.run(FindAction.INSTANCE, new EditFrame.Driver() {
			public void drive(BaseDialog d) throws Exception {
				seen[0] = d.getTitle() + "," + ((JComboBox) DataFindJobsTest.field(d, "scopeCombo")).getItemAt(0);
				((JTextField) DataFindJobsTest.field(d, "findField")).setText("apple");
				AbstractButton next = (AbstractButton) DataFindJobsTest.field(d, "findNextButton");
				// The search starts after B2, so the first Find Next reaches C3. The second passes
				// the end of the sheet and wraps around to A1.
				next.doClick(0);
				seen[1] = f.sheet().getSelection().toString();
				next.doClick(0);
				seen[2] = f.sheet().getSelection().toString();
			}
		});
		assertEquals("Find,Sheet", seen[0]);
		assertEquals("C3", seen[1]);
		assertEquals("A1", seen[2]);
	}

	@Test public void goToSpecialBlanksAndLastCell() throws Exception {
		f.put("A1", "1");
		f.put("C1", "3");
		f.put("A2", "2");
		f.put("B2", "5");
		f.put("C2", "6");
		f.select("A1:C2");
		// In A1:C2 only B1 is empty, so Blanks selects B1 without a message. A2:C2 has no blanks,
		// so a message is shown instead.
		assertEquals("", special("IDC_GOTOSPECIAL_BLANKS"));
		assertEquals("B1", f.sheet().getSelection().toString());
		f.select("A2:C2");
		assertTrue(special("IDC_GOTOSPECIAL_BLANKS").startsWith("No cells were found."));
		f.select("A1");
		// The last cell is C2, the lower-right corner of the cells in use.
		assertEquals("", special("IDC_GOTOSPECIAL_LAST"));
		assertEquals("C2", f.sheet().getSelection().toString());
	}

	/** Edit > Go To, Special..., the option and OK; returns the message shown, if any. */
	String special(final String radio) throws Exception {
		return f.run(GoToAction.INSTANCE, new EditFrame.Driver() {
			public void drive(BaseDialog d) {
				// The timer is started before the Special button is clicked, so it can answer the
				// Special dialog while that click is still being handled. It checks every 20 ms
				// and stops as soon as it finds a showing `GotoSpecialDialog`, so the option and
				// OK are clicked only once.
				final Timer t = new Timer(20, null);
				t.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						for (java.awt.Window w : java.awt.Window.getWindows()) {
							if (w instanceof GotoSpecialDialog && w.isShowing()) {
								t.stop();
								EditFrame.click((BaseDialog) w, radio);
								EditFrame.click((BaseDialog) w, "IDOK");
							}
						}
					}
				});
				t.start();
				EditFrame.click(d, "IDC_GOTO_SPECIAL");
			}
		});
	}

	@Test public void fillSeriesBadStepAnswered() throws Exception {
		f.put("A1", "2");
		f.select("A1:A3");
		String message = f.run(FillSeriesAction.INSTANCE, new EditFrame.Driver() {
			public void drive(BaseDialog d) {
				// A step that is not a number is answered with a message, and the dialog stays
				// open. Cancel then closes it, and A1:A3 keeps "2" with two empty cells, which
				// `texts` joins with "/".
				EditFrame.type(d, "IDC_SERIES_STEPVALUE_TEXT", "abc");
				EditFrame.click(d, "IDOK");
				assertTrue(d.isShowing());
				EditFrame.click(d, "IDCANCEL");
			}
		});
		assertTrue(message, message.toLowerCase().contains("not valid"));
		assertEquals("2//", f.texts("A1:A3"));
	}

	@Test public void wholeRowDeleteWithoutDialogAndSumRecalculated() throws Exception {
		for (int r = 2; r <= 5; r++) {
			f.put("A" + r, String.valueOf(r));
		}
		f.put("A6", "=SUM(A2:A5)");
		assertEquals("14", f.text("A6"));
		// A3:IV3 is a whole row, so Delete removes it without a dialog and the menu item reads
		// "Delete". With a single cell selected it reads "Delete...".
		f.select("A3:IV3");
		final JMenuItem item = f.menuItem(DeleteAction.INSTANCE);
		assertEquals("Delete", item.getText());
		f.run(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				item.doClick(0);
			}
		});
		// The 3 is removed with its row, and the sum moves up to A5 as 2+4+5 = 11.
		assertEquals("2/4/5/11", f.texts("A2:A5"));
		f.select("A2");
		assertEquals("Delete...", item.getText());
		// Deleting A2 and shifting up shrinks the sum's range to the two cells left: 4+5 = 9, now
		// in A4.
		f.run(DeleteCellAction.INSTANCE, InsertDeleteJobsTest.option("IDC_DELETE_SHIFTUP"));
		assertEquals("4/5/9/", f.texts("A2:A5"));
	}

	@Test public void insertRowsUndone() throws Exception {
		f.put("A1", "1");
		f.put("A2", "2");
		f.select("A2");
		f.run(InsertRowAction.INSTANCE);
		f.run(InsertRowAction.INSTANCE);
		assertEquals("1///2", f.texts("A1:A4"));
		// each insert is its own undo step
		f.run(UndoAction.INSTANCE);
		assertEquals("1//2/", f.texts("A1:A4"));
		f.run(UndoAction.INSTANCE);
		assertEquals("1/2//", f.texts("A1:A4"));
	}


	/**
	 * Searches the component tree depth first and returns the first component of the type, or null
	 * when there is none.
	 */
	static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) return type.cast(k);
			if (k instanceof Container && find((Container) k, type) != null) return find((Container) k, type);
		}
		return null;
	}
}
