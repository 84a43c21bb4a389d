/*
 * Turns every range of the active sheet's selection into whole columns, from row 0 to
 * ActiveSheet.MAX_ROW. Each range keeps its own first and last column. The active range index,
 * active cell and anchor are read before the ranges are replaced and set again afterwards.
 * CVScrollAction.selectionChanged then gets the frame, view and sheet.
 */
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

/**
 * Selects the whole columns of the selected ranges (Ctrl+Space). The active cell stays where it is.
 */
public class CVColSelectAction extends AbstractCalcAction {

	public static final String NAME = "ColSelectAction";

	public static final CVColSelectAction INSTANCE = new CVColSelectAction(
			new ActionBinding[] { CalcViewWorksheetAction.INSTANCE });

	protected CVColSelectAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}

	public void actionPerformed(ActionEvent e) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		BaseBookView view = frame == null ? null : frame.getBookView();
		ActiveSheet sheet = view == null ? null : view.getActiveSheet();
		// No window, view, sheet or selection, or an empty selection, leaves everything unchanged.
		if (sheet == null || sheet.getSelection() == null || sheet.getSelection().size() == 0) {
			return;
		}
		RangeList sel = sheet.getSelection();
		int row = sel.getActiveRow();
		int col = sel.getActiveColumn();
		int anchorRow = sel.getAnchorRow();
		int anchorCol = sel.getAnchorColumn();
		int active = sel.getActiveIndex();
		// One new range per old range, so the active index read above still names the same range.
		CcDocumentRowRange[] ranges = new CcDocumentRowRange[sel.size()];
		for (int i = 0; i < ranges.length; i++) {
			CcDocumentRowRange r = sel.get(i);
			// For example, rows 4..9 and columns 2..5 become rows 0..MAX_ROW and columns 2..5.
			ranges[i] = new CcDocumentRowRange(0, r.getFirstColumn(), ActiveSheet.MAX_ROW, r.getLastColumn());
		}
		// setRanges comes first; the active index, cell and anchor set after it keep the active
		// cell where it was.
		sel.setRanges(ranges);
		sel.setActiveIndex(active);
		sel.setActiveRow(row);
		sel.setActiveColumn(col);
		sel.setAnchor(anchorRow, anchorCol);
		CVScrollAction.selectionChanged(frame, view, sheet);
	}

	protected String getMenuText() {
		return "Select Column";
	}

	protected String getIconPath() {
		return null;
	}
}
