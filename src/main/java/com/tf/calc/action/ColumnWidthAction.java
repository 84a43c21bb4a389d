/*
 * Opens the column width dialog for the active window, seeded with a width drawn from the
 * selection. actionPerformed starts from the width of the active range's first column. It then
 * checks each column of each selected range and replaces the value with -1 as soon as one width
 * differs. The dialog opens in mode 1 with that value. No undo edit is created here.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.dlgs.RowColumnSizeDlg;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewColumnAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class ColumnWidthAction extends AbstractCalcAction {
	public static final String ACTION_NAME = "ColumnWidthAction";
	public static final ColumnWidthAction INSTANCE = new ColumnWidthAction(new ActionBinding[] {
		CalcViewCopyAction.INSTANCE,
		CalcViewPasteAction.INSTANCE,
		CalcViewColumnAction.INSTANCE,
		CalcViewWorksheetAction.INSTANCE,
		CalcViewDeleteAction.INSTANCE,
		CalcViewUndoAction.INSTANCE,
		CalcViewSelectAllAction.INSTANCE
	});
	
	public ColumnWidthAction(ActionBinding[] actionBinding) {
		super(ACTION_NAME, actionBinding);
	}

	public void actionPerformed(ActionEvent e) {
		final CalcWindow window = (CalcWindow)CalcViewRegistry.getActiveFrame();
		// With no active frame, nothing happens.
		if(window != null) {
			
			SheetDocument sheet = window.getDocument2();
			
			RangeList rangeList = sheet.getSelectedRanges();
			// The reference width is that of the active range's start column, not necessarily the
			// leftmost selected column.
			double value = sheet.getEditor().getColumnWidth(rangeList.getActiveRange().getStartColumn());
			
			int rangeCount = sheet.getSelectedRanges().getRangeCount();
			
			// -1 marks selected columns of differing widths
			for(int ri = 0; ri < rangeCount; ri ++){
				// Each range is checked over its inclusive column span, from startColumn to
				// endColumn.
				CcDocumentRowRange crange = rangeList.getRange(ri);
				
				int startColumn = crange.getStartColumn();
				int endColumn = crange.getEndColumn();
				
				for(int i = startColumn; i <= endColumn; i++){
					// Example: for columns B to D with widths 8, 8 and 10, column D differs, so
					// value becomes -1 and the inner loop stops. Later ranges then compare against
					// -1, so the value stays -1.
					if(value != sheet.getEditor().getColumnWidth(i)){
						value = -1;
						break;
					}
				}
			}
			// mode 1: column width
			RowColumnSizeDlg columnSizeDlg = new RowColumnSizeDlg(window, 1, value, true);
			// pack sizes the dialog before it is centred over the window.
			columnSizeDlg.pack();
			columnSizeDlg.setLocationRelativeTo((Component) window);
			columnSizeDlg.setVisible(true);
		}
	}

	@Override
	protected String getIconPath() {
		return "com/tf/calc/images/calc_ColumnWidth.png";
	}

	@Override
	protected String getText() {
		return UiResources.getLongDescription(65);
	}

	@Override
	protected String getAccelerator() {
		return UiResources.getPopupMenuItem(10);
	}

	@Override
	protected String getTooltip() {
		return UiResources.getMenuItem(63);
	}
	
	protected int getMnemonic() {
		return UiResources.getResourceString("ID_MNEMONIC_MENU_FORMAT_COL_WIDTH").charAt(0);
	}
	
	/**
	 * Returns true, so the action reports itself as always enabled.
	 */
	public boolean isEnabledAlways() {
		return true;
	}
}
