/*
 * Resets the number format of the active cell's format and applies it to the current selection
 * through a CalcEditEdit. actionPerformed reads the active row and column and clones that cell's
 * format. It sets the format index to 0 on the clone, then applies and commits the result as a
 * single edit. The action supplies no label, icon or accelerator.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calcedit.edit.CalcEditEdit;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;

import java.awt.event.ActionEvent;

public class ContextAction extends AbstractCalcAction {
	public static final String ACTION_NAME = "ContextAction";
	public static final ContextAction INSTANCE = new ContextAction(new ActionBinding[] {
		CalcViewCopyAction.INSTANCE,
		CalcViewPasteAction.INSTANCE
	});
	
	public ContextAction(ActionBinding[] actionBinding) {
		super(ACTION_NAME, actionBinding);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		final CalcWindow window = (CalcWindow) CalcViewRegistry.getActiveFrame();
		if (window != null) {
			// The edit is bound to the active sheet document and is finished by commit below.
			CalcEditEdit editEdit = new CalcEditEdit(window.getDocument2());
			
			int row = window.getDocument2().getSelectedRanges().getActiveRow();
			int col = window.getDocument2().getSelectedRanges().getActiveColumn();
			// Cloning keeps the cell's stored format unchanged until the edit applies the copy.
			CcFormatCellFormat ccFormatCellFormat = (CcFormatCellFormat)  window.getDocument2().getCellFormat(row, col).clone();
			// Only the format index changes; every other attribute of the active cell's format is
			// kept.
			ccFormatCellFormat.setFormatIndex(0);

			// The four false flags are passed as they stand to applyFormat.
			editEdit.applyFormat(ccFormatCellFormat, false, false, false, false);			
			editEdit.commit();
			editEdit = null;
		}
	}

	@Override
	protected String getIconPath() {
		return null;
	}

	@Override
	protected String getText() {
		return null;
	}

	@Override
	protected String getAccelerator() {
		return null;
	}
}
