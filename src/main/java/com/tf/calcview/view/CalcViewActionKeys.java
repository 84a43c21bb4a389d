/*
 * Binds each cursor key action to a Navigation that reads the active sheet's selection, computes a
 * target cell for its kind (step, home, end, page, document start or end, jump), clamps it to the
 * sheet and writes back a new selection. actionPerformed finds the book view from the event
 * source, then move does the work. It picks the cell to move from, applies the kind, and builds
 * either a one-cell range or a range from the anchor to the target. It then scrolls the active
 * pane, records the position and repaints. jump only reads the sheet.
 */
package com.tf.calcview.view;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * The cell cursor's navigation actions (MOVE_* moves the active cell, SELECT_* extends the
 * selection from its anchor, JUMP_* goes to the edge of the data block) and the selection
 * manipulation a book view offers under the client property "SelectionManipulationImpl".
 */
public interface CalcViewActionKeys {

	/**
	 * The row and column deltas give the direction; the HOME, END, DOC_START and DOC_END kinds
	 * ignore them, so they stay 0 there.
	 */
	Action MOVE_UP = new Navigation("selection-up", Navigation.STEP, -1, 0, false);
	Action SELECT_UP = new Navigation("selection-up-extend", Navigation.STEP, -1, 0, true);
	Action MOVE_DOWN = new Navigation("selection-down", Navigation.STEP, 1, 0, false);
	Action SELECT_DOWN = new Navigation("selection-down-extend", Navigation.STEP, 1, 0, true);
	Action MOVE_LEFT = new Navigation("selection-left", Navigation.STEP, 0, -1, false);
	Action SELECT_LEFT = new Navigation("selection-left-extend", Navigation.STEP, 0, -1, true);
	Action MOVE_RIGHT = new Navigation("selection-right", Navigation.STEP, 0, 1, false);
	Action SELECT_RIGHT = new Navigation("selection-right-extend", Navigation.STEP, 0, 1, true);
	Action MOVE_HOME = new Navigation("selection-home", Navigation.HOME, 0, 0, false);
	Action MOVE_END = new Navigation("selection-end", Navigation.END, 0, 0, false);
	Action SELECT_HOME = new Navigation("selection-home-extend", Navigation.HOME, 0, 0, true);
	Action MOVE_PAGE_UP = new Navigation("selection-page-up", Navigation.PAGE, -1, 0, false);
	Action MOVE_PAGE_DOWN = new Navigation("selection-page-down", Navigation.PAGE, 1, 0, false);
	Action SELECT_PAGE_UP = new Navigation("selection-page-up-extend", Navigation.PAGE, -1, 0, true);
	Action SELECT_PAGE_DOWN = new Navigation("selection-page-down-extend", Navigation.PAGE, 1, 0, true);
	Action MOVE_PAGE_LEFT = new Navigation("selection-page-left", Navigation.PAGE, 0, -1, false);
	Action MOVE_PAGE_RIGHT = new Navigation("selection-page-right", Navigation.PAGE, 0, 1, false);
	Action SELECT_PAGE_LEFT = new Navigation("selection-page-left-extend", Navigation.PAGE, 0, -1, true);
	Action SELECT_PAGE_RIGHT = new Navigation("selection-page-right-extend", Navigation.PAGE, 0, 1, true);
	Action MOVE_DOC_START = new Navigation("selection-begin", Navigation.DOC_START, 0, 0, false);
	Action MOVE_DOC_END = new Navigation("selection-end-of-data", Navigation.DOC_END, 0, 0, false);
	Action SELECT_DOC_START = new Navigation("selection-begin-extend", Navigation.DOC_START, 0, 0, true);
	Action SELECT_DOC_END = new Navigation("selection-end-of-data-extend", Navigation.DOC_END, 0, 0, true);
	Action JUMP_UP = new Navigation("selection-jump-up", Navigation.JUMP, -1, 0, false);
	Action JUMP_DOWN = new Navigation("selection-jump-down", Navigation.JUMP, 1, 0, false);
	Action JUMP_LEFT = new Navigation("selection-jump-left", Navigation.JUMP, 0, -1, false);
	Action JUMP_RIGHT = new Navigation("selection-jump-right", Navigation.JUMP, 0, 1, false);

	/**
	 * These names share the MOVE_PAGE_* instances, so both names refer to the same Action object.
	 */
	Action PAGE_UP = MOVE_PAGE_UP;
	Action PAGE_DOWN = MOVE_PAGE_DOWN;

	/** Moves the whole selection one cell on (after Enter on a single cell). */
	void moveSelection();

	/** Moves the active cell on within the selection (after Enter on a range). */
	void moveActiveCell();

	/** A navigation of the cell cursor on the active sheet of the book view that fired it. */
	class Navigation extends AbstractAction {
		/**
		 * Kinds switched on in move; STEP falls to the default branch there, so any unlisted kind
		 * also steps by the deltas.
		 */
		static final int STEP = 0;
		static final int HOME = 1;
		static final int END = 2;
		static final int PAGE = 3;
		static final int DOC_START = 4;
		static final int DOC_END = 5;
		static final int JUMP = 6;

		private final int kind;
		private final int dRow;
		private final int dCol;
		private final boolean extend;

		Navigation(String name, int kind, int dRow, int dCol, boolean extend) {
			super(name);
			this.kind = kind;
			this.dRow = dRow;
			this.dCol = dCol;
			this.extend = extend;
		}

		/**
		 * A key with no book view or no active sheet in reach does nothing.
		 */
		public void actionPerformed(ActionEvent e) {
			BaseBookView view = findView(e == null ? null : e.getSource());
			if (view == null || view.getActiveSheet() == null) {
				return;
			}
			move(view, view.getActiveSheet());
		}

