package com.tf.calc.drawing;

import com.tf.calc.Calc;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.view.CalcSheetView;
import com.tf.ccdoc.RangeList;
import com.tf.common.manager.HelpManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.SwingUtilities;

/** An editor window made the way the launcher makes it, and the steps the drawing and chart tests share. */
final class DrawFrame {
	final Calc calc;

	DrawFrame() throws Exception {
		final Calc[] c = new Calc[1];
		edt(new Runnable() {
			public void run() {
				c[0] = (Calc) HelpManager.getInstance().createNewDocument(Calc.EDITOR_ID, null);
			}
		});
		calc = c[0];
	}

	/** Closes the window and every dialog left over. */
	void close() throws Exception {
		edt(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows()) {
					if (w.getOwner() == calc) {
						w.dispose();
					}
				}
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

	void put(int row, int col, String text) {
		sheet().setCellText(new RangeList(row, col), text, row, col);
	}

	void select(final int r0, final int c0, final int r1, final int c1) throws Exception {
		edt(new Runnable() {
			public void run() {
				view().getSheetView().setSelection(new RangeList(r0, c0, r1, c1));
			}
		});
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** The first component of the type under c (itself included) that passes the test, or null. */
	static <T> T find(Component c, Class<T> type, String text) {
		if (type.isInstance(c) && (text == null || text.equals(textOf(c)))) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				T t = find(k, type, text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static String textOf(Component c) {
		return c instanceof javax.swing.AbstractButton ? ((javax.swing.AbstractButton) c).getText() : null;
	}

	/** A component of the type in a shown window, or null. */
	static <T> T showing(final Class<T> type) throws Exception {
		final Object[] found = new Object[1];
		edt(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && found[0] == null) {
						found[0] = find(w, type, null);
					}
				}
			}
		});
		return type.cast(found[0]);
	}

	/** Waits for a shown window holding a component of the type; returns that component. */
	static <T> T waitFor(final Class<T> type) throws Exception {
		for (int i = 0; i < 250; i++) {
			T t = showing(type);
			if (t != null) {
				return t;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no window with a " + type.getSimpleName());
	}
}
