/*
 * Clears the active sheet by asking CellShiftEdit to delete rows and then columns, then removes
 * every drawing shape from the sheet's shape list. A ShapeRangeEdit, built from a clone of the
 * selection before anything changes, is posted to the view's undo support once all deletions
 * succeed. The view is then repainted. The constructor is private, so callers reach the class
 * through INSTANCE. DeleteAction dispatches to it when the selection covers the entire sheet.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.edit.CellShiftEdit;
import com.tf.calc.undo.ShapeRangeEdit;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcedit.ui.EditResourceStrings;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewImageAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.ccdoc.RangeList;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

public class DeleteAllAction extends AbstractCalcAction {
	public static final String ACTION_NAME = "DeleteAllAction";
	public static final DeleteAllAction INSTANCE = new DeleteAllAction(new ActionBinding[] {
		CalcViewPasteAction.INSTANCE,
		CalcViewImageAction.INSTANCE
	});
	
	private DeleteAllAction(ActionBinding[] actionBindings) {
		super(ACTION_NAME, actionBindings);
	}
	
	public void actionPerformed(ActionEvent e) {
		// The active frame is dereferenced directly, so this action assumes one exists.
		CalcSheetView sheetView = (CalcSheetView) CalcViewRegistry.getActiveFrame().getBookView();
		SheetDocument sheetDoc = (SheetDocument) sheetView.getActiveSheet();
		// The undo edit is constructed before any deletion, from a clone of the selection at that
		// moment.
		ShapeRangeEdit shapeRangeEdit = new ShapeRangeEdit("delete all !", sheetView, sheetDoc, (RangeList) (sheetDoc.getSelectedRanges().clone()));
		
		CellShiftEdit shiftEdit = new CellShiftEdit((CalcWindow)CalcViewRegistry.getActiveFrame());
		
		try {
			// Rows are deleted before columns. If either throws, the remaining steps are skipped and
			// no undo edit is posted.
			shiftEdit.deleteRows();
			shiftEdit.deleteColumns();
		} catch (Exception ex) {
			ex.printStackTrace();
			sheetView.repaint();
			return;
		}
		
		IShapeList shapes = sheetDoc.getShapeList();
		ArrayList list = null;
		// Shapes are first copied to a separate list and then removed from it. Removing by index
		// from the live list would shift later shapes down: with shapes A, B, C, removing index 0
		// and then index 1 would take A and C and leave B.
		if (shapes.getShapeCount() > 0) {
			list = new ArrayList();
			for (int i = 0; i < shapes.getShapeCount(); i++) {
				list.add(shapes.getShape(i));	
			}
			for (int i = 0; i < list.size(); i++) {
				shapes.removeShape((DrawingShape) list.get(i));
			}			
		}
		
		sheetView.getUndoSupport().postEdit(shapeRangeEdit);
		sheetView.repaint();
	}

	protected String getIconPath() {
		return null;
	}
	
	protected String getText(){
		// getText returns null, so this action has no menu text of its own; only its tooltip and
		// mnemonic come from the edit resource strings.
		return null;
	}

	protected String getToolTipText() {
		return EditResourceStrings.getToolTip(4);
	}

	protected int getMnemonic() {
        return EditResourceStrings.getResourceString("ID_MNEMONIC_MENU_EDIT_DELETE").charAt(0); //$NON-NLS-1$
	}
}
