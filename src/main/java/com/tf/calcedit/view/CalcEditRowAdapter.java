package com.tf.calcedit.view;

import com.tf.calcview.view.RowHeaderHandler;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;

import java.awt.event.MouseEvent;

/**
 * Mouse handling of a row header: a press selects a row (shift extends from the anchor
 * row, control adds), a drag over the header extends the selection, a drag of a row border
 * resizes the row (or all selected rows), to height 0 hiding it.
 */
public class CalcEditRowAdapter implements RowHeaderHandler {

	protected final RowHeader header;
	/** Whether a border is being dragged. */
	protected boolean resizing;
	/** The y where the border drag started. */
	protected int dragStart;
	/** The distance from the press to the border being dragged. */
	protected int dragOffset;
	/** The row a drag selection started from. */
	protected int anchorRow = -1;

	private int resizeRow = -1;
	/** Whether the drag selection adds to the rows selected before the press. */
	private boolean addRows;

	public CalcEditRowAdapter(RowHeader header) {
		this.header = header;
	}

	/** The row whose border is at y, or -1. */
	/** The row at y. */
	protected int rowAtY(int y) {
		return header.rowAt(y);
	}

	protected int headerIndexAt(int y) {
		return header.borderAt(y);
	}

	/** Selects the row (shift from the anchor row, control added to the selection). */
	protected void selectRow(MouseEvent e, int row) {
		if (e.isShiftDown() && header.getSheet() != null && header.getSheet().getSelection() != null) {
			anchorRow = header.getSheet().getSelection().getActiveRow(); // shift extends from the active cell's row
			addRows = false;
			header.selectRows(anchorRow, row, false);
		} else {
			anchorRow = row;
			addRows = e.isControlDown();
			header.selectRows(row, row, e.isControlDown());
		}
		header.getPane().getBookView().requestFocus();
	}

	/** Starts dragging the border of row. */
	protected void startRectangleSelection(MouseEvent e, int row) {
		resizing = true;
		resizeRow = row;
		dragStart = e.getY();
		int border = header.rowTop(row) + header.getPane().rowHeight(row);
		dragOffset = border - e.getY();
		header.setResizeLine(border);
	}

	public void mousePressed(MouseEvent e) {
		int border = headerIndexAt(e.getY());
		if (border >= 0) {
			startRectangleSelection(e, border);
			return;
		}
		resizing = false;
		selectRow(e, header.rowAt(e.getY()));
	}

	public void mouseReleased(MouseEvent e) {
		if (resizing) {
			resizing = false;
			header.setResizeLine(-1);
			int height = e.getY() + dragOffset - header.rowTop(resizeRow);
			int first = resizeRow;
			int last = resizeRow;
			com.tf.ccdoc.RangeList sel = header.getSheet() == null ? null : header.getSheet().getSelection();
			if (sel != null && sel.isRowRange() && sel.containsRow(resizeRow)) {
				first = sel.getFirstRow();
				last = sel.getLastRow();
			}
			header.setRowHeights(first, last, Math.max(0, height));
			resizeRow = -1;
		}
		header.setDragging(false);
		header.resetModes();
	}

	public void mouseDragged(MouseEvent e) {
		if (resizing) {
			int left = header.rowTop(resizeRow);
			header.setResizeLine(Math.max(left, e.getY() + dragOffset));
			return;
		}
		if (anchorRow >= 0) {
			int row = header.rowAt(e.getY());
			RangeList sel = addRows && header.getSheet() != null ? header.getSheet().getSelection() : null;
			if (sel == null) {
				header.selectRows(anchorRow, row, false);
				return;
			}
			// the drag stretches the range the press added, keeping the ranges selected before
			sel = (RangeList) sel.clone();
			sel.set(sel.getActiveIndex(), new CcDocumentRowRange(Math.min(anchorRow, row), 0, Math.max(anchorRow, row), ActiveSheet.MAX_COLUMN));
			header.getSheet().setSelection(sel);
			header.getPane().getBookView().repaintPanes();
		}
	}

	public void mouseMoved(MouseEvent e) {
		header.updateCursor(e.getY());
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
}
