package com.tf.calc.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tf.calc.control.DrawingColorChooserPane;
import com.tf.ccdoc.CellShapeText;
import com.tf.ccdoc.CoordinateConverter;
import com.tf.ccdoc.RangeList;
import com.tf.drawing.DrawingShape;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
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

	private int x(int col) {
		return CoordinateConverter.columnToX(0, col, 0, f.sheet(), 1f);
	}

	private int y(int row) {
		return CoordinateConverter.rowToY(0, row, 0, f.sheet(), 1f);
	}

	/** Presses a button of the mouse at (x0, y0) of the grid, drags to (x1, y1) and lets go. */
	private void drag(final int button, final int x0, final int y0, final int x1, final int y1) throws Exception {
		DrawFrame.edt(new Runnable() {
			public void run() {
				JComponent c = f.view().getEditorView();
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

	/** Draws a shape with a tool of the drawing toolbar from (x0, y0) to (x1, y1); returns it. */
	private DrawingShape draw(final String tool, int x0, int y0, int x1, int y1) throws Exception {
		final DrawingColorChooserPane bar = DrawFrame.find(f.calc, DrawingColorChooserPane.class, null);
		DrawFrame.edt(new Runnable() {
			public void run() {
				for (java.awt.Component c : bar.getComponents()) {
					if (c instanceof AbstractButton && tool.equals(((AbstractButton) c).getActionCommand())) {
						((AbstractButton) c).doClick();
					}
				}
			}
		});
		drag(MouseEvent.BUTTON1, x0, y0, x1, y1);
		return f.sheet().getDrawingContainer().getShape(0);
	}

	@Test
	public void addedTextStoredByFirstClickOutside() throws Exception {
		final DrawingShape oval = draw("ELLIPSE", x(1), y(2), x(1) + 80, y(2) + 50);
		drag(MouseEvent.BUTTON3, x(1) + 40, y(2) + 25, x(1) + 40, y(2) + 25); // the shape menu
		final JMenuItem item = DrawFrame.find(f.view().getPopupController().getCurrentMenu(), JMenuItem.class, "Add Text");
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
		drag(MouseEvent.BUTTON1, x(0) + 5, y(10) + 5, x(0) + 5, y(10) + 5); // one click on A11
		assertFalse(f.view().getEditorView().getShapeView(oval).getEditor().getTextComponent().isShowing());
		assertEquals("Hello shape", ((CellShapeText) oval.getText()).getText());
	}

	@Test
	public void shapeClickAndDragsKeepCellSelection() throws Exception {
		drag(MouseEvent.BUTTON1, x(4) + 5, y(13) + 5, x(4) + 5, y(13) + 5); // a click on E14
		DrawingShape rect = draw("RECTANGLE", x(1), y(2), x(1) + 100, y(2) + 50);
		Rectangle r = rect.getBounds();
		drag(MouseEvent.BUTTON1, r.x + 50, r.y + 25, r.x + 50, r.y + 25); // a click on the shape
		assertTrue(rect.isActive());
		drag(MouseEvent.BUTTON1, r.x + 50, r.y + 25, r.x + 90, r.y + 85); // the shape moved
		r.translate(40, 60);
		assertEquals(r, rect.getBounds());
		drag(MouseEvent.BUTTON1, r.x + r.width, r.y + r.height, r.x + r.width + 30, r.y + r.height + 20); // the corner handle
		assertEquals(new Rectangle(r.x, r.y, r.width + 30, r.height + 20), rect.getBounds());
		assertEquals(new RangeList(13, 4), f.sheet().getSelection());
	}
}
