package com.tf.calc.edit;

import com.tf.calc.Calc;
import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.ccdoc.RangeList;
import com.tf.common.manager.HelpManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicIntegerArray;

import javax.swing.SwingUtilities;

import static org.junit.Assert.*;

/** An editor window made the way the launcher makes it, and the cell work the edit tests share. */
final class EditFrame {
	final Calc calc;

	EditFrame() throws Exception {
		final Calc[] c = new Calc[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				c[0] = (Calc) HelpManager.getInstance().createNewDocument(Calc.EDITOR_ID, null);
			}
		});
		calc = c[0];
	}

	void close() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				calc.dispose();
			}
		});
	}

	SheetDocument sheet() {
		return calc.getDocument2();
	}

	CalcSheetView view() {
		return (CalcSheetView) calc.getBookView();
	}

	/** "B3" or "A1:C2" as a selection whose active cell is the first. */
	static RangeList ref(String ref) {
		String[] p = ref.split(":");
		int[] a = cell(p[0]), b = cell(p[p.length - 1]);
		RangeList r = new RangeList(a[0], a[1], b[0], b[1]);
		r.setActiveCell(a[0], a[1]);
		return r;
	}

	static int[] cell(String ref) {
		int i = 0, col = 0;
		for (; Character.isLetter(ref.charAt(i)); i++) col = col * 26 + ref.charAt(i) - 'A' + 1;
		return new int[] {Integer.parseInt(ref.substring(i)) - 1, col - 1};
	}

	/** Enters the text into the cell as typing and Enter do. */
	void put(final String ref, final String text) throws Exception {
		final Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					view().getSheetView().applyFormula(ref(ref), text);
				} catch (Exception e) {
					error[0] = e;
				}
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
	}

	String text(String ref) {
		int[] a = cell(ref);
		return sheet().getCellText(a[0], a[1]);
	}

	/** The formula of a cell as typed (with '='), or null for a cell without one. */
	String formula(String ref) {
		int[] a = cell(ref);
		if (!sheet().isFormulaCell(a[0], a[1])) {
			return null;
		}
		CalcCell c = (CalcCell) sheet().getCell(a[0], a[1]);
		return ((CalcDocument) calc.getBook()).getFormulaContext().getFormulaWriter()
				.toFormulaString(c.getFormula(), false, sheet().getSheetIndex(), a[0], a[1]);
	}

	/** The display texts of a range, rows split by '/', cells by ','. */
	String texts(String ref) {
		RangeList r = ref(ref);
		StringBuilder b = new StringBuilder();
		for (int row = r.getFirstRow(); row <= r.getLastRow(); row++) {
			for (int col = r.getFirstColumn(); col <= r.getLastColumn(); col++) {
				b.append(col > r.getFirstColumn() ? "," : row > r.getFirstRow() ? "/" : "").append(sheet().getCellText(row, col));
			}
		}
		return b.toString();
	}

	void select(final String ref) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				view().getSheetView().setSelection(ref(ref));
			}
		});
	}

	/** Drives a dialog the action opens, on the event thread. */
	interface Driver {
		void drive(BaseDialog dialog) throws Exception;
	}

	/** Runs the action on the event thread, as a menu item would; no message may pop up. */
	void run(ActionListener action) throws Exception {
		assertEquals("", run(action, null));
	}

	/**
	 * Runs the action on the event thread. The first dialog it opens is handed to the driver; any
	 * other dialog (a message box) is closed and its text returned.
	 */
	String run(final ActionListener action, Driver driver) throws Exception {
		final Throwable[] error = new Throwable[1];
		final AtomicIntegerArray done = new AtomicIntegerArray(2);
		later(new Runnable() {
			public void run() {
				action.actionPerformed(new ActionEvent(calc, ActionEvent.ACTION_PERFORMED, ""));
			}
		}, error, done, 0);
		StringBuilder messages = new StringBuilder();
		java.awt.Window driven = null;
		for (int i = 0; i < 400 && !(done.get(0) == 1 && (driver == null || done.get(1) == 1)); i++) {
			Thread.sleep(10);
			for (final java.awt.Window w : java.awt.Window.getWindows()) {
				if (!(w instanceof java.awt.Dialog) || !w.isShowing() || w == driven) {
					continue;
				}
				if (driver != null && driven == null && w instanceof BaseDialog) {
					driven = w;
					final Driver d = driver;
					later(new Runnable() {
						public void run() {
							try {
								d.drive((BaseDialog) w);
							} catch (Exception e) {
								throw new RuntimeException(e);
							}
						}
					}, error, done, 1);
				} else if (i > 20) {
					messages.append(texts(w));
					w.dispose();
				}
			}
		}
		if (error[0] != null) {
			throw new AssertionError(error[0]);
		}
		assertTrue("action did not finish", done.get(0) == 1);
		return messages.toString().trim();
	}

	private static void later(final Runnable r, final Throwable[] error, final AtomicIntegerArray done, final int flag) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					error[0] = t;
				}
				done.set(flag, 1);
			}
		});
	}

	/** Clicks the dialog's button with the given control id. */
	static void click(BaseDialog d, String id) {
		((javax.swing.AbstractButton) d.getControl(id)).doClick(0);
	}

	static void type(BaseDialog d, String id, String text) {
		((javax.swing.text.JTextComponent) d.getControl(id)).setText(text);
	}

	private static String texts(java.awt.Container c) {
		StringBuilder b = new StringBuilder();
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof javax.swing.JLabel) b.append(((javax.swing.JLabel) k).getText()).append(' ');
			if (k instanceof javax.swing.text.JTextComponent) b.append(((javax.swing.text.JTextComponent) k).getText()).append(' ');
			if (k instanceof java.awt.Container) b.append(texts((java.awt.Container) k));
		}
		return b.toString();
	}

	/** The window's menu item of the action. */
	javax.swing.JMenuItem menuItem(javax.swing.Action action) {
		javax.swing.JMenuBar bar = calc.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			for (java.awt.Component c : bar.getMenu(i).getMenuComponents()) {
				if (c instanceof javax.swing.JMenuItem && ((javax.swing.JMenuItem) c).getAction() == action) return (javax.swing.JMenuItem) c;
			}
		}
		return null;
	}
}
