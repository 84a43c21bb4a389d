package com.tf.calcview.action;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ActionMap;

/**
 * Tab: moves the active cell one cell to the right. In a selection of more than one cell it moves
 * inside the selection, row by row and range by range, and the selection stays; otherwise the
 * selection becomes the next cell. While a cell is being edited, the sheet's own Tab action
 * ("TabAction"), which ends the entry first, does the move.
 */
public class CVTabAction extends AbstractCalcAction {

	public static final String NAME = "CVTabAction";

	public static final CVTabAction INSTANCE = new CVTabAction(
			new ActionBinding[] { CalcViewWorksheetAction.INSTANCE });

	protected CVTabAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}

	public void actionPerformed(ActionEvent e) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		BaseBookView view = frame == null ? null : frame.getBookView();
		if (view == null) {
			return;
		}
		if (view.isEditing()) {
			ActionMap map = frame.getActionMap();
			Action tab = map == null ? null : map.get("TabAction");
			if (tab != null && tab != this) {
				tab.actionPerformed(e);
				return;
			}
		}
		moveActiveCell(frame, view, true);
	}

	/** Moves the active cell forward (Tab) or back (Shift+Tab) and shows it. */
	static void moveActiveCell(CalcViewFrame frame, BaseBookView view, boolean forward) {
		ActiveSheet sheet = view.getActiveSheet();
		RangeList sel = sheet == null ? null : sheet.getSelection();
		if (sel == null || sel.size() == 0) {
			return;
		}
		int row = sel.getActiveRow();
		int col = sel.getActiveColumn();
		if (sel.isSingleCell()) {
			int next = CVScrollAction.clamp(col + (forward ? 1 : -1), 0, ActiveSheet.MAX_COLUMN);
			sel.set(new CcDocumentRowRange(row, next, row, next));
		} else {
			int index = sel.getActiveIndex();
			CcDocumentRowRange r = sel.get(index);
			if (forward) {
				col++;
				if (col > r.getLastColumn()) {
					col = r.getFirstColumn();
					row++;
					if (row > r.getLastRow()) {
						index = (index + 1) % sel.size();
						r = sel.get(index);
						row = r.getFirstRow();
						col = r.getFirstColumn();
					}
				}
			} else {
				col--;
				if (col < r.getFirstColumn()) {
					col = r.getLastColumn();
					row--;
					if (row < r.getFirstRow()) {
						index = (index + sel.size() - 1) % sel.size();
						r = sel.get(index);
						row = r.getLastRow();
						col = r.getLastColumn();
					}
				}
			}
			int anchorRow = sel.getAnchorRow();
			int anchorCol = sel.getAnchorColumn();
			sel.setActiveIndex(index);
			sel.setActiveRow(row);
			sel.setActiveColumn(col);
			sel.setAnchor(anchorRow, anchorCol);
		}
		CVScrollAction.selectionChanged(frame, view, sheet);
	}

	protected String getMenuText() {
		return "Next Cell";
	}

	protected String getIconPath() {
		return null;
	}
}
