/*
 * Sorts the current window's selected cells using the selection's column as the key, passing true
 * as the order flag to the document's applySearchOptions. The handler first blocks the sort with a
 * warning in read-only mode, or in protected mode when the sort range is not editable. Otherwise
 * it wraps the sort in a SelectionCompoundEdit and posts it to the view's undo manager, so a
 * single undo reverts the sort. Two known CalcException messages become dialogs. An EditException
 * closes and posts the partial edit, and then the cell editor decides whether to undo it.
 */
package com.tf.calc.action;

import com.tf.calc.dlgs.DlgOptions;
import com.tf.calc.CalcWindow;
import com.tf.calc.doc.CalcDocument;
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
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.MessageBox;
import com.tf.common.i18n.LocaleManager;

import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * "Ascending" data sort action.
 */
public class SortAscendingAction extends AbstractCalcAction  {
	
	/**
	 * Action's name.
	 */
	public static final String NAME = "SortAscendingAction";
	
	/**
	 * Static instance.
	 */
	public static final SortAscendingAction INSTANCE = 
			new SortAscendingAction(new ActionBinding[] { CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE,	CalcViewCutAction.INSTANCE, CalcViewWorksheetAction.INSTANCE, 
						CalcViewUndoAction.INSTANCE, CalcViewDeleteAction.INSTANCE, CalcViewSelectAllAction.INSTANCE } );
	
	/**
	 * Creates a new instance of SortAscendingAction
	 */
	public SortAscendingAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}
	
	/**
	 * sorts documend and handles exceptions during the sort.
	 *  - checks policy to know when to allow sort
	 *  - workds with undo
	 */
	public void actionPerformed(ActionEvent e) {
		// When no window is current, the action does nothing.
		CalcWindow wb = (CalcWindow) CalcViewRegistry.getCurrent();
		if (wb != null) {
			try {
				CalcSheetView cv = (CalcSheetView)wb.getBookView();
				ActiveSheet ds = wb.getDocument2();
				SelectionCompoundEdit cmpdEdit = null;
				try {
					RangeList selection = ds.getSelection();		
					// The sort range is taken before the policy check, so protection is tested
					// against the cells the sort would change.
					CcDocumentRowRange selRange = selection.getSortRange();	
					// Read-only mode blocks every sort. Protected mode blocks it only when the
					// sort range is not editable.
					if(CalcViewAccessor.ViewModes.isReadOnlyMode() || 
						(CalcViewAccessor.ViewModes.isProtectedMode() && !ds.getProtection().isEditable(selRange))) {
						MessageBox.show(wb.getBookView(), UiResources.getMessage(52), 
								wb.getApplicationName(), JOptionPane.WARNING_MESSAGE);
					} else {
		
						// The column of the selection is the sort key handed to applySearchOptions
						// below.
						int col = wb.getDocument2().getSelection().getColumn();
						
						// add undo
						cmpdEdit = new SelectionCompoundEdit("Ascending Sort", cv.getSheetView(), wb.getDocument2(), 
										(RangeList)wb.getDocument2().getSelection().clone());
						// The edit is built from a clone of the selection and opened before the
						// document changes. Undo can then restore the selection as it was before
						// the sort.
						cmpdEdit.addChildEdits();
		
						CalcDocument bk = (CalcDocument) wb.getBook();
						// applying the options according to choosen Dialog setting
						DlgOptions options = bk.getDialogSettings();	
						// The -1 arguments are passed as they stand. The remaining flags and the
						// labels come from the book's stored dialog settings, read through
						// options.mode.
						wb.getDocument2().applySearchOptions(col, true, -1, options.allowSelect, -1, options.allowFormat,
            				 options.initialized, options.dirty, bk.getLabels(options.mode));
		
						// Pushes the document's selection back into the sheet view after the sort.
						cv.getSheetView().applySelection(wb.getDocument2().getSelection());
						// end undo
						cmpdEdit.finishEdits();
						// finishEdits and end close the compound edit before posting, so the undo
						// manager receives one complete edit.
						cmpdEdit.end();
						cv.getUndoManager().postEdit(cmpdEdit);
						wb.getBookView().repaint();
					}
				} catch (CalcException e1) {
					// Only these two messages produce a dialog. Any other CalcException ends the
					// action with no message.
					if (e1.getMessage().equals("INVALID_MERGED_CELL")) {
						MessageBox.show(wb.getBookView(), UiResources.getCellMergeError(), "Warning", JOptionPane.WARNING_MESSAGE);
					} else if (e1.getMessage().equals("MULTIPLE_SELECTION")) {
						MessageBox.show(wb.getBookView(), UiResources.getMessage(13), wb.getApplicationName(), JOptionPane.ERROR_MESSAGE);
					}
				} catch (EditException ee) {
					// Closes and posts whatever the edit has recorded, then rethrows. The outer
					// handler can then undo it.
					cmpdEdit.end();
					cv.getUndoManager().postEdit(cmpdEdit);
					throw ee;
				}

			} catch (EditException ex) {
				// If handleEditException returns true, the active undo manager undoes its last
				// edit.
				CellEditorView view = (CellEditorView)wb.getBookView().getEditorView();
				if (view.handleEditException(ex)) {
					wb.getActiveUndoManager().undo();
				}
			}
		}
	}

	/**
	 * gets icon path
	 * 
	 * - return
	 * 	String icon fath
	 */
	protected String getIconPath() {
		// The Korean locale gets its own icon. Every other locale uses the default one.
		if(LocaleManager.getLocale().equals(Locale.KOREA)) {
			return "com/tf/calc/images/calc_SortAscending_18_kr.png";
		} else {
			return "com/tf/calc/images/calc_SortAscending_18.png";
		}		
	}
	
	/**
	 * gets text
	 * 
	 * - return
	 * 	String text
	 */
	protected String getText() {
		return UiResources.getLongDescription(86);
	}

	/**
	 * gets description
	 * 
	 * - return
	 * 	String description
	 */
	protected String getDescription() {
		return UiResources.getStandardToolTip(19);
	}
	
}
