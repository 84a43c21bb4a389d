package com.tf.calcview.action;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;

import java.awt.event.ActionEvent;

/**
 * Replaces the active range of a selection (Shift+click), keeping the active cell and the anchor
 * where they are.
 */
public class CVModifyActiveRangeAction extends AbstractCalcAction {

	public static final String NAME = "ModifyActiveRangeAction";

	public static final CVModifyActiveRangeAction instance = new CVModifyActiveRangeAction(
			new ActionBinding[] { CalcViewWorksheetAction.INSTANCE });

	protected CVModifyActiveRangeAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}

	/** Makes range the active range of the list (the sheet's selection when list is null). */
	public void modifyRange(ActiveSheet sheet, RangeList list, CcDocumentRowRange range) {
		if (sheet == null || range == null) {
			return;
		}
		if (list == null) {
			list = sheet.getSelection();
		}
		int row = list.getActiveRow();
		int col = list.getActiveColumn();
		int anchorRow = list.getAnchorRow();
		int anchorCol = list.getAnchorColumn();
		list.setCurrentRange(new CcDocumentRowRange(range));
		if (range.contains(row, col)) {
			list.setActiveRow(row);
			list.setActiveColumn(col);
		}
		list.setAnchor(anchorRow, anchorCol);
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		CVScrollAction.selectionChanged(frame, frame == null ? null : frame.getBookView(), sheet, list);
	}

	/** Stretches the active range of the active sheet from the anchor to the active cell. */
	public void actionPerformed(ActionEvent e) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		if (frame == null || frame.getBookView() == null || frame.getBookView().getActiveSheet() == null) {
			return;
		}
		ActiveSheet sheet = frame.getBookView().getActiveSheet();
		RangeList sel = sheet.getSelection();
		int r1 = sel.getAnchorRow();
		int c1 = sel.getAnchorColumn();
		int r2 = sel.getActiveRow();
		int c2 = sel.getActiveColumn();
		modifyRange(sheet, sel, new CcDocumentRowRange(Math.min(r1, r2), Math.min(c1, c2), Math.max(r1, r2),
				Math.max(c1, c2)));
	}

	protected String getMenuText() {
		return "Extend Selection";
	}

	protected String getIconPath() {
		return null;
	}
}
