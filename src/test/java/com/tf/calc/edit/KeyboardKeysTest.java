/*
 * Sends key events straight to the component that would own the focus (the sheet view, the cell
 * editor's text pane or the formula bar) and checks what the window's key handling did: a new
 * book, bold cells, recalculation, a committed edit, and Escape reaching its own window. press
 * dispatches a key press and release on the event thread and then queues an empty invokeAndWait,
 * so work the key's action left on the event queue has run before the test asserts. type
 * dispatches one KEY_TYPED event for each character in a single event-thread task. Each test opens
 * its own EditFrame and closes it after.
 */
package com.tf.calc.edit;

import static org.junit.Assert.*;

import com.tf.calc.Calc;
import com.tf.calc.CalcDocumentView;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.view.SheetTabBar;
import com.tf.calcedit.control.TextStyleControl;
import com.tf.calcview.CalcViewRegistry;
import com.tf.ccdoc.RangeList;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The keys of the window, pressed as key events on the component that has them. */
public class KeyboardKeysTest {

	EditFrame f;

	@Before public void open() throws Exception {
		f = new EditFrame();
	}

	@After public void close() throws Exception {
		f.close();
	}

	@Test public void ctrlNOpensANewBook() throws Exception {
		int before = CalcViewRegistry.getInstance().getFrameCount();
		press(f.view(), KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK);
		// Ctrl+N must add exactly one frame to the registry.
		assertEquals(before + 1, CalcViewRegistry.getInstance().getFrameCount());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Calc book = (Calc) CalcViewRegistry.getActiveFrame();
				assertNotSame(f.calc, book);
				assertTrue(book.getTitle(), book.getTitle().startsWith("Book"));
				// The new book is disposed here because the after method closes only the test's
				// own frame.
				book.dispose();
			}
		});
	}

	@Test public void ctrlBMakesTheSelectionBold() throws Exception {
		f.put("A1", "x");
		f.put("B1", "y");
		f.select("A1:A2");
		press(f.view(), KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK);
		assertTrue(f.sheet().getCellStyleFormat(0, 0).isBold());
		assertTrue(f.sheet().getCellStyleFormat(1, 0).isBold());
		// Only the selected A1:A2 turn bold; B1, outside the selection, does not.
		assertFalse(f.sheet().getCellStyleFormat(0, 1).isBold());
	}

	@Test public void f9RecalculatesInManualMode() throws Exception {
		((CalcDocument) f.calc.getBook()).getOptions().setCalcMode((byte) 0);
		f.put("A1", "1");
		f.put("A2", "=A1*2");
		f.put("A1", "5");
		// With the calc mode set to 0, A2 keeps its first result 2 after A1 changes to 5.
		assertEquals("2", f.text("A2"));
		press(f.view(), KeyEvent.VK_F9, 0);
		assertEquals("10", f.text("A2"));
	}

	@Test public void tabInTheCellEditorCommitsAndMoves() throws Exception {
		f.select("B2");
		// The first typed character on the view starts the cell edit.
		type(f.view(), "7");
		assertTrue(f.view().isEditing());
		// Tab goes to the editor's text pane, which gets the keys once an edit is under way.
		press(TextStyleControl.getActive().getTextPane(), KeyEvent.VK_TAB, 0);
		assertFalse(f.view().isEditing());
		assertEquals("7", f.text("B2"));
		RangeList sel = f.view().getActiveSheet().getSelection();
		assertEquals(1, sel.getActiveRow());
		// Row 1, column 2 is C2: Tab moved one cell right of B2.
		assertEquals(2, sel.getActiveColumn());
	}

	@Test public void enterInTheFormulaBarCommitsToTheActiveCell() throws Exception {
		f.select("C3");
		// The formula bar's text area also starts an edit of the selected C3 when typed into.
		JTextArea bar = ((CalcDocumentView) f.calc.getMainBean()).getController().getTextArea();
		type(bar, "=6*7");
		assertTrue(f.view().isEditing());
		press(bar, KeyEvent.VK_ENTER, 0);
		assertFalse(f.view().isEditing());
		assertEquals("42", f.text("C3"));
		// Enter stores the formula as typed and its result 6 × 7 = 42.
		assertEquals("=6*7", f.formula("C3"));
	}

	@Test public void escapeInAnotherTextFieldStillReachesItsWindow() throws Exception {
		final JTextField field = new JTextField();
		final boolean[] closed = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((SheetTabBar) f.view().getSheetTabBar()).startRename();
				// a dialog's text field whose dialog closes on Escape
				JPanel dialog = new JPanel();
				dialog.add(field);
				// The binding sits on the panel for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so only a
				// key passed up from the field can reach it.
				dialog.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
				dialog.getActionMap().put("close", new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						closed[0] = true;
					}
				});
				// the key as the field gets it when it has the focus
				SwingUtilities.processKeyBindings(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
			}
		});
		// Escape must reach the panel's binding while the sheet tab rename is under way.
		assertTrue(closed[0]);
	}

	/** Types the characters on the component, as the keyboard does on the focus owner. */
	static void type(final Component c, final String text) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int i = 0; i < text.length(); i++) {
					// KEY_TYPED with VK_UNDEFINED carries the character itself, as a keyboard's
					// typed event does.
					c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, text.charAt(i)));
				}
			}
		});
	}

	/** Presses and releases the key on the component, as the keyboard does on the focus owner. */
	static void press(final Component c, final int key, final int modifiers) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				long t = System.currentTimeMillis();
				// The press and the release share one timestamp and the same modifiers.
				c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, t, modifiers, key, KeyEvent.CHAR_UNDEFINED));
				c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, t, modifiers, key, KeyEvent.CHAR_UNDEFINED));
			}
		});
		// waits for what the key's action left for later on the event queue
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}
}
