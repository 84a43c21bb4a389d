/*
 * Opens the standard column width dialog for the active window, seeded with the editor's current
 * standard width. An UndoableSelectionEdit begins before the dialog is shown and ends after
 * setVisible(true) returns, so anything applied while the dialog runs falls inside that edit. The
 * finished edit is then posted to the view's undo support.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.dlgs.RowColumnSizeDlg;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcedit.undo.UndoableSelectionEdit;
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
import com.tf.ccdoc.RangeList;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class ColumnStandardWidthAction extends AbstractCalcAction {
	public static final String ACTION_NAME = "ColumnStandardWidthAction";
	public static final ColumnStandardWidthAction INSTANCE = new ColumnStandardWidthAction(new ActionBinding[] {
		CalcViewCopyAction.INSTANCE,
		CalcViewPasteAction.INSTANCE,
		CalcViewColumnAction.INSTANCE,
		CalcViewWorksheetAction.INSTANCE,
		CalcViewDeleteAction.INSTANCE,
		CalcViewUndoAction.INSTANCE,
		CalcViewSelectAllAction.INSTANCE
	});
	
	public ColumnStandardWidthAction(ActionBinding[] actionBinding) {
		super(ACTION_NAME, actionBinding);
	}

	public void actionPerformed(ActionEvent e) {
		final CalcWindow window = (CalcWindow)CalcViewRegistry.getActiveFrame();
		// With no active frame, nothing happens.
		if(window != null) {
			CalcSheetView view = (CalcSheetView)window.getBookView();
			
			SheetDocument sheet = window.getDocument2();
			
			RangeList rangeList = sheet.getSelectedRanges();
			// Records the selection with its active range and cell indices so that undo can
			// restore it.
			UndoableSelectionEdit undoableSelectionEdit = new UndoableSelectionEdit(view.getSheetView(), sheet, rangeList, rangeList.getActiveRangeIndex(), rangeList.getActiveCellIndex());
			undoableSelectionEdit.begin();
		
			
			// The current standard width becomes the dialog's starting value.
			double value = sheet.getEditor().getStandardWidth();
			// mode 2: standard column width
			RowColumnSizeDlg columnSizeDlg = new RowColumnSizeDlg(window, 2, value, true);
			// pack sizes the dialog to its contents before it is centred over the window.
			columnSizeDlg.pack();
			columnSizeDlg.setLocationRelativeTo((Component) window);
			columnSizeDlg.setVisible(true);
	
			// The edit is closed and posted whatever the dialog did, because no result from it is
			// checked.
			undoableSelectionEdit.end();
			view.getUndoSupport().postEdit(undoableSelectionEdit);
		}
	}

	protected String getIconPath() {
		return null;
	}

	protected String getText() {
		return UiResources.getLongDescription(69);
	}

	protected String getAccelerator() {
		return null;
	}

	protected String getTooltip() {
		return UiResources.getMenuItem(67);
	}

	protected int getMnemonic() {
		return UiResources.getResourceString("ID_MNEMONIC_MENU_FORMAT_COL_STANDARDWIDTH").charAt(0);
	}
	
	/**
	 * Returns true, so this action reports itself as always enabled whatever the selection.
	 */
	public boolean isEnabledAlways() {
		return true;
	}
}
