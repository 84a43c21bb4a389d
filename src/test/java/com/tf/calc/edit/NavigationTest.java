/*
 * Tests the cell cursor keys without real key events. `press` looks up the action bound to a key
 * stroke in the sheet view's focused input map, runs it on the event thread and then reads the
 * active sheet's selection back as A1-style text. A fresh `EditFrame` is opened before each test
 * and closed after it, so no selection or cell carries over between tests.
 */
package com.tf.calc.edit;

import static org.junit.Assert.*;

import com.tf.calc.view.CalcSheetView;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The cell cursor keys, pressed through the sheet view's key bindings. */
public class NavigationTest {

	EditFrame f;

	@Before public void open() throws Exception {
		f = new EditFrame();
	}

	@After public void close() throws Exception {
		f.close();
	}

	@Test public void keysMoveExtendAndJump() throws Exception {
		// The filled cells form a row block B2:D2 with a gap at E2 before F2, and a column block
		// B2:B4, so each Ctrl+arrow press below has a block end to stop at.
		for (String c : new String[] {"B2", "C2", "D2", "F2", "B3", "B4"}) f.put(c, "1");
		f.select("B2");
		assertEquals("C2", press(KeyEvent.VK_RIGHT, 0));
		// Shift extends the range while the active cell stays at C2, so the result carries both
		// the cell and the range.
		assertEquals("C2 C2:D2", press(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK));
		assertEquals("C2 C2:D3", press(KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK));
		assertEquals("C2 C2:C3", press(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK));
		assertEquals("B2", press(KeyEvent.VK_LEFT, 0));
		int ctrl = InputEvent.CTRL_DOWN_MASK;
		// to the end of the block, over the gap to the next block, then to the sheet's edge
		assertEquals("D2", press(KeyEvent.VK_RIGHT, ctrl));
		assertEquals("F2", press(KeyEvent.VK_RIGHT, ctrl));
		// IV is the 256th column: `name(1, 255)` gives "IV2", so this is the right edge; B65536
		// below is the bottom row in the same way.
		assertEquals("IV2", press(KeyEvent.VK_RIGHT, ctrl));
		assertEquals("A2", press(KeyEvent.VK_HOME, 0));
		assertEquals("B2", press(KeyEvent.VK_RIGHT, 0));
		assertEquals("B4", press(KeyEvent.VK_DOWN, ctrl));
		assertEquals("B65536", press(KeyEvent.VK_DOWN, ctrl));
		assertEquals("B4", press(KeyEvent.VK_UP, ctrl));
		assertEquals("A1", press(KeyEvent.VK_HOME, ctrl));
		CcDocumentRowRange vis = f.view().getActiveView().getVisibleRange();
		assertTrue(vis.getMaxRow() > 5);
		// Rows are zero-based, so Page Down from A1 lands one page of visible rows lower: with
		// visible rows 0 to 30 the expected cell is A31.
		assertEquals("A" + (1 + vis.getMaxRow() - vis.getMinRow()), press(KeyEvent.VK_PAGE_DOWN, 0));
		// Enter and Tab walk the active cell through a selection of several cells
		f.select("A1:B2");
		// Enter moves down inside the selection and wraps to the top of the next column (A2, then
		// B1). Tab moves across and wraps to the start of the next row, and from B2 back to A1.
		assertEquals("A2 A1:B2", press(KeyEvent.VK_ENTER, 0));
		assertEquals("B1 A1:B2", press(KeyEvent.VK_ENTER, 0));
		assertEquals("A2 A1:B2", press(KeyEvent.VK_TAB, 0));
		assertEquals("B2 A1:B2", press(KeyEvent.VK_TAB, 0));
		assertEquals("A1 A1:B2", press(KeyEvent.VK_TAB, 0));
		f.select("A1");
		// With one cell selected, Enter and Tab simply move one cell down and one cell right.
		assertEquals("A2", press(KeyEvent.VK_ENTER, 0));
		assertEquals("B2", press(KeyEvent.VK_TAB, 0));
	}

	/** Runs the action the sheet view binds to the key, as a key press does; returns the selection. */
	String press(final int key, final int modifiers) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				CalcSheetView v = f.view();
				KeyStroke ks = KeyStroke.getKeyStroke(key, modifiers);
				// Only the `WHEN_FOCUSED` map is consulted, and the stroke must match the key and
				// modifiers exactly, or the `assertNotNull` below fails.
				Object name = v.getInputMap(JComponent.WHEN_FOCUSED).get(ks);
				Action a = name == null ? null : v.getActionMap().get(name);
				assertNotNull("no action for " + ks + " (" + name + ")", a);
				// `notifyAction` returns false when the action is disabled, so a disabled binding
				// fails here instead of silently doing nothing.
				assertTrue(SwingUtilities.notifyAction(a, ks, new KeyEvent(v, KeyEvent.KEY_PRESSED, 0L, modifiers, key,
						KeyEvent.CHAR_UNDEFINED), v, modifiers));
			}
		});
		// This runs after `invokeAndWait` has returned, so the action has already finished on the
		// event thread.
		RangeList s = f.view().getActiveSheet().getSelection();
		CcDocumentRowRange r = s.getActiveRange();
		String cell = name(s.getActiveRow(), s.getActiveColumn());
		String range = name(r.getMinRow(), r.getMinCol()) + ":" + name(r.getMaxRow(), r.getMaxCol());
		// A one-cell range gives just the cell, for example "C2". Otherwise the result is the cell
		// and then the range, for example "C2 C2:D3".
		return r.getMinRow() == r.getMaxRow() && r.getMinCol() == r.getMaxCol() ? cell : cell + " " + range;
	}

	static String name(int row, int col) {
		String c = "";
		// The zero-based column is converted to base-26 letters that have no zero digit. For
		// column 27: `col` becomes 28, (28-1)%26 = 1 gives 'B', `col` becomes 27/26 = 1, and
		// (1-1)%26 = 0 gives 'A', so the result is "AB".
		for (col++; col > 0; col = (col - 1) / 26) c = (char) ('A' + (col - 1) % 26) + c;
		return c + (row + 1);
	}
}
