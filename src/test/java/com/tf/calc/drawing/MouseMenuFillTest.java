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
}
