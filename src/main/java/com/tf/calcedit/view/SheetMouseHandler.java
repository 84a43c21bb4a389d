package com.tf.calcedit.view;

import com.tf.calcview.view.SheetView;
import com.tf.calcview.view.ViewMouseHandler;
import com.tf.ccdoc.RangeList;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Cell selection by mouse on an edit pane: a press selects the cell (shift extends, control
 * adds), a press while a cell is edited enters the edit first. Drags are left to the pane's mouse
 * helper, which knows the fill handle.
 */
public class SheetMouseHandler implements ViewMouseHandler {

	/** The pane. */
	protected final SheetView view;

	/** The cell a reference picked into the edited formula starts on, while the mouse is down. */
	private int[] referenceStart;

	public SheetMouseHandler(SheetView view) {
		this.view = view;
	}

	private CalcEditTextPane pane() {
		return view instanceof CalcEditTextPane ? (CalcEditTextPane) view : null;
	}

	/** Whether the press may change the selection. */
	protected boolean canSelect(MouseEvent e) {
		CalcEditTextPane p = pane();
		if (p == null || p.getSheet() == null) {
			return false;
		}
		if (p.hitTest(e).isInEditor()) {
			return false;
		}
		return SwingUtilities.isLeftMouseButton(e) || !isInSelection(p, e);
	}

	private static boolean isInSelection(CalcEditTextPane p, MouseEvent e) {
		int[] cell = p.cellAt(e.getX(), e.getY());
		return p.getSelection() != null && p.getSelection().contains(cell[0], cell[1]);
	}

	public void mousePressed(MouseEvent e) {
		CalcEditTextPane p = pane();
		if (p == null) {
			return;
		}
		EditorStyles helper = p.getMouseHelper();
		if (helper != null && (helper.getMode() == 1 || helper.getMode() == 3)) {
			return;
		}
		if (!canSelect(e)) {
			if (helper != null) {
				helper.setMode((byte) -1); // a drag selects no cells either
			}
			showPopup(p, e);
			return;
		}
		CalcEditBookView book = p.getBookView();
		if (book.isEditing() && !book.isEditingFormula()) {
			try {
				book.commitEdit();
			} catch (RuntimeException ex) {
				return;
			}
		}
		if (book.isEditing()) {
			pickReference(p, e, false);
			return;
		}
		p.selectCellAt(e.getX(), e.getY(), e.isShiftDown(), e.isControlDown() || e.isMetaDown());
		book.requestFocus();
		showPopup(p, e);
	}

	/** A right press on the cells opens the cell menu (kind 1), on a range of cells the range menu (kind 4). */
	private void showPopup(CalcEditTextPane p, MouseEvent e) {
		if (!SwingUtilities.isRightMouseButton(e) || p.getSelection() == null || !isInSelection(p, e)
				|| p.hitTest(e).isInEditor() || p.findShape(e).getShape() != null) {
			return;
		}
		p.getBookView().getInputHandler().handle(p.getSelection().isSingleCell() ? 1 : 4, p, e.getX(), e.getY());
	}

	public void mouseReleased(MouseEvent e) {
		referenceStart = null;
	}

	/**
	 * A press on the cells while the edited formula waits for a reference (after "=", "(", an
	 * operator...) inserts the cell's reference; a drag from there inserts the range instead.
	 */
	private void pickReference(CalcEditTextPane p, MouseEvent e, boolean drag) {
		CalcEditBookView book = p.getBookView();
		if (!drag) {
			referenceStart = null;
			if (!SwingUtilities.isLeftMouseButton(e) || !book.isEditingFormula()) {
				return;
			}
			book.getSelectionState().setEditComponent(book.getActiveEditor().getTextControl().getTextComponent());
			if (!book.getSelectionState().isEditingReference() && !sheetView(book).hasCurrentSheet()) {
				return;
			}
			referenceStart = p.cellAt(e.getX(), e.getY());
		}
		int[] c = p.cellAt(e.getX(), e.getY());
		RangeList r = new RangeList(Math.min(referenceStart[0], c[0]), Math.min(referenceStart[1], c[1]),
				Math.max(referenceStart[0], c[0]), Math.max(referenceStart[1], c[1]));
		r.setActiveCell(referenceStart[0], referenceStart[1]);
		r.setSheetIndex(p.getSheet().getSheetIndex());
		sheetView(book).setCurrentSheet(r);
		book.getSelectionState().setRangeState(r); // a drag replaces the whole range picked so far
		book.getSelectionState().insertRange(r);
		book.setReferenceDragging(false);
	}

	private static com.tf.calc.view.CalcSheetView sheetView(CalcEditBookView book) {
		return (com.tf.calc.view.CalcSheetView) book;
	}

	public void mouseClicked(MouseEvent e) {
		CalcEditTextPane p = pane();
		if (p != null && e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && p.findShape(e).getShape() == null) {
			p.getBookView().editActiveCell();
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
		if (referenceStart != null && pane() != null) {
			pickReference(pane(), e, true);
		}
	}

	public void mouseMoved(MouseEvent e) {
	}
}
