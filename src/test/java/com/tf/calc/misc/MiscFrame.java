package com.tf.calc.misc;

import com.tf.calc.Calc;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcedit.control.TextStyleControl;
import com.tf.ccdoc.RangeList;
import com.tf.common.manager.HelpManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** An editor window made the way the launcher makes it, and the typing and dialog steps the misc tests share. */
final class MiscFrame {
	final Calc calc;

	MiscFrame() throws Exception {
		final Calc[] c = new Calc[1];
		edt(new Runnable() { public void run() {
			c[0] = (Calc) HelpManager.getInstance().createNewDocument(Calc.EDITOR_ID, null);
		}});
		calc = c[0];
	}

	void close() throws Exception {
		edt(new Runnable() { public void run() {
			for (Window w : Window.getWindows()) {
				if (w.getOwner() == calc) w.dispose();
			}
			calc.dispose();
		}});
	}

	SheetDocument sheet() {
		return calc.getDocument2();
	}

	CalcSheetView view() {
		return (CalcSheetView) calc.getBookView();
	}

	void select(int row, int col) {
		view().getSheetView().setSelection(new RangeList(row, col));
	}

	/** Types the text on the cell and presses Enter. */
	void type(int row, int col, String text) throws Exception {
		type(view(), row, col, text);
	}

	static void type(final CalcSheetView view, final int row, final int col, final String text) throws Exception {
		edt(new Runnable() { public void run() {
			view.getSheetView().setSelection(new RangeList(row, col));
			key(view, text.charAt(0));
			JComponent editor = TextStyleControl.getActive().getTextPane();
			for (int i = 1; i < text.length(); i++) key(editor, text.charAt(i));
			editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		}});
	}

	/** Types a character on the cell, which must be refused with a message (closed here); no edit starts. */
	void typeRefused(final int row, final int col, final String text) throws Exception {
		edt(new Runnable() { public void run() {
			select(row, col);
		}});
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			key(view(), text.charAt(0));
		}});
		closeMessage();
		if (view().isEditing()) throw new AssertionError("an edit started");
	}

	static void key(Component c, char ch) {
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
	}

	/** Runs the actions on the event thread as menu items do. */
	void run(final ActionListener... actions) throws Exception {
		edt(new Runnable() { public void run() {
			for (ActionListener a : actions) a.actionPerformed(new ActionEvent(calc, ActionEvent.ACTION_PERFORMED, ""));
		}});
	}

	/** Runs the action on the event thread later, as a menu item does (it may open a modal dialog). */
	void later(final ActionListener a) {
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			a.actionPerformed(new ActionEvent(calc, ActionEvent.ACTION_PERFORMED, ""));
		}});
	}

	/** Waits for the message box and presses its OK. */
	void closeMessage() throws Exception {
		final JOptionPane pane = waitFor(JOptionPane.class);
		edt(new Runnable() { public void run() {
			pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
		}});
		waitGone(JOptionPane.class);
	}

	/** Waits for a shown window that is, or holds, a component of the type. */
	<T> T waitFor(Class<T> type) throws Exception {
		for (int i = 0; i < 250; i++) {
			T t = showing(type);
			if (t != null) return t;
			Thread.sleep(20);
		}
		throw new AssertionError("no window with a " + type.getSimpleName());
	}

	<T> void waitGone(Class<T> type) throws Exception {
		for (int i = 0; i < 250 && showing(type) != null; i++) {
			Thread.sleep(20);
		}
		if (showing(type) != null) throw new AssertionError(type.getSimpleName() + " still shown");
	}

	private static <T> T showing(final Class<T> type) throws Exception {
		final Object[] found = new Object[1];
		edt(new Runnable() { public void run() {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && found[0] == null) found[0] = find(w, type, null);
			}
		}});
		return type.cast(found[0]);
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** The first component of the type under c (itself included) with that button text (null: any). */
	static <T> T find(Component c, Class<T> type, String text) {
		if (type.isInstance(c) && (text == null || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())))) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				T t = find(k, type, text);
				if (t != null) return t;
			}
		}
		return null;
	}
}
