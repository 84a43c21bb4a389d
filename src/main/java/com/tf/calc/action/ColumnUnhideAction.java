/*
 * Unhides every column covered by the active sheet's selection as one undoable step.
 * actionPerformed opens an UndoableSelectionEdit and clears the hidden flag through the private
 * setColumnsHidden helper. It then applies the visible state to each selected range through
 * ViewUtils, closes and posts the edit, broadcasts hiddenAttributeChanged, and revalidates or
 * repaints the view. setColumnsHidden looks up the active frame again on its own, so it relies on
 * the same window still being active.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.CalcDocument;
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
import com.tf.ccdoc.RangeList;

import java.awt.event.ActionEvent;

public class ColumnUnhideAction extends AbstractCalcAction {
	public static final String ACTION_NAME = "ColumnUnhideAction";
	public static final ColumnUnhideAction INSTANCE = new ColumnUnhideAction(new ActionBinding[] {
		CalcViewCopyAction.INSTANCE,
		CalcViewPasteAction.INSTANCE,
		CalcViewColumnAction.INSTANCE,
		CalcViewWorksheetAction.INSTANCE,
		CalcViewDeleteAction.INSTANCE,
		CalcViewUndoAction.INSTANCE,
		CalcViewSelectAllAction.INSTANCE
	});
	
	public ColumnUnhideAction(ActionBinding[] actionBinding) {
		super(ACTION_NAME, actionBinding);
	}

	public void actionPerformed(ActionEvent e) {
		final CalcWindow window = (CalcWindow)CalcViewRegistry.getActiveFrame();
		// With no active frame, nothing happens.
		if(window != null) {
			CalcSheetView view = (CalcSheetView)window.getBookView();
			
			SheetDocument sheet = window.getDocument2();
			
			RangeList rangeList = sheet.getSelectedRanges();
			// Snapshots the selection, including its active range and cell indices, before any
			// change, so that undo can restore it.
			UndoableSelectionEdit undoableSelectionEdit = new UndoableSelectionEdit(view.getSheetView(), sheet, rangeList, rangeList.getActiveRangeIndex(), rangeList.getActiveCellIndex());
			undoableSelectionEdit.begin();
		
			// Passing false clears the hidden flag. The helper also refreshes the edited ranges
			// and repaints.
			setColumnsHidden(false);
			
			
			// Applies the visible state once per selected range; a selection of three separate
			// column blocks gives three calls.
			for(int i = 0; i < rangeList.getRangeCount(); i++){
				ViewUtils.applyColumnHidden(sheet, rangeList.getRange(i), false);
			}
	
			undoableSelectionEdit.end();
			view.getUndoSupport().postEdit(undoableSelectionEdit);
			// The event carries only its name, with null old and new values.
			window.propertyChange(new CalcPropertyEvent(this, "hiddenAttributeChanged", null, null));

			// Revalidation runs only when the sheet asks for it, while the repaint always follows.
			if (sheet.needsRevalidate()) {
				view.revalidate();
			}
			view.repaint();
			
		}
	}

	/**
	 * Sets the hidden flag on the selected columns through the sheet editor. It then has the
	 * book-level editor refresh the same selected ranges and repaints the book view.
	 */
	private void setColumnsHidden(boolean isHidden) {
		CalcWindow window = (CalcWindow)CalcViewRegistry.getActiveFrame();
		SheetDocument sheet = window.getDocument2();

		CcDocEditor editor = sheet.getEditor();
		// The selection is read again from the sheet here instead of being passed in, so it is the
		// selection current at call time.
		editor.setColumnsHidden(sheet.getSelectedRanges(), isHidden);
		
		((CalcDocument)window.getBook()).getEditor().refresh(sheet.getSelectedRanges());
		
		window.getBookView().repaint();
	}

	protected String getIconPath() {
		return null;
	}

	protected String getText() {
		return UiResources.getLongDescription(68);
	}

	protected String getAccelerator() {
		return UiResources.getPopupMenuItem(9);
	}

	protected String getTooltip() {
		return UiResources.getMenuItem(66);
	}
	
	protected int getMnemonic() {
		// The mnemonic key is the first character of the localized resource string.
		return UiResources.getResourceString("ID_MNEMONIC_MENU_FORMAT_COL_UNHIDE").charAt(0);
	}
}
