package com.tf.calc.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tf.calc.action.InsertCommentAction;
import com.tf.calc.action.UndoAction;
import com.tf.calcedit.control.TextStyleControl;
import com.tf.ccdoc.CellShapeText;
import com.tf.ccdoc.RangeList;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Mouse work on the grid: the cell menu, a shape deleted with Delete, a comment's text, the fill
 * handle and a reference clicked into a formula. */
public class MouseMenuFillTest {
	private DrawFrame f;

	@Before
	public void open() throws Exception {
		f = new DrawFrame();
	}

	@After
	public void close() throws Exception {
		f.close();
	}




	@Test
	public void cellMenuRunsAnItem() throws Exception {
		f.drag(MouseEvent.BUTTON3, f.x(1) + 10, f.y(2) + 5, f.x(1) + 10, f.y(2) + 5); // a right click on B3
		JPopupMenu menu = f.view().getPopupController().getCurrentMenu();
		assertTrue(menu != null && menu.isShowing());
		final JMenuItem item = DrawFrame.find(menu, JMenuItem.class, "Insert Comment");
		DrawFrame.edt(new Runnable() {
			public void run() {
				item.doClick();
			}
		});
		assertNotNull(f.sheet().getRangeCollector().getComment(2, 1));
	}

	@Test
	public void shapeDeletedByDeleteKey() throws Exception {
		f.draw("RECTANGLE", f.x(1), f.y(2), f.x(1) + 60, f.y(2) + 40);
		f.drag(MouseEvent.BUTTON1, f.x(0) + 5, f.y(8) + 5, f.x(0) + 5, f.y(8) + 5); // a click on a cell
		IShapeList shapes = f.sheet().getDrawingContainer();
		assertEquals(1, shapes.getObjectCount());
		assertFalse(shapes.getShape(0).isActive());
		f.drag(MouseEvent.BUTTON1, f.x(1) + 30, f.y(2) + 20, f.x(1) + 30, f.y(2) + 20); // a click on the shape
		assertTrue(shapes.getShape(0).isActive());
		DrawFrame.edt(new Runnable() {
			public void run() {
				JComponent v = f.view();
				v.dispatchEvent(new KeyEvent(v, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
			}
		});
		assertEquals(0, shapes.getObjectCount());
		DrawFrame.edt(new Runnable() {
			public void run() {
				UndoAction.INSTANCE.actionPerformed(null);
			}
		});
		assertEquals(1, shapes.getObjectCount());
	}

	@Test
	public void clickedReferenceInsertedIntoFormula() throws Exception {
		f.select(1, 1, 1, 1);
		DrawFrame.edt(new Runnable() {
			public void run() {
				JComponent v = f.view(); // the first key starts the edit, the editor takes the others
				for (char ch : "=SUM(".toCharArray()) {
					v.dispatchEvent(new KeyEvent(v, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
					v = TextStyleControl.getActive().getTextPane();
				}
			}
		});
		assertEquals("=SUM(", f.view().getActiveEditor().getTextControl().getText());
		f.drag(MouseEvent.BUTTON1, f.x(0) + 10, f.y(0) + 5, f.x(0) + 10, f.y(2) + 5); // from A1 down to A3
		assertEquals("=SUM(A1:A3", f.view().getActiveEditor().getTextControl().getText());
		assertEquals(new RangeList(1, 1), f.sheet().getSelection()); // the cell being edited stays selected
	}

	@Test
	public void commentTypedTextStored() throws Exception {
		f.select(1, 1, 1, 1);
		DrawFrame.edt(new Runnable() {
			public void run() {
				InsertCommentAction.instance.actionPerformed(null);
			}
		});
		final DrawingShape note = f.sheet().getRangeCollector().getComment(1, 1).getShape(f.sheet().getShapeList());
		final String before = ((CellShapeText) note.getText()).getText();
		DrawFrame.edt(new Runnable() {
			public void run() {
				JTextComponent t = f.view().getEditorView().getShapeView(note).getEditor().getTextComponent();
				assertTrue(t.isShowing()); // the note's text is being edited
				t.setCaretPosition(t.getDocument().getLength());
				for (char ch : "hello".toCharArray()) {
					t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
				}
				t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
				assertFalse(t.isShowing()); // Esc ended the edit
			}
		});
		assertEquals(before + "hello", ((CellShapeText) note.getText()).getText());
	}

	@Test
	public void fillHandleDragFillsASeries() throws Exception {
		f.put(0, 0, "1");
		f.put(1, 0, "2");
		f.select(0, 0, 1, 0);
		DrawFrame.edt(new Runnable() {
			public void run() {
				f.view().getEditorView().paintImmediately(f.view().getEditorView().getVisibleRect()); // places the fill handle
			}
		});
		f.drag(MouseEvent.BUTTON1, f.x(1) - 2, f.y(2) - 2, f.x(1) - 10, f.y(5) + 12); // from the handle down past the middle of A6
		StringBuilder b = new StringBuilder();
		for (int r = 0; r < 7; r++) {
			b.append(f.sheet().getCellText(r, 0)).append(',');
		}
		assertEquals("1,2,3,4,5,6,,", b.toString());
	}

	@Test
	public void controlDragOverHeadersAddsColumnsAndRows() throws Exception {
		f.put(9, 0, "1"); // the sheet has rows to select
		f.select(1, 1, 1, 1); // B2
		// control-press column D's header, drag to F: B2 stays, D:F is added
		headerDrag(f.view().getColumnHeaders(), f.x(3) + 5, 5, f.x(5) + 5, 5);
		RangeList sel = f.sheet().getSelection();
		assertEquals(2, sel.getCount());
		assertEquals(1, sel.getArea(0).getMaxRow());
		assertEquals(1, sel.getArea(0).getMaxCol());
		assertEquals(3, sel.getArea(1).getMinCol());
		assertEquals(5, sel.getArea(1).getMaxCol());
		// the same over the row headers: rows 5 to 7 are added
		headerDrag(f.view().getRowHeaders(), 5, (f.y(4) + f.y(5)) / 2, 5, (f.y(6) + f.y(7)) / 2);
		sel = f.sheet().getSelection();
		assertEquals(3, sel.getCount());
		assertEquals(3, sel.getArea(1).getMinCol());
		assertEquals(4, sel.getArea(2).getMinRow());
		assertEquals(6, sel.getArea(2).getMaxRow());
	}

	/** Presses with control on the showing header at (x0, y0), drags over (x1, y1) and lets go. */
	private static void headerDrag(final JComponent[] headers, final int x0, final int y0, final int x1, final int y1) throws Exception {
		DrawFrame.edt(new Runnable() {
			public void run() {
				for (JComponent c : headers) {
					if (c != null && c.isShowing()) {
						long t = System.currentTimeMillis();
						int m = InputEvent.BUTTON1_DOWN_MASK | InputEvent.CTRL_DOWN_MASK;
						c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, m, x0, y0, 1, false, MouseEvent.BUTTON1));
						c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, t, m, (x0 + x1) / 2, (y0 + y1) / 2, 0, false, 0));
						c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, t, m, x1, y1, 0, false, 0));
						c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, InputEvent.CTRL_DOWN_MASK, x1, y1, 1, false, MouseEvent.BUTTON1));
						return;
					}
				}
			}
		});
	}
}
