/*
 * Hides every column covered by the active sheet's selection as one undoable step. actionPerformed
 * first opens an UndoableSelectionEdit on the current selection. It then marks the columns hidden
 * through the sheet's editor and applies the hidden state to each selected range through
 * ViewUtils. Finally it closes and posts the edit, notifies the window and refreshes the view. The
 * begin and end calls bracket the model changes, so undo covers exactly this work.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcedit.doc.CcDocEditor;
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
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.util.ViewUtils;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.RangeList;

import java.awt.event.ActionEvent;

public class ColumnHideAction extends AbstractCalcAction {
	public static final String ACTION_NAME = "ColumnHideAction";
	/**
	 * Shared instance; the bindings array goes to the superclass together with ACTION_NAME.
	 */
	public static final ColumnHideAction INSTANCE = new ColumnHideAction(new ActionBinding[] {
		CalcViewCopyAction.INSTANCE,
		CalcViewPasteAction.INSTANCE,
		CalcViewColumnAction.INSTANCE,
		CalcViewWorksheetAction.INSTANCE,
		CalcViewDeleteAction.INSTANCE,
		CalcViewUndoAction.INSTANCE,
		CalcViewSelectAllAction.INSTANCE
	});
	
	public ColumnHideAction(ActionBinding[] actionBinding) {
		super(ACTION_NAME, actionBinding);
	}

	public void actionPerformed(ActionEvent e) {
		final CalcWindow window = (CalcWindow)CalcViewRegistry.getActiveFrame();
		
		BaseBookView view = window.getBookView();
		CalcSheetView sheetView = (CalcSheetView)view;
		SheetDocument sheet = window.getDocument2();
		
		RangeList rangeList = sheet.getSelectedRanges();
		// Snapshots the selection, including its active range and active cell indices, so that
		// undo can restore them. It must be created and begun before any column changes.
		UndoableSelectionEdit undoableSelectionEdit = new UndoableSelectionEdit(sheetView.getSheetView(), sheet, rangeList, rangeList.getActiveRangeIndex(), rangeList.getActiveCellIndex());
		undoableSelectionEdit.begin();
	
		
		CcDocEditor editor = sheet.getEditor();
		// The editor changes the document model. The loop below then applies the same flag once
		// per range of the RangeList read above; for example, two separate column blocks give two
		// ViewUtils calls.
		editor.setColumnsHidden(sheet.getSelectedRanges(), true);
		
		for(int i = 0; i < rangeList.getRangeCount(); i++){
			ViewUtils.applyColumnHidden(sheet, rangeList.getRange(i), true);
		}
		
		undoableSelectionEdit.end();
		// Posting only after end() gives the view's undo support a finished edit, so a single undo
		// reverses the whole hide.
		sheetView.getUndoSupport().postEdit(undoableSelectionEdit);
		
		// Broadcasts the hiddenAttributeChanged event by name only; both its old and new values
		// are null.
		window.propertyChange(new CalcPropertyEvent(this, "hiddenAttributeChanged", null, null));
		
		// Revalidation runs only when the sheet reports it is needed, while the repaint always
		// runs.
		if (sheet.needsRevalidate()) {
			view.revalidate();
		}
		view.repaint();
	}

	protected String getIconPath() {
		return null;
	}

	protected String getText() {
		return UiResources.getLongDescription(67);
	}

	protected String getAccelerator() {
		return UiResources.getPopupMenuItem(8);
	}

	protected String getTooltip() {
		return UiResources.getMenuItem(65);
	}
	
	protected int getMnemonic() {
		return UiResources.getResourceString("ID_MNEMONIC_MENU_FORMAT_COL_HIDE").charAt(0);
	}
}
