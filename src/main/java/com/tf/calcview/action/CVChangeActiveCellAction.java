package com.tf.calcview.action;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellPosition;
import com.tf.ccdoc.RangeList;

import java.awt.event.ActionEvent;

/**
 * Moves the active cell to the cell set with setCell. Without extending, the selection becomes
 * that single cell; when extending, the active range stretches from the anchor to the cell and
 * the active cell stays at the anchor. Works on the range list set with setRangeList, else on the
 * active sheet's selection.
 */
public class CVChangeActiveCellAction extends AbstractCalcAction {

	public static final String NAME = "ChangeActiveCellAction";

	public static final CVChangeActiveCellAction instance = new CVChangeActiveCellAction(
			new ActionBinding[] { CalcViewWorksheetAction.INSTANCE });

	private boolean extending;

	private CellPosition cell;

	private RangeList rangeList;

	protected CVChangeActiveCellAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}

	public void setExtending(boolean extending) {
		this.extending = extending;
	}

	public boolean isExtending() {
		return extending;
	}

	public void setCell(CellPosition cell) {
		this.cell = cell;
	}

	public CellPosition getCell() {
		return cell;
	}

	public void setRangeList(RangeList rangeList) {
		this.rangeList = rangeList;
	}

	public void actionPerformed(ActionEvent e) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		BaseBookView view = frame == null ? null : frame.getBookView();
		ActiveSheet sheet = view == null ? null : view.getActiveSheet();
		RangeList list = rangeList != null ? rangeList : sheet == null ? null : sheet.getSelection();
		if (list == null || cell == null) {
			return;
		}
		int row = CVScrollAction.clamp(cell.getRow(), 0, ActiveSheet.MAX_ROW);
		int col = CVScrollAction.clamp(cell.getColumn(), 0, ActiveSheet.MAX_COLUMN);
		if (extending && list.size() > 0) {
			int anchorRow = list.getAnchorRow();
			int anchorCol = list.getAnchorColumn();
			list.setCurrentRange(new CcDocumentRowRange(Math.min(anchorRow, row), Math.min(anchorCol, col),
					Math.max(anchorRow, row), Math.max(anchorCol, col)));
			list.setActiveRow(anchorRow);
			list.setActiveColumn(anchorCol);
			list.setAnchor(anchorRow, anchorCol);
		} else {
			list.set(new CcDocumentRowRange(row, col, row, col));
		}
		rangeList = null;
		CVScrollAction.selectionChanged(frame, view, sheet, list);
	}

	protected String getMenuText() {
		return "Change Active Cell";
	}

	protected String getIconPath() {
		return null;
	}
}
