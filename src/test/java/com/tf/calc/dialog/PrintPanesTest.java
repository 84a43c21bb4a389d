package com.tf.calc.dialog;

import static org.junit.Assert.*;

import com.tf.calc.Calc;
import com.tf.calc.action.*;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.action.*;
import com.tf.calcview.view.CalcEditorView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.RangeList;
import com.tf.common.manager.HelpManager;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Printing and the window's panes: header/footer, preview, split and freeze, pasted pictures, the arguments dialog. */
public class PrintPanesTest {
	Calc calc;

	@Before
	public void open() throws Exception {
		calc = ViewJobsTest.newFrame();
		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				calc.setSize(1000, 760);
				calc.validate();
				return null;
			}
		});
	}

	@After
	public void close() throws Exception {
		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				calc.dispose();
				return null;
			}
		});
	}

	CalcSheetView view() {
		return (CalcSheetView) calc.getBookView();
	}

	ActiveSheet sheet() {
		return calc.getBookView().getActiveSheet();
	}

	void run(final ActionListener action) throws Exception {
		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				action.actionPerformed(new ActionEvent(calc, ActionEvent.ACTION_PERFORMED, ""));
				calc.validate();
				return null;
			}
		});
	}

	void select(final int row, final int col) throws Exception {
		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				view().getSheetView().setSelection(new RangeList(row, col));
				return null;
			}
		});
	}

	/** {x, y, width, height, first row, first column} of a pane (3 top-left .. 0 bottom-right). */
	int[] pane(final int i) throws Exception {
		return DialogsTest.onEdt(new Callable<int[]>() {
			public int[] call() {
				CalcEditorView p = calc.getBookView().getSheetViewAt(i);
				return new int[] {p.getX(), p.getY(), p.isVisible() ? p.getWidth() : 0, p.isVisible() ? p.getHeight() : 0,
						p.getFirstVisibleRow(), p.getFirstVisibleColumn()};
			}
		});
	}

	@Test
	public void splitShowsFourPanesAndFreezeKeepsTheFrozenRows() throws Exception {
		select(9, 3);
		run(SplitAction.INSTANCE);
		int[] topLeft = pane(3), bottomRight = pane(0);
		for (int i = 0; i < 4; i++) {
			assertTrue("pane " + i, pane(i)[2] > 100 && pane(i)[3] > 100);
		}
		// The top-left pane shows A1 up to the cursor; the bottom-right pane starts at it.
		assertEquals(0, topLeft[4]);
		assertEquals(0, topLeft[5]);
		assertEquals(9, bottomRight[4]);
		assertEquals(3, bottomRight[5]);
		assertEquals(bottomRight[1], topLeft[1] + pane(3)[3] + 3);
		// Removing the split leaves one pane; Undo brings the split back at the cursor.
		run(SplitAction.INSTANCE);
		assertEquals(0, pane(0)[2]);
		run(UndoAction.INSTANCE);
		assertTrue(sheet().isSplit());
		assertEquals(9, pane(0)[4]);
		assertTrue(pane(3)[3] > 100);
		run(SplitAction.INSTANCE);

		// Freeze at D10: rows 1-9 and columns A-C stay on screen while the rest scrolls.
		run(CVFreezePanesAction.INSTANCE);
		assertTrue(sheet().isFrozen());
		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				calc.getBookView().scrollBy(40, 10);
				calc.validate();
				return null;
			}
		});
		int[] frozen = pane(3), scrolled = pane(0);
		assertTrue(frozen[3] > 100 && frozen[2] > 100);
		assertEquals(0, frozen[4]);
		assertEquals(0, frozen[5]);
		assertEquals(0, pane(1)[4]);
		assertEquals(0, pane(2)[5]);
		assertTrue(scrolled[4] >= 40 && scrolled[5] >= 10);
	}
}
