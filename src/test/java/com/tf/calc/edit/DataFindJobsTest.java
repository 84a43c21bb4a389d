/*
 * Sorts, finds, replaces and jumps to a reference through their action singletons in an EditFrame,
 * reading the results back as range texts and selection strings. Actions with a dialog get an
 * EditFrame.Driver that clicks or fills the dialog's controls on the event thread. Without a
 * driver, EditFrame.run asserts that no message box came up; with one it returns the text of any
 * message box, which the Replace test checks. Find and Replace controls are reached by reflection
 * through field.
 */
package com.tf.calc.edit;

import static org.junit.Assert.*;

import com.tf.calc.action.FindAction;
import com.tf.calc.action.GoToAction;
import com.tf.calc.action.ReplaceAction;
import com.tf.calc.action.SortAction;
import com.tf.calc.action.SortAscendingAction;
import com.tf.calc.action.SortDescendingAction;
import com.tf.calc.action.UndoAction;
import com.tf.calcview.dlgs.BaseDialog;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Sorting (toolbar and Sort dialog), Find, Replace and Go To through their actions. */
public class DataFindJobsTest {

	EditFrame f;

	@Before public void open() throws Exception {
		f = new EditFrame();
	}

	@After public void close() throws Exception {
		f.close();
	}

	@Test public void quickSortAscendingDescendingAndUndo() throws Exception {
		f.put("A1", "3"); f.put("A2", "1"); f.put("A3", "2");
		f.put("B1", "c"); f.put("B2", "a"); f.put("B3", "b");
		f.select("A1:B3");
		f.run(SortAscendingAction.INSTANCE);
		// Rows keep their B cells with them while column A is sorted: 3,c / 1,a / 2,b becomes 1,a
		// / 2,b / 3,c.
		assertEquals("1,a/2,b/3,c", f.texts("A1:B3"));
		f.run(SortDescendingAction.INSTANCE);
		assertEquals("3,c/2,b/1,a", f.texts("A1:B3"));
		// One Undo takes back only the descending sort, so the ascending order comes back.
		f.run(UndoAction.INSTANCE);
		assertEquals("1,a/2,b/3,c", f.texts("A1:B3"));
	}

	@Test public void sortDialogByHeaderColumnDescending() throws Exception {
		f.put("A1", "n"); f.put("B1", "v");
		f.put("A2", "x"); f.put("B2", "1"); f.put("A3", "y"); f.put("B3", "3"); f.put("A4", "z"); f.put("B4", "2");
		f.select("A1:B4");
		f.run(SortAction.INSTANCE, new EditFrame.Driver() {
			public void drive(BaseDialog d) {
				EditFrame.click(d, "IDC_SORT_HEADERROW");
				JComboBox by = (JComboBox) d.getControl("IDC_SORT_SORTBY_LIST");
				// With the header row ticked, item 2 of the sort-by list must be B's header text
				// "v" before it is picked.
				assertEquals("v", by.getItemAt(2));
				by.setSelectedIndex(2);
				EditFrame.click(d, "IDC_SORT_SORT_DESCENDING");
				EditFrame.click(d, "IDOK");
			}
		});
		// The header row stays on top and the rows under it go by B from 3 down to 1, giving y, z,
		// x.
		assertEquals("n,v/y,3/z,2/x,1", f.texts("A1:B4"));
	}

	@Test public void findReplaceAllAndUndo() throws Exception {
		f.put("A1", "apple"); f.put("B2", "pear"); f.put("C3", "apple pie");
		f.select("A1");
		f.run(FindAction.INSTANCE, new EditFrame.Driver() {
			public void drive(BaseDialog d) throws Exception {
				((JTextField) field(d, "findField")).setText("pie");
				((AbstractButton) field(d, "findNextButton")).doClick(0);
			}
		});
		// Only C3 holds "pie", so Find Next moves the selection there from A1.
		assertEquals("C3", f.sheet().getSelection().toString());
		String message = f.run(ReplaceAction.instance, new EditFrame.Driver() {
			public void drive(BaseDialog d) throws Exception {
				((JTextField) field(d, "findField")).setText("apple");
				((JTextField) field(d, "replaceField")).setText("plum");
				((AbstractButton) field(d, "replaceAllButton")).doClick(0);
			}
		});
		// "apple" is found in A1 and in C3, hence two replacements in the message.
		assertTrue(message, message.startsWith("2 replacements"));
		assertEquals("plum,,/,pear,/,,plum pie", f.texts("A1:C3"));
		f.run(UndoAction.INSTANCE);
		assertEquals("apple,,/,pear,/,,apple pie", f.texts("A1:C3"));
	}

	@Test public void goToReference() throws Exception {
		f.run(GoToAction.INSTANCE, new EditFrame.Driver() {
			public void drive(BaseDialog d) {
				EditFrame.type(d, "IDC_GOTO_REFERENCE_TEXT", "C7:D8");
				EditFrame.click(d, "IDOK");
			}
		});
		assertEquals("C7:D8", f.sheet().getSelection().toString());
	}

	/** The find dialog's controls are fields of its base class. */
	static Object field(Object o, String name) throws Exception {
		// getDeclaredField sees only one class's own fields, so the search climbs from the runtime
		// class through each superclass and returns the first field of that name.
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field fl = c.getDeclaredField(name);
				// setAccessible lets the value of a private field be read.
				fl.setAccessible(true);
				return fl.get(o);
			} catch (NoSuchFieldException e) {
			}
		}
		// Reached when no class in the chain declares the name.
		throw new NoSuchFieldException(name);
	}
}
