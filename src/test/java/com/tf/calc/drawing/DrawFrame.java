package com.tf.calc.drawing;

import com.tf.calc.Calc;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.view.CalcSheetView;
import com.tf.ccdoc.RangeList;
import com.tf.common.manager.HelpManager;

import com.tf.calc.control.DrawingColorChooserPane;
import com.tf.ccdoc.CoordinateConverter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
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

	/** The left edge of the column and the top edge of the row in pixels. */
	int x(int col) {
		return CoordinateConverter.columnToX(0, col, 0, sheet(), 1f);
	}

	int y(int row) {
		return CoordinateConverter.rowToY(0, row, 0, sheet(), 1f);
	}

	/** Presses a button of the mouse at (x0, y0) of the grid, drags to (x1, y1) and lets go. */
	void drag(final int button, final int x0, final int y0, final int x1, final int y1) throws Exception {
		edt(new Runnable() {
			public void run() {
				JComponent c = view().getEditorView();
				long t = System.currentTimeMillis();
				int b = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, b, x0, y0, 1, button == MouseEvent.BUTTON3, button));
				if (x0 != x1 || y0 != y1) {
					c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, t, b, (x0 + x1) / 2, (y0 + y1) / 2, 0, false, 0));
					c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, t, b, x1, y1, 0, false, 0));
				}
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, x1, y1, 1, false, button));
			}
		});
	}

	/** Clicks a tool button of the drawing toolbar and drags from (x0, y0) to (x1, y1). */
	void draw(final String tool, int x0, int y0, int x1, int y1) throws Exception {
		final DrawingColorChooserPane bar = find(calc, DrawingColorChooserPane.class, null);
		edt(new Runnable() {
			public void run() {
				for (Component c : bar.getComponents()) {
					if (c instanceof AbstractButton && tool.equals(((AbstractButton) c).getActionCommand())) {
						((AbstractButton) c).doClick();
					}
				}
			}
		});
		drag(MouseEvent.BUTTON1, x0, y0, x1, y1);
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