		static BaseBookView findView(Object source) {
			if (source instanceof BaseBookView) {
				return (BaseBookView) source;
			}
			if (source instanceof Component) {
				Object v = SwingUtilities.getAncestorOfClass(BaseBookView.class, (Component) source);
				if (v != null) {
					return (BaseBookView) v;
				}
			}
			// Fallback for sources that are neither a book view nor inside one; it uses the active
			// frame's book view.
			CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
			return frame == null ? null : frame.getBookView();
		}

		/** Moves the cursor; returns the new cell {row, column}. */
		int[] move(BaseBookView view, ActiveSheet sheet) {
			// A missing selection is replaced by new RangeList(0, 0), so the code below never sees
			// null.
			RangeList sel = sheet.getSelection();
			if (sel == null) {
				sel = new RangeList(0, 0);
			}
			int row;
			int col;
			// Example: with active range rows 2..5, columns 1..3 and active cell (2,1), extending
			// starts from (5,3), so SELECT_DOWN grows the range to row 6.
			if (extend && sel.getActiveRange() != null) {
				CcDocumentRowRange r = sel.getActiveRange();
				// the moving corner is the one opposite the active cell
				row = r.getMinRow() == sel.getActiveRow() ? r.getMaxRow() : r.getMinRow();
				col = r.getMinCol() == sel.getActiveColumn() ? r.getMaxCol() : r.getMinCol();
			} else {
				row = sel.getActiveRow();
				col = sel.getActiveColumn();
			}
			CalcEditorView pane = view.getActiveView();
			switch (kind) {
			case HOME:
				col = 0;
				break;
			case END:
				// Only the current row is searched; Math.max keeps any negative result at column
				// 0.
				col = Math.max(0, sheet.getLastColumn(row, row));
				break;
			case PAGE:
				if (pane != null) {
					CcDocumentRowRange vis = pane.getVisibleRange();
					// The page is the visible span, at least 1. For example, visible rows 10..40
					// give 30, so PAGE_DOWN moves 30 rows; without a pane, a fixed 20 rows or 5
					// columns is used.
					int rows = Math.max(1, vis.getMaxRow() - vis.getMinRow());
					int cols = Math.max(1, vis.getMaxCol() - vis.getMinCol());
					row += dRow * rows;
					col += dCol * cols;
				} else {
					row += dRow * 20;
					col += dCol * 5;
				}
				break;
			case DOC_START:
				// On a frozen sheet the start is the split row and column, not (0,0).
				row = sheet.isFrozen() ? sheet.getSplitRow() : 0;
				col = sheet.isFrozen() ? sheet.getSplitColumn() : 0;
				break;
			case DOC_END:
				row = Math.max(0, sheet.getLastRow());
				col = Math.max(0, sheet.getLastColumn());
				break;
			case JUMP:
				int[] j = jump(sheet, row, col, dRow, dCol);
				row = j[0];
				col = j[1];
				break;
			default:
				row += dRow;
				col += dCol;
				// step over hidden rows and columns
				while (dRow != 0 && row > 0 && row < ActiveSheet.MAX_ROW && sheet.getRowHeight(row) == 0) {
					row += dRow;
				}
				while (dCol != 0 && col > 0 && col < ActiveSheet.MAX_COLUMN && sheet.getColumnWidth(col) == 0) {
					col += dCol;
				}
			}
			// Steps and pages can leave the sheet. For example, MOVE_UP from row 0 gives -1, which
			// is clamped back to 0.
			row = BaseBookView.clamp(row, 0, ActiveSheet.MAX_ROW);
			col = BaseBookView.clamp(col, 0, ActiveSheet.MAX_COLUMN);
			RangeList next;
			// Extending keeps the active cell as the anchor and spans to the target; a plain move
			// collapses the selection to one cell.
			if (extend) {
				int ar = sel.getActiveRow();
				int ac = sel.getActiveColumn();
				next = new RangeList(Math.min(ar, row), Math.min(ac, col), Math.max(ar, row), Math.max(ac, col));
				next.setActiveCell(ar, ac);
			} else {
				next = new RangeList(row, col);
				next.setActiveCell(row, col);
			}
			sheet.setSelection(next);
			if (pane != null) {
				pane.scrollToCell(row, col);
			}
			// The shared position is set after the selection, so it matches the returned cell.
			ViewPosition.getInstance().set(row, col);
			view.repaintPanes();
			return new int[] {row, col};
		}

		/** The edge of the block of filled (or empty) cells in a direction. */
		static int[] jump(ActiveSheet sheet, int row, int col, int dRow, int dCol) {
			int r = row;
			int c = col;
			boolean startFilled = !sheet.isBlank(r, c);
			boolean nextFilled = inRange(r + dRow, c + dCol) && !sheet.isBlank(r + dRow, c + dCol);
			if (startFilled && nextFilled) {
				while (inRange(r + dRow, c + dCol) && !sheet.isBlank(r + dRow, c + dCol)) {
					r += dRow;
					c += dCol;
				}
			} else {
				r += dRow;
				c += dCol;
				while (inRange(r, c) && sheet.isBlank(r, c) && inRange(r + dRow, c + dCol)) {
					r += dRow;
					c += dCol;
				}
			}
			return new int[] {BaseBookView.clamp(r, 0, ActiveSheet.MAX_ROW), BaseBookView.clamp(c, 0, ActiveSheet.MAX_COLUMN)};
		}

		/**
		 * Bounds are inclusive: MAX_ROW and MAX_COLUMN are valid indices, as in the clamps of move
		 * and jump.
		 */
		private static boolean inRange(int r, int c) {
			return r >= 0 && c >= 0 && r <= ActiveSheet.MAX_ROW && c <= ActiveSheet.MAX_COLUMN;
		}
	}
}
