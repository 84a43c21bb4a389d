/*
 * Runs picture, comment and shape edits in a fresh, empty editor window from DrawFrame and checks
 * the sheet's drawing objects after each step. Actions are invoked on the event thread through
 * run. The image insert is instead posted with invokeLater, so the modal file chooser can be
 * driven from the test thread. Moves and resizes go through DrawFrame.drag at grid pixels from f.x
 * and f.y, and undo is then expected to reverse the steps one at a time. Shapes are read back by
 * index, where index 0 is the bottom of the drawing order.
 */
package com.tf.calc.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tf.calc.action.AddTextAction;
import com.tf.calc.action.DeleteCommentAction;
import com.tf.calc.action.DeleteShapeAction;
import com.tf.calc.action.FillColorAction;
import com.tf.calc.action.InsertCommentAction;
import com.tf.calc.action.InsertImageAction;
import com.tf.calc.action.SetAutoShapeDefaultsAction;
import com.tf.calc.action.UndoAction;
import com.tf.calc.control.DrawingColorChooserPane;
import com.tf.ccdoc.CommentRecord;
import com.tf.common.control.TFColorChooser;
import com.tf.drawing.AutoShape;
import com.tf.drawing.DrawingConstants;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShapeList;
import com.tf.drawing.ImageShape;
import com.tf.drawing.ShapeList;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A picture inserted from a file, moved and resized with the mouse and undone; a comment added and deleted;
 * a rectangle drawn from the drawing toolbar, filled, given text, put behind another and deleted. */
public class DrawingTest {
	/**
	 * Holds the picture file; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A new empty window for each test, closed after it.
	 */
	private DrawFrame f;

	@Before
	public void open() throws Exception {
		f = new DrawFrame();
	}

	@After
	public void close() throws Exception {
		f.close();
	}

	/**
	 * Runs an action with a null event on the event thread and returns once it has finished.
	 */
	private void run(final java.awt.event.ActionListener action) throws Exception {
		DrawFrame.edt(new Runnable() {
			public void run() {
				action.actionPerformed(null);
			}
		});
	}

	/**
	 * The i-th drawing object of the sheet, cast without a check.
	 */
	private DrawingShape shape(int i) {
		return (DrawingShape) f.sheet().getDrawingContainer().getObject(i);
	}




	@Test
	public void pictureFromFileMovedResizedAndUndone() throws Exception {
		final File png = tmp.newFile("pic.png");
		// A 40 by 30 picture, so the inserted shape's size can be checked against it.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		// B3 becomes the active cell where the picture is placed.
		f.select(2, 1, 2, 1);
		SwingUtilities.invokeLater(new Runnable() { // the file dialog is modal
			public void run() {
				InsertImageAction.INSTANCE.actionPerformed(null);
			}
		});
		final JFileChooser chooser = DrawFrame.waitFor(JFileChooser.class);
		DrawFrame.edt(new Runnable() {
			public void run() {
				// Selecting and approving the file closes the chooser, which lets the insert
				// action go on.
				chooser.setSelectedFile(png);
				chooser.approveSelection();
			}
		});
		IShapeList shapes = f.sheet().getDrawingContainer();
		// Polls up to 250 times at 20 ms, about five seconds.
		for (int i = 0; i < 250 && shapes.getObjectCount() == 0; i++) {
			Thread.sleep(20); // the action goes on once the file dialog has closed
		}
		assertEquals(1, shapes.getObjectCount());
		assertTrue(shape(0) instanceof ImageShape && shape(0).isActive());
		Rectangle at = shape(0).getBounds(); // at the active cell B3, at the size of the picture
		// The left edge of column B and the top edge of row 3, with the picture's own 40 by 30
		// size.
		assertEquals(new Rectangle(f.x(1), f.y(2), 40, 30), at);

		f.drag(MouseEvent.BUTTON1, at.x + 20, at.y + 15, at.x + 50, at.y + 35); // from the middle: a move
		// A drag by (30, 20) moves the shape by that much and keeps its size.
		assertEquals(new Rectangle(at.x + 30, at.y + 20, 40, 30), shape(0).getBounds());
		f.drag(MouseEvent.BUTTON1, at.x + 70, at.y + 50, at.x + 90, at.y + 70); // from the lower right handle: a resize
		// The lower right corner is now at at.x + 70, at.y + 50. Dragging it by (20, 20) grows the
		// shape to 60 by 50 and leaves its top left where it was.
		assertEquals(new Rectangle(at.x + 30, at.y + 20, 60, 50), shape(0).getBounds());

		// Undo reverses the resize first, then the move, then the insertion itself.
		run(UndoAction.INSTANCE);
		assertEquals(new Rectangle(at.x + 30, at.y + 20, 40, 30), shape(0).getBounds());
		run(UndoAction.INSTANCE);
		assertEquals(at, shape(0).getBounds());
		run(UndoAction.INSTANCE);
		assertEquals(0, shapes.getObjectCount());
	}

	@Test
	public void commentAddedAndDeleted() throws Exception {
		// B2 is the cell that gets the comment.
		f.select(1, 1, 1, 1);
		run(InsertCommentAction.instance);
		// Row 1, column 1 is B2.
		CommentRecord comment = f.sheet().getRangeCollector().getComment(1, 1);
		assertNotNull(comment);
		assertEquals(1, f.sheet().getCommentList().size());
		DrawingShape note = shape(0);
		// The note's text starts with the comment's author, a colon and a line break.
		assertTrue(note.getText().toString().startsWith(comment.getAuthor() + ":\n"));
		Rectangle b = note.getBounds(); // beside the cell: 15 into column C, 15 above row 2
		assertEquals(new Rectangle(f.x(2) + 15, f.y(1) - 15, 130, 80), b);

		// A1:D4 covers B2, so the delete removes its comment together with the note shape.
		f.select(0, 0, 3, 3);
		run(DeleteCommentAction.INSTANCE);
		assertNull(f.sheet().getRangeCollector().getComment(1, 1));
		assertEquals(0, f.sheet().getDrawingContainer().getObjectCount());
		// One undo restores both the comment record and its note.
		run(UndoAction.INSTANCE);
		assertNotNull(f.sheet().getRangeCollector().getComment(1, 1));
		assertEquals(1, f.sheet().getDrawingContainer().getObjectCount());
	}


