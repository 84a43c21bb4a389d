package com.tf.calcedit.view;

import com.tf.calcview.view.ColumnHeaderHandler;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;

import java.awt.event.MouseEvent;

/**
 * Mouse handling of a column header: a press selects a column (shift extends from the anchor
 * column, control adds), a drag over the header extends the selection, a drag of a column border
 * resizes the column (or all selected columns), to width 0 hiding it.
 */
public class CalcEditMouseAdapter implements ColumnHeaderHandler {

	protected final ColumnHeader header;
	/** Whether a border is being dragged. */
	protected boolean resizing;
	/** The x where the border drag started. */
	protected int dragStart;
	/** The distance from the press to the border being dragged. */
	protected int dragOffset;
	/** The column a drag selection started from. */
	protected int anchorColumn = -1;

	private int resizeColumn = -1;
	/** Whether the drag selection adds to the columns selected before the press. */
	private boolean addColumns;

	public CalcEditMouseAdapter(ColumnHeader header) {
		this.header = header;
	}

	/** The column whose border is at x, or -1. */
	protected int headerIndexAt(int x) {
		return header.borderAt(x);
	}

	/** Selects the column (shift from the anchor column, control added to the selection). */
	protected void selectColumn(MouseEvent e, int column) {
		if (e.isShiftDown() && header.getSheet() != null && header.getSheet().getSelection() != null) {
			anchorColumn = header.getSheet().getSelection().getActiveColumn(); // shift extends from the active cell's column
			addColumns = false;
			header.selectColumns(anchorColumn, column, false);
		} else {
			anchorColumn = column;
			addColumns = e.isControlDown();
			header.selectColumns(column, column, e.isControlDown());
		}
		header.getPane().getBookView().requestFocus();
	}

	/** Starts dragging the border of column. */
	protected void startRectangleSelection(MouseEvent e, int column) {
		resizing = true;
		resizeColumn = column;
		dragStart = e.getX();
		int border = header.columnLeft(column) + header.getPane().columnWidth(column);
		dragOffset = border - e.getX();
		header.setResizeLine(border);
	}

	public void mousePressed(MouseEvent e) {
		int border = headerIndexAt(e.getX());
		if (border >= 0) {
			startRectangleSelection(e, border);
			return;
		}
		resizing = false;
		selectColumn(e, header.columnAt(e.getX()));
	}

	public void mouseReleased(MouseEvent e) {
		if (resizing) {
			resizing = false;
			header.setResizeLine(-1);
			int width = e.getX() + dragOffset - header.columnLeft(resizeColumn);
			int first = resizeColumn;
			int last = resizeColumn;
			com.tf.ccdoc.RangeList sel = header.getSheet() == null ? null : header.getSheet().getSelection();
			if (sel != null && sel.isColumnRange() && sel.containsColumn(resizeColumn)) {
				first = sel.getFirstColumn();
				last = sel.getLastColumn();
			}
			header.setColumnWidths(first, last, Math.max(0, width));
			resizeColumn = -1;
		}
		header.setDragging(false);
		header.resetModes();
	}

	public void mouseDragged(MouseEvent e) {
		if (resizing) {
			int left = header.columnLeft(resizeColumn);
			header.setResizeLine(Math.max(left, e.getX() + dragOffset));
			return;
		}
		if (anchorColumn >= 0) {
			int column = header.columnAt(e.getX());
			RangeList sel = addColumns && header.getSheet() != null ? header.getSheet().getSelection() : null;
			if (sel == null) {
				header.selectColumns(anchorColumn, column, false);
				return;
			}
			// the drag stretches the range the press added, keeping the ranges selected before
			sel = (RangeList) sel.clone();
			sel.set(sel.getActiveIndex(), new CcDocumentRowRange(0, Math.min(anchorColumn, column), ActiveSheet.MAX_ROW, Math.max(anchorColumn, column)));
			header.getSheet().setSelection(sel);
			header.getPane().getBookView().repaintPanes();
		}
	}

	public void mouseMoved(MouseEvent e) {
		header.updateCursor(e.getX());
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
}
