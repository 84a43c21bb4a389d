/*
 * Merges, or discards merges in, the selected cell ranges and records an undo edit.
 * actionPerformed first snapshots the selection for undo and widens whole-row or whole-column
 * selections to the full sheet, then branches on the kind of selection. Ranges for which
 * hasDependents is true go through applyMergeEdit, which discards them. Other ranges must pass
 * confirmOverwrite and a safety check before mergeRanges. Every branch that does not return early
 * ends by posting the undo edit and firing cellData and selction events.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.CellRangeEditor;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.ClearRangeUndoEdit;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcedit.edit.CalcEditEdit;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.control.ActionBase;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewItalicAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.MessageBox;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

public class MergeAction extends AbstractCalcAction {

	/** Action name    */
    public static final String NAME = "MergeAction";
    
	/** Singleton instance. */
	public static final MergeAction INSTANCE 
			= new MergeAction(new ActionBinding[] {
				CalcViewCopyAction.INSTANCE,
				CalcViewPasteAction.INSTANCE,
	            CalcViewItalicAction.INSTANCE,
	            CalcViewWorksheetAction.INSTANCE,
	            CalcViewUndoAction.INSTANCE,
	            CalcViewDeleteAction.INSTANCE,
	            CalcViewSelectAllAction.INSTANCE
	});
	
	/**
	 * Finds the toolbar named Formatting inside the container and clears the selected state of
	 * this action's button when it is enabled, so the toggle does not stay pressed when nothing
	 * was merged.
	 */
	private void deselectMergeButton(Container toolbar) {
		
		ActionBase bar = (ActionBase)ViewUtils.findComponent( toolbar, "Formatting");
		if( bar != null) {
			
			AbstractButton mergeBtn = bar.getButton(this);
			if( mergeBtn != null && mergeBtn.isEnabled() ) {
				mergeBtn.setSelected(false);
			}
		}
	}
	
	public MergeAction(ActionBinding[] bindings) {
	    super(NAME, bindings);
	}
	
	   public void actionPerformed(ActionEvent e) {
	        
	        CalcWindow frame = (CalcWindow)CalcViewRegistry.getActiveFrame();
	        if (frame == null) {
	            return;
	        }

	        CalcSheetView view = (CalcSheetView) frame.getBookView();
	        SheetDocument doc = frame.getDocument2();
			RangeList ranges = doc.getSelection();

			// The undo edit gets a clone of the selection taken before it is widened or changed,
			// so undo works from the original ranges.
			ClearRangeUndoEdit undoEdit = new ClearRangeUndoEdit("merge",
					view, doc, (RangeList)ranges.clone());
			
			CellRangeEditor editor = doc.getHelper();
			// A selection of whole columns or whole rows is switched to merge mode, and its first
			// range is replaced by one covering row 0 to MAX_ROW and column 0 to MAX_COLUMN.
			if( (doc.getSelection().isWholeColumns() && ranges.isColumnSelection())  ||
				(doc.getSelection().isWholeRows() && ranges.isRowSelection()) ) {
				
				ranges.setMode( RangeList.MODE_MERGE);
				ranges.setRange(0, new CcDocumentRowRange( true, 0, true, 0, true, CcDocumentRowRange.MAX_ROW, true, CcDocumentRowRange.MAX_COLUMN));
			}
			// Kept so that mergeRanges and the last branch can put the selection back after the
			// edit.
			CcDocumentRowRange[] previousRanges = ranges.getRanges();
			
			// A list in merging mode, such as the widened whole-sheet case, skips confirmation and
			// the dependents check and applies the edit directly.
			if( ranges.isMerging()) {

				CalcEditEdit redit = new CalcEditEdit( doc);
				redit.setOptions( true, 16777216,
						true, (byte)0, false,	0, false, false, false, false, false, false);
				redit.apply( ranges);
				
			} else if( ranges.isMultiRange()) {
				
				// When merged cells overlap the selection, the multi-range case discards, otherwise
				// it asks and then merges.
				if( editor.hasDependents(ranges.getRanges()) ) {
					
					applyMergeEdit(doc, ranges, editor);
				}
				else {
					
					if( confirmOverwrite(frame, editor, ranges.getRanges()) == false) {
						return;
					}
					
					// Checked after confirmation, so the user can answer yes and still get message
					// 50 with no merge.
					if( CellRangeEditor.isSafeToEdit( doc, ranges) == false ) {

						UiResources.showMessage(50);
						return;
					}
					
					mergeRanges(frame, doc, ranges, editor, previousRanges);
				}
			} else if( ranges.isSingleRange()) {
				
				// A single range with nothing to discard leaves nothing to do: the toolbar button
				// is released and the method returns without posting undo or events.
				if( editor.hasDependents(ranges.getRanges()) == false ) {
					
					deselectMergeButton((Container)frame);
					return;
				}
				applyMergeEdit(doc, ranges, editor);
			} else {
				
				// The remaining selections follow the multi-range steps, but also restore the
				// previous ranges and refresh the sheet view afterwards.
				if( editor.hasDependents(ranges.getRanges()) ) {
					
					applyMergeEdit(doc, ranges, editor); 
					ranges.restoreRanges( previousRanges );
					view.getSheetView().refresh( ranges);
				}
				else {
					
					if( confirmOverwrite(frame, editor, ranges.getRanges()) == false) {
						return;
					}
					
					if( CellRangeEditor.isSafeToEdit( doc, ranges) == false ) {

						UiResources.showMessage(50);
						return;
					}
					mergeRanges(frame, doc, ranges, editor, previousRanges);
					view.getSheetView().refresh( ranges);

				}
			}
			
			// Posted after whichever branch ran; the branches that returned early leave undoEdit
			// unposted.
			view.getUndoSupport().postEdit( undoEdit );
			// Both events name ClearContentsAction.class as their source instead of this action.
			frame.propertyChange( new CalcPropertyEvent( ClearContentsAction.class, "cellData", null, null)); 
			frame.propertyChange( new CalcPropertyEvent( ClearContentsAction.class, "selction", null, null));
			view.requestFocus();
			view.repaint();
			editor = null;
			doc = null;
	    }
	   
		/**
		 * Discards the merges in the ranges through discardRangesWith, using a CalcEditEdit whose
		 * options differ from those of the merge edit.
		 */
		private void applyMergeEdit(SheetDocument doc, RangeList ranges, CellRangeEditor editor) {

			CalcEditEdit edit = new CalcEditEdit( doc);
			edit.setOptions(true, 0, 
					false, (byte)0, 
					false, 0, 
					true, false, false, false, false, false);
			
			editor.discardRangesWith(ranges, edit);
		}
		
		/**
		 * Asks the user only when anyBlocked reports a blocked range; otherwise the answer
		 * defaults to yes. Any result other than NO_OPTION or CANCEL_OPTION counts as consent.
		 */
		private boolean confirmOverwrite(CalcWindow frame, CellRangeEditor editor, CcDocumentRowRange ranges[]) {

			int merge_option = JOptionPane.YES_OPTION;
			if( editor.anyBlocked(ranges)) {
				
				String str = UiResources.getMessage( 22);
				merge_option = MessageBox.showConfirmDialog( (Component)frame, str, frame.getApplicationName(), 0);
			}
			if( merge_option == JOptionPane.CANCEL_OPTION
				|| merge_option == JOptionPane.NO_OPTION ) {

				return false;
			}
			return true;
		}

		/**
		 * Merges the ranges through editRangesWith, using a CalcEditEdit set up with the value
		 * 16777216, then puts previousRanges back into the selection.
		 */
		private void mergeRanges(CalcWindow frame, SheetDocument doc, RangeList ranges, CellRangeEditor editor, CcDocumentRowRange[] previousRanges) {

			CalcEditEdit redit = new CalcEditEdit( doc);	
			redit.setOptions( true, 16777216,
				true, (byte)0, false, 0, true, true, false, false, false, false);
			// An exception is ignored; the cells are already changed, so the previous selection is
			// restored either way and the caller still posts undo.
			try{
				editor.editRangesWith( ranges, redit);
			}catch( Exception ex) {
				
			}
			ranges.restoreRanges( previousRanges );
		}
		
	    protected String getIconPath(){ return "com/tf/calc/images/calc_MergeAndCenter_18.png"; }
	    protected String getName(){ return UiResources.getMenuItem(96); }
	    protected String getShortDescription()	{ return UiResources.getFormattingToolTip(10); }
}