	@Test
	public void shapeDrawnFilledTextedOrderedAndDeleted() throws Exception {
		final DrawingColorChooserPane bar = DrawFrame.find(f.calc, DrawingColorChooserPane.class, null);
		assertNotNull(bar);
		IShapeList shapes = f.sheet().getDrawingContainer();
		// The top left of B3; the rectangles are drawn by dragging from points measured from it.
		int x = f.x(1), y = f.y(2);
		f.draw("RECTANGLE", x, y, x + 60, y + 40);
		assertEquals(1, shapes.getObjectCount());
		final DrawingShape a = shape(0);
		assertTrue(a instanceof AutoShape && a.getShapeType() == DrawingConstants.TYPE_RECTANGLE);
		// Dragging from (x, y) to (x + 60, y + 40) gives a 60 by 40 rectangle, left active.
		assertEquals(new Rectangle(x, y, 60, 40), a.getBounds());
		assertTrue(a.isActive());

		final TFColorChooser fill = DrawFrame.find(bar, TFColorChooser.class, null);
		// The chooser is identified by its name as the fill chooser of the drawing toolbar.
		assertEquals("FillColorChooserInDrawing", fill.getName());
		assertSame(FillColorAction.INSTANCE, fill.getChooserAction()); // the toolbar chooser runs the fill action
		DrawFrame.edt(new Runnable() { // the toolbar chooser's pick, as the fill action receives it
			public void run() {
				fill.setSelectedColorIndex(2);
				fill.getChooserAction().actionPerformed(new ActionEvent(fill, ActionEvent.ACTION_PERFORMED,
					TFColorChooser.COLOR_SELECTED));
			}
		});
		assertTrue(a.getFormat().isFilled());
		// The chooser's color is compared without its alpha byte.
		assertEquals(fill.getSelectedColor().getRGB() & 0xFFFFFF, a.getFormat().getFillColor());

		// AddText gives the active shape a text body that is empty at first.
		run(AddTextAction.instance);
		assertNotNull(a.getText());
		assertEquals("", a.getText().toString());

		// A second rectangle 100 px to the right. Drawing it makes it active and deactivates a.
		f.draw("RECTANGLE", x + 100, y, x + 160, y + 40);
		assertEquals(2, shapes.getObjectCount());
		DrawingShape b = shape(1);
		assertTrue(b.isActive() && !a.isActive());
		run(((com.tf.calc.CalcDocumentView) f.calc.getMainBean()).getActionMap().get("SENDTOBACK")); // b goes under a
		assertEquals(b, shape(0));
		assertEquals(a, shape(1));

		// Delete acts on the active shape b, leaving only a.
		run(DeleteShapeAction.INSTANCE);
		assertEquals(1, shapes.getObjectCount());
		assertEquals(a, shape(0));
		// Undo restores b, so both shapes are there for the grouping below.
		run(UndoAction.INSTANCE);
		assertEquals(2, shapes.getObjectCount());

		javax.swing.ActionMap map = ((com.tf.calc.CalcDocumentView) f.calc.getMainBean()).getActionMap();
		DrawFrame.edt(new Runnable() { // both shapes selected
			public void run() {
				a.setActive(true);
				shape(0).setActive(true);
			}
		});
		// GROUP turns the two active shapes into one group with two children.
		run(map.get(com.tf.drawing.InsertPicture.GROUP));
		ShapeList list = shapes.getShapes();
		assertEquals(1, list.getShapeCount());
		assertTrue(list.getShape(0).isGroup() && ((GroupShape) list.getShape(0)).getChildCount() == 2);
		// UNGROUP gives back both shapes in their former order, b under a, and a keeps its drawn
		// bounds.
		run(map.get(com.tf.drawing.InsertPicture.UNGROUP));
		assertEquals(2, list.getShapeCount());
		assertEquals(b, list.getShape(0));
		assertEquals(a, list.getShape(1));
		assertEquals(new Rectangle(x, y, 60, 40), a.getBounds());

		DrawFrame.edt(new Runnable() { // a alone, back to the bottom: the shape Set AutoShape Defaults takes
			public void run() {
				shape(0).setActive(false);
			}
		});
		run(map.get("SENDTOBACK"));
		assertEquals(a, list.getShape(0));
		// A third rectangle, drawn before the defaults are set.
		f.draw("RECTANGLE", x, y + 100, x + 60, y + 140);
		assertTrue(shape(2).getFormat().getFillColor() != a.getFormat().getFillColor()); // not yet the default
		// The defaults are taken from the active shape a.
		run(SetAutoShapeDefaultsAction.INSTANCE);
		// The fourth rectangle, at index 3, must be filled in a's color.
		f.draw("RECTANGLE", x + 100, y + 100, x + 160, y + 140);
		assertEquals(4, shapes.getObjectCount());
		assertTrue(shape(3).getFormat().isFilled());
		assertEquals(a.getFormat().getFillColor(), shape(3).getFormat().getFillColor());
	}
}
