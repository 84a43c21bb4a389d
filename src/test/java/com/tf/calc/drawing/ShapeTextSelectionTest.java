/*
 * Adds text to a shape and moves a shape with mouse drags and key events on a DrawFrame, then
 * checks what the drawing and the sheet hold. In the first test the ellipse's right-click menu
 * opens its text editor, typed characters go to that editor on the event thread, and a single
 * click on a cell must end the edit and store the text. In the second a click, a move and a corner
 * drag on a rectangle must each change only the shape's bounds, leaving the cell selection made
 * before drawing on E14. Each test gets a new frame and closes it after.
 */
package com.tf.calc.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tf.ccdoc.CellShapeText;
import com.tf.ccdoc.RangeList;
import com.tf.drawing.DrawingShape;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Text added to a shape through its menu, and the cell selection while a shape is clicked and dragged. */
public class ShapeTextSelectionTest {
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
	public void addedTextStoredByFirstClickOutside() throws Exception {
		f.draw("ELLIPSE", f.x(1), f.y(2), f.x(1) + 80, f.y(2) + 50);
		// getShape(0) takes the ellipse as the first shape of the drawing container.
		final DrawingShape oval = f.sheet().getDrawingContainer().getShape(0);
		// The right click lands on the ellipse's centre: 40 is half its width of 80, 25 half its
		// height of 50.
		f.drag(MouseEvent.BUTTON3, f.x(1) + 40, f.y(2) + 25, f.x(1) + 40, f.y(2) + 25); // the shape menu
		final JMenuItem item = DrawFrame.find(f.view().getPopupController().getCurrentMenu(), JMenuItem.class, "Add Text");
		// The menu click, the editor lookup and the typing share one event-thread task, so the
		// editor is checked as showing straight after the item has run.
		DrawFrame.edt(new Runnable() {
			public void run() {
				item.doClick();
				JTextComponent t = f.view().getEditorView().getShapeView(oval).getEditor().getTextComponent();
				assertTrue(t.isShowing());
				for (char ch : "Hello shape".toCharArray()) {
					t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
				}
			}
		});
		f.drag(MouseEvent.BUTTON1, f.x(0) + 5, f.y(10) + 5, f.x(0) + 5, f.y(10) + 5); // one click on A11
		assertFalse(f.view().getEditorView().getShapeView(oval).getEditor().getTextComponent().isShowing());
		// The typed text is read from the shape only after the outside click has closed the
		// editor.
		assertEquals("Hello shape", ((CellShapeText) oval.getText()).getText());
	}

	@Test
	public void shapeClickAndDragsKeepCellSelection() throws Exception {
		// E14 is row 13, column 4, the same cell the assertion at the end expects as the
		// selection.
		f.drag(MouseEvent.BUTTON1, f.x(4) + 5, f.y(13) + 5, f.x(4) + 5, f.y(13) + 5); // a click on E14
		f.draw("RECTANGLE", f.x(1), f.y(2), f.x(1) + 100, f.y(2) + 50);
		DrawingShape rect = f.sheet().getDrawingContainer().getShape(0);
		Rectangle r = rect.getBounds();
		f.drag(MouseEvent.BUTTON1, r.x + 50, r.y + 25, r.x + 50, r.y + 25); // a click on the shape
		assertTrue(rect.isActive());
		f.drag(MouseEvent.BUTTON1, r.x + 50, r.y + 25, r.x + 90, r.y + 85); // the shape moved
		// The move drag covers (r.x + 90) - (r.x + 50) = 40 across and (r.y + 85) - (r.y + 25) =
		// 60 down, so r is shifted by the same amounts.
		r.translate(40, 60);
		assertEquals(r, rect.getBounds());
		// Starting on the bottom-right corner, the drag of 30 by 20 must grow the size by exactly
		// that and keep the top-left corner.
		f.drag(MouseEvent.BUTTON1, r.x + r.width, r.y + r.height, r.x + r.width + 30, r.y + r.height + 20); // the corner handle
		assertEquals(new Rectangle(r.x, r.y, r.width + 30, r.height + 20), rect.getBounds());
		assertEquals(new RangeList(13, 4), f.sheet().getSelection());
	}
}
