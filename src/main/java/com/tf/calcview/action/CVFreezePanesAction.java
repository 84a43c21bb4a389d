package com.tf.calcview.action;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.RangeList;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * Window > Freeze Panes: freezes the rows above and the columns left of the active cell (or of
 * the present split), or unfreezes them when the sheet is frozen.
 */
public class CVFreezePanesAction extends AbstractCalcAction {

	public static final String NAME = "FreezeAction";

	public static final CVFreezePanesAction INSTANCE = new CVFreezePanesAction(
			new ActionBinding[] { CalcViewWorksheetAction.INSTANCE });

	protected CVFreezePanesAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}

	public void actionPerformed(ActionEvent e) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		BaseBookView view = frame == null ? null : frame.getBookView();
		ActiveSheet sheet = view == null ? null : view.getActiveSheet();
		if (sheet == null) {
			return;
		}
		if (sheet.isFrozen()) {
			unfreeze(view, sheet);
		} else if (!freeze(view, sheet)) {
			return;
		}
		frame.propertyChange(new CalcPropertyEvent(view, "sizeChanged", null, null));
		CVScrollAction.refresh(view);
	}

	static void unfreeze(BaseBookView view, ActiveSheet sheet) {
		sheet.setFrozen(false);
		sheet.setSplitRow(0);
		sheet.setSplitColumn(0);
		sheet.setSplitX(0);
		sheet.setSplitY(0);
		sheet.setSplitType(ActiveSheet.SPLIT_NONE);
		view.setSplitEnabled(false);
	}

	/** Freezes at the split, else at the active cell; false when there is nothing to freeze (A1). */
	static boolean freeze(BaseBookView view, ActiveSheet sheet) {
		int row;
		int col;
		boolean split = sheet.isSplit();
		if (sheet.getSplitRow() > 0 || sheet.getSplitColumn() > 0) {
			row = sheet.getSplitRow();
			col = sheet.getSplitColumn();
		} else {
			RangeList sel = sheet.getSelection();
			if (sel == null) {
				return false;
			}
			row = sel.getActiveRow();
			col = sel.getActiveColumn();
		}
		if (row <= 0 && col <= 0) {
			return false;
		}
		sheet.setSplitRow(Math.max(row, 0));
		sheet.setSplitColumn(Math.max(col, 0));
		sheet.setSplitX(0);
		sheet.setSplitY(0);
		sheet.setSplitType((short) ActiveSheet.computeSplitType(col <= 0, row <= 0));
		sheet.setFrozen(true);
		// The frozen panes show the rows and columns from the top-left cell on screen (of the
		// top-left pane of a split) up to the freeze.
		sheet.setBaseRow(Math.min(split ? sheet.getBaseRow() : sheet.getTopRow(), Math.max(row, 0)));
		sheet.setBaseColumn(Math.min(split ? sheet.getBaseColumn() : sheet.getLeftColumn(), Math.max(col, 0)));
		// The active cell lies in the pane that scrolls.
		sheet.setActivePane((row > 0 ? 0 : 1) + (col > 0 ? 0 : 2));
		view.setSplitEnabled(true);
		return true;
	}

	public String getMenuText() {
		return "Freeze Panes";
	}

	protected int getMnemonic() {
		return KeyEvent.VK_F;
	}

	protected String getIconPath() {
		return null;
	}
}
