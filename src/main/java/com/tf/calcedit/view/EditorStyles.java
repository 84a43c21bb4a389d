package com.tf.calcedit.view;

import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.CalcEditorView;
import com.tf.calcview.view.PaintSettings;
import com.tf.calcview.view.ViewMouseHelper;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellPosition;
import com.tf.ccdoc.RangeList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Area;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The mouse helper of an edit pane: the drag modes of the grid (selecting, filling by the fill
 * handle, extending), the cursors they show and the outline styles of copied and filled ranges.
 * Modes: -1 none, 0 selecting cells, 1 filling, 2 extending, 3 filling rows/columns, 4 resizing
 * a shape.
 */
public class EditorStyles extends ViewMouseHelper implements MouseListener, PropertyChangeListener {

	/** The dashed outline of copied, cut and filled ranges. */
	public static final Stroke SELECTION_STROKE = new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
			new float[] {4f, 4f}, 0f);
	public static final Paint SELECTION_PAINT = Color.black;
	public static final Cursor DEFAULT_CURSOR = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	public static final Cursor FILL_CURSOR = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);

	/** The pane. */
	protected final CalcEditTextPane view;
	/** Result buffer of the coordinate conversions: {index, offset}. */
	protected final int[] cellIndex = new int[2];
	/** Whether the fill by rows/columns may pick its direction (false: rows only). */
	protected boolean headerMode = true;

	private byte mode = -1;
	private boolean fillActive;
	private boolean busy;
	private boolean overFillHandle;

	public EditorStyles(CalcEditorView view) {
		super(view);
		this.view = (CalcEditTextPane) view;
	}

	// ---- hooks

	/** Whether a range to clear or extend is pending (inside the source range). */
	public boolean hasSourceRange() {
		return false;
	}

	/** Whether the fill runs down (else across). */
	public boolean isVertical() {
		return true;
	}

	/** Fills from the source range into the target of sheet. */
	protected void commitAutoFill(ActiveSheet source, CcDocumentRowRange range, BaseBookView bookView,
			ActiveSheet sheet, CellPosition position, boolean vertical) {
	}

	/** Runs the press or drag of the current mode. */
	protected void dispatchDrag(MouseEvent event) {
		if (mode == 2) {
			extendSelection(event);
		} else {
			selectCellOrRange(event);
		}
	}

	/** Selects the cell under the mouse (shift extends, control adds). */
	protected void selectCellOrRange(MouseEvent event) {
		view.selectCellAt(event.getX(), event.getY(), event.isShiftDown(), event.isControlDown());
	}

	/** Computes the fill range while the fill handle is dragged. */
	protected void updateFill(MouseEvent event, RangeList rlist, int x, int y) {
	}

	/** Drags the selection (or the fill) to x, y. */
	protected void handleDrag(MouseEvent event, RangeList rlist, int x, int y) {
		view.dragSelectionTo(x, y);
	}

	/** Whether the fill cursor is shown at the mouse. */
	protected boolean isFillCursorActive(MouseEvent event) {
		Area area = view.getPaintSettings() == null ? null : view.getPaintSettings().getFillHandleArea();
		overFillHandle = area != null && area.contains(event.getX(), event.getY());
		return overFillHandle;
	}

	/** Shows the cursor of the mode at the mouse. */
	protected void updateCursor(MouseEvent event) {
		Cursor c = isFillCursorActive(event) ? FILL_CURSOR : DEFAULT_CURSOR;
		if (view.getCursor() != c) {
			view.setCursor(c);
		}
	}

	/** Called on each press before the selection: picks the mode (fill handle or cells). */
	protected void handlePress(MouseEvent event, PaintSettings paint) {
		Area area = paint == null ? null : paint.getFillHandleArea();
		if (area != null && area.contains(event.getX(), event.getY())) {
			setMode(event.isShiftDown() ? (byte) 3 : (byte) 1);
			setFillActive(true);
		} else {
			setMode((byte) 0);
		}
	}

	// ---- state

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public boolean isFillActive() {
		return fillActive;
	}

	public void setFillActive(boolean active) {
		this.fillActive = active;
	}

	/** Whether the mouse was over the fill handle at the last move. */
	public boolean isOverFillHandle() {
		return overFillHandle;
	}

	/** Repaints the panes for the changed fill preview. */
	public void updateFillPreview() {
		view.getBookView().repaintPanes();
	}

	/** A drag in mode -1 (after a press the grid refused, such as one on a shape) or 4 selects no cells. */
	protected void moveSelection(MouseEvent event) {
	}

	/** Extends the active range to the cell under the mouse. */
	protected void extendSelection(MouseEvent event) {
		view.selectCellAt(event.getX(), event.getY(), true, false);
	}

	// ---- mouse

	public void mousePressed(MouseEvent event) {
		if (busy || mode <= 0) {
			return;
		}
		dispatchDrag(event);
	}

	public void mouseReleased(MouseEvent event) {
		setFillActive(false);
	}

	public void mouseClicked(MouseEvent event) {
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}

	public void mouseMoved(MouseEvent event) {
		updateCursor(event);
	}

	public void mouseDragged(MouseEvent event) {
		if (busy || view.getBookView().isEditing()) { // a drag while a formula is edited picks a reference
			return;
		}
		RangeList sel = view.getSelection();
		if (sel == null) {
			return;
		}
		handleDrag(event, sel, event.getX(), event.getY());
		updateCursor(event);
	}

	public void propertyChange(PropertyChangeEvent event) {
		view.repaint();
	}
}
