/*
 * Deletes the columns covered by the active sheet's selection through CellShiftEdit. When the
 * sheet has freeze panes, it moves the split column left by the number of deleted columns that lay
 * before the split. After the edit, even if it threw, the window receives an insertDelete property
 * event and the book view is repainted. A revalidate comes first when panes are frozen.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.edit.CellShiftEdit;
import com.tf.calcedit.ui.EditResourceStrings;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.ColumnCategory;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class DeleteColAction extends AbstractCalcAction {
	public static final String ACTION_NAME = "DeleteColAction";
	public static final DeleteColAction INSTANCE = new DeleteColAction(new ActionBinding[] {
		CalcViewPasteAction.INSTANCE,
		ColumnCategory.INSTANCE
	});

	private DeleteColAction(ActionBinding[] actionBindings) {
		super(ACTION_NAME, actionBindings);
	}

	public void actionPerformed(ActionEvent e) {
		CalcWindow calcWin = (CalcWindow)CalcViewRegistry.getActiveFrame();
		CellShiftEdit shiftEdit = new CellShiftEdit(calcWin);

		try {
			ActiveSheet sheet = calcWin.getBook().getActiveSheet();
			// The selection is read before deleteColumns runs, and it is used below to work out
			// how far the split moves.
			RangeList selectionModel = sheet.getSelectedRanges();
			shiftEdit.deleteColumns();
			
			if (sheet.hasFreezePanes()) {
				// modify xSplit position
				if (sheet.getSplitColumn() > 0) {
					int xSplit = sheet.getSplitColumn();
					int shift = 0;
					
					for (int i = 0; i < selectionModel.getRangeCount(); i++) {
						CcDocumentRowRange cdrr = selectionModel.getRange(i);
						// Only ranges starting left of the split count. A range wholly before the
						// split adds its full width, and a range crossing it adds just the part
						// before it. Example: with the split at 5, ranges 2–3 and 4–7 give 2 + (5
						// − 4) = 3, so the split moves to 2.
						if (cdrr.getFirstColumn() < xSplit) {
							if (cdrr.getLastColumn() < xSplit) {
								shift += cdrr.getColumnCount();
							} else {
								shift += xSplit - cdrr.getFirstColumn();
							}
						}						
					}
					
					if (shift > 0) {
						xSplit -= shift;
						// A split of 0 is raised to 1, so at least one column stays frozen.
						// Example: split 3 with columns 0–2 deleted gives 0, then 1.
						if (xSplit == 0)
							xSplit = 1;
						sheet.setSplitColumn(xSplit);
						// The first scrolling column is kept equal to the new split column.
						sheet.setFirstScrollColumn(xSplit);
					}
				}
			}			
		} catch (Exception ex) {
			// A failure is printed and the method carries on, so listeners are still notified and
			// the view is still repainted.
			ex.printStackTrace();
		}

		calcWin.propertyChange(new CalcPropertyEvent(this, "insertDelete", null, null));

		BaseBookView view = calcWin.getBookView();
		if (view.getActiveSheet().hasFreezePanes()) {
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
