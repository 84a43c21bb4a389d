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
 * Adds a range to a selection (Ctrl+click): the range becomes the active one and its first cell
 * the active cell.
 */
public class CVAddSelectionRangeAction extends AbstractCalcAction {

	public static final String NAME = "AddSelectionRangeAction";

	public static final CVAddSelectionRangeAction instance = new CVAddSelectionRangeAction(
			new ActionBinding[] { CalcViewWorksheetAction.INSTANCE });

	protected CVAddSelectionRangeAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}

	/** Adds the range to the list (the sheet's selection when list is null) and shows it. */
	public void addRange(ActiveSheet sheet, RangeList list, CcDocumentRowRange range) {
		if (sheet == null || range == null) {
			return;
		}
		if (list == null) {
			list = sheet.getSelection();
		}
		list.add(new CcDocumentRowRange(range));
		list.setAnchor(range.getFirstRow(), range.getFirstColumn());
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		CVScrollAction.selectionChanged(frame, frame == null ? null : frame.getBookView(), sheet, list);
	}

	/** Adds the active cell of the active sheet's selection as a new range of it. */
	public void actionPerformed(ActionEvent e) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		if (frame == null || frame.getBookView() == null || frame.getBookView().getActiveSheet() == null) {
			return;
		}
		ActiveSheet sheet = frame.getBookView().getActiveSheet();
		RangeList sel = sheet.getSelection();
		addRange(sheet, sel, sel.getActiveCell());
	}

	protected String getMenuText() {
		return "Add to Selection";
	}

	protected String getIconPath() {
		return null;
	}
}
