/*
 * Deletes the rows covered by the active sheet's selection through CellShiftEdit. When the sheet
 * has freeze panes, it moves the split row up by the number of deleted rows that lay above the
 * split. After the edit, even if it threw, the window receives an insertDelete property event and
 * the book view is repainted. A revalidate comes first when panes are frozen.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.edit.CellShiftEdit;
import com.tf.calcedit.ui.EditResourceStrings;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.RowCategory;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class DeleteRowAction extends AbstractCalcAction {
	public static final String ACTION_NAME = "DeleteRowAction";
	public static final DeleteRowAction INSTANCE = new DeleteRowAction(new ActionBinding[] {
		CalcViewPasteAction.INSTANCE,
		RowCategory.INSTANCE
	});

	private DeleteRowAction(ActionBinding[] actionBindings) {
		super(ACTION_NAME, actionBindings);
	}

	public void actionPerformed(ActionEvent e) {
		CalcWindow calcWin = (CalcWindow)CalcViewRegistry.getActiveFrame();
		CellShiftEdit shiftEdit = new CellShiftEdit(calcWin);
		try {
			ActiveSheet sheet = calcWin.getBook().getActiveSheet();
			// The selection is captured before deleteRows runs, and it drives the split adjustment
			// below.
			RangeList selectionModel = sheet.getSelectedRanges();
			shiftEdit.deleteRows();
			
			if (sheet.hasFreezePanes()) {
				// modify ySplit position
				if (sheet.getSplitRow() > 0) {
					int ySplit = sheet.getSplitRow();
					int shift = 0;
					
					for (int i = 0; i < selectionModel.getRangeCount(); i++) {
						CcDocumentRowRange cdrr = selectionModel.getRange(i);
						// Only ranges starting above the split count. A range wholly above the
						// split adds its full height, and a range crossing it adds just the rows
						// above it. Example: with the split at 4, ranges 1–2 and 3–6 give 2 + (4 −
						// 3) = 3, so the split moves to 1; a range 5–6 would add nothing.
						if (cdrr.getFirstRow() < ySplit) {
							if (cdrr.getLastRow() < ySplit) {
								shift += cdrr.getRowCount();
							} else {
								shift += ySplit - cdrr.getFirstRow();
							}
						}						
					}
					
					if (shift > 0) {
						ySplit -= shift;
						// A split of 0 is raised to 1, so at least one row stays frozen. Example:
						// split 2 with rows 0–1 deleted gives 0, then 1.
						if (ySplit == 0)
							ySplit = 1;
						sheet.setSplitRow(ySplit);
						// The first scrolling row is kept equal to the new split row.
						sheet.setFirstScrollRow(ySplit);
					}
				}
			}			
		} catch (Exception ex) {
			// A failure is printed and execution continues, so the property event and repaint
			// still happen.
			ex.printStackTrace();
		}

		calcWin.propertyChange(new CalcPropertyEvent(this, "insertDelete", null, null));

		BaseBookView view = calcWin.getBookView();
		if (view.getActiveSheet().hasFreezePanes()) {
			// Revalidating is needed only when frozen panes may have changed size.
			view.revalidate();
		}

		view.repaint();
	}

	protected String getIconPath() {
		return null;
	}

	protected String getText(){
		return null;
	}

	protected String getToolTipText() {
		return EditResourceStrings.getToolTip(4);
	}

	protected int getMnemonic() {
        return KeyEvent.VK_D;
	}
}
