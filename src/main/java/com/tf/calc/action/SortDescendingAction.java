/*
 * Sorts the current window's selected cells in the order opposite to the ascending action, passing
 * false as the order flag to applySearchOptions with the selection's column as the key. A
 * read-only view, or a protected sheet whose sort range is not editable, gets a warning and the
 * method returns early. Otherwise the sort runs inside a SelectionCompoundEdit that is posted to
 * the view's undo manager. Focus then returns to the sheet view. CalcException and EditException
 * are handled the same way as in the ascending action.
 */
package com.tf.calc.action;

import com.tf.calc.dlgs.DlgOptions;
import com.tf.calc.CalcWindow;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.SelectionCompoundEdit;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellEditorView;
import com.tf.calcedit.exception.EditException;
import com.tf.calc.exception.CalcException;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewCutAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.view.CalcViewAccessor;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.MessageBox;
import com.tf.common.i18n.LocaleManager;

import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * "Descending" data sort action.
 */
public class SortDescendingAction extends AbstractCalcAction {
	
	/**
	 * Action's name.
	 */
	public static final String NAME = "SortDescendingAction";
	
	/**
	 * Static instance.
	 */
	public static final SortDescendingAction INSTANCE 
				= new SortDescendingAction ( new ActionBinding[] {	CalcViewCopyAction.INSTANCE,		
					CalcViewPasteAction.INSTANCE,	CalcViewCutAction.INSTANCE, 
					CalcViewWorksheetAction.INSTANCE, CalcViewUndoAction.INSTANCE,	
					CalcViewDeleteAction.INSTANCE, CalcViewSelectAllAction.INSTANCE } );

	/**
	 * Creates a new instance of SortDescendingAction
	 */
	public SortDescendingAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}
 

	/**
	 * Applies the descending sort to the current selection as one undoable step, or shows a
	 * warning or error dialog instead.
	 */
	public void actionPerformed(ActionEvent e) {
		CalcWindow wb = (CalcWindow) CalcViewRegistry.getCurrent();
		if (wb != null) {
			// The sheet document is read once, before the try, and is used for the selection, the
			// protection check and the sort itself.
			SheetDocument ds = wb.getDocument2();
			try {
				CalcSheetView cv = (CalcSheetView)wb.getBookView();
				SelectionCompoundEdit cmpdEdit = null;
				try {
					RangeList selection = ds.getSelection();			
					// The sort range is needed only for the protection check below.
					CcDocumentRowRange selRange = selection.getSortRange();
					
					// Read-only mode always blocks the sort. Protected mode blocks it only when
					// the sort range is not editable.
					if(CalcViewAccessor.ViewModes.isReadOnlyMode()
							|| (CalcViewAccessor.ViewModes.isProtectedMode() && !ds.getProtection().isEditable(selRange))) {
						MessageBox.show(wb.getBookView(), UiResources.getMessage(52), 
								wb.getApplicationName(), JOptionPane.WARNING_MESSAGE);
						// Returning here leaves cmpdEdit null, so no undo entry is created for a
						// blocked sort.
						return;
					}
	
					// The selection's column is the key passed to applySearchOptions.
					int col = selection.getColumn();
					
					// add undo
					cmpdEdit = new SelectionCompoundEdit("Descending Sort", cv.getSheetView(), 
										ds, (RangeList)ds.getSelection().clone());
					// The edit holds a clone of the selection and is opened before the document is
					// sorted, so undo can restore both.
					cmpdEdit.addChildEdits();
	
					CalcDocument bk = (CalcDocument) wb.getBook();
					// applying the options according to choosen Dialog setting
					DlgOptions options = bk.getDialogSettings();		
					// false marks descending order; the ascending action passes true in this
					// position. The other arguments come from the book's dialog settings.
					ds.applySearchOptions(col, false, -1, options.allowSelect, -1, options.allowFormat,
            				 options.initialized, options.dirty, bk.getLabels(options.mode));
	
					// Copies the document's updated selection into the sheet view.
					cv.getSheetView().applySelection(ds.getSelection());
					// end undo
					cmpdEdit.finishEdits();
					// The edit is finished and ended before it is posted, so it reaches the undo
					// manager complete.
					cmpdEdit.end();
					cv.getUndoManager().postEdit(cmpdEdit);
					wb.getBookView().repaint();
					// Gives focus back to the sheet view once the sort is done.
					cv.requestFocus();
				} catch (CalcException e1) {
					// Only these two messages show a dialog. Any other CalcException is absorbed
					// with no message.
					if (e1.getMessage().equals("INVALID_MERGED_CELL")) {
						MessageBox.show(wb.getBookView(), UiResources.getCellMergeError(), "Warning", JOptionPane.WARNING_MESSAGE);
					} else if (e1.getMessage().equals("MULTIPLE_SELECTION")) {
						MessageBox.show(wb.getBookView(), UiResources.getMessage(13), wb.getApplicationName(), JOptionPane.ERROR_MESSAGE);
					}
				} catch (EditException ee) {
					// Posts the partial edit, then rethrows. The outer catch can then undo the
					// sort through the undo manager.
					cmpdEdit.end();
					cv.getUndoManager().postEdit(cmpdEdit);
					throw ee;
				}

			} catch (EditException ex) {
				CellEditorView view = (CellEditorView)wb.getBookView().getEditorView();
				// The editor view decides, and when it returns true the active undo manager
				// reverts its last edit.
				if (view.handleEditException(ex)) {
					wb.getActiveUndoManager().undo();
				}
			}
		}
	}

	/**
	 * gets icon path
	 * 
	 * return
	 * 	String icon path
	 */
	protected String getIconPath() {
		// The Korean locale loads its own icon. All others use the default.
		if(LocaleManager.getLocale().equals(Locale.KOREA)) {
			return "com/tf/calc/images/calc_SortDescending_18_kr.png";
		} else {
			return "com/tf/calc/images/calc_SortDescending_18.png";
		}
	}
	
	/**
	 * gets text
	 * 
	 * return
	 * 	String text
	 */
	protected String getText() {
		return UiResources.getLongDescription(87);
	}
	
	/**
	 * gets description
	 * 
	 * return
	 * 	String description
	 */
	protected String getDescription() {
		return UiResources.getStandardToolTip(20);
	}
	
}
