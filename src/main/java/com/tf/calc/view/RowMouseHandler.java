package com.tf.calc.view;

import com.tf.calc.action.PasteAction;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.edit.PasteSpecialOptions;
import com.tf.calc.undo.RowColumnUndoEdit;
import com.tf.calcedit.edit.PasteSpecialOption;
import com.tf.calcedit.view.CalcEditRowAdapter;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.edit.CVClipboard;
import com.tf.calcview.edit.CVEditTransfer;
import com.tf.calcview.edit.CVSelectionEdit;
import com.tf.calcview.view.CalcViewAccessor;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.RangeList;
import com.tf.common.swing.MouseUtils;
import com.tf.common.util.Platform;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Row header mouse handling: selection, context popup, rectangular drag, resize undo, double-click
 * selection, and paste after copy or cut.
 */
public class RowMouseHandler extends CalcEditRowAdapter{
	
	private final CalcSheetView2 owner;

	/** a flag for when the row popup is shown to signal that selection of rows should not occur */
	private boolean popupPending;
	
	/** is creating selection by dragging */
	private boolean selectingRows;
	
	/** previous mouse y-position */
	private int pressY;
	
	/**
	 * Create a new row mouse handler for specified view.
	 * @param view the sheet view.
	 */
	public RowMouseHandler(CalcSheetView2 view) {
		super(view);
		owner = view;
		
		popupPending = false;
		selectingRows = false;
	}
	
	/**
	 * Nothing is selectable in read-only mode. On a protected sheet, locked rows are refused.
	 */
	private boolean canSelect(int row) {
		
		if (CalcViewAccessor.ViewModes.isReadOnly()) {
			return false;
		}
		
		if (CalcViewAccessor.ViewModes.isProtected()) {
			if (CalcSheetView2.getBook(owner).getActiveSheet().getProtection().isRowLocked(row)) {
				return false;
			}
		}
		
		return true;
	}
	
	public void mousePressed(MouseEvent e) {

		// do not mouse pressed when column width adjusting
		if (CalcMouseHandler.isResizeHandlerActive())
			return;
			
		ActiveSheet activeSheet = CalcSheetView2.getBookModel(owner).getActiveSheet();
		
		// Clear selected autofilter
		activeSheet.getFilterModel().getAutoFilter().setSelected(false);
		
		// Recorded before the rename check, so it is updated even when the press is dropped.
		pressY = e.getY();
		
		if (!CalcSheetView2.getSheetTabBar(owner).commitRename()) {
			return;
		}

		// When it is right mouse button, active popup flag
		boolean isMac = Platform.isMac();
		if ((isMac && (e.isControlDown() || MouseUtils.isPopupGesture(e))) 
				|| (!isMac && SwingUtilities.isRightMouseButton(e))) 
		{
			popupPending = true;
		} 
		
		int row = headerIndexAt(e.getY());
		
		if (row == -1 || CalcSheetView2.getCanvas(owner).getSheetView().isEditing()) {
			
			resizing = false;
			
			// A sheet with no rows has nothing to select.
			if (activeSheet.getRowCount() == 0) {
				return;
			}
			
			int rowe = rowAtY(e.getY());
			
			// Only row indexes 0 to 0xFFFF (65535) are accepted.
			if (rowe < 0 || rowe > ActiveSheet.MAX_ROW) {
				return;
			}
			
			if (canSelect(rowe)) {
				anchorRow = rowe;
				CalcSheetView2.setAnchorMode(owner, 1);
				
				if (!popupPending || !activeSheet.getSelection().isRowSelection() || !activeSheet.getSelection().containsRow(rowe)) {
					// run select by parent class
					selectRow(e, rowe);
				}
			}
			
			fireSelectionChanged(e);
			
			return;
		}
		
		/* Rectangular selection mode */
		if (popupPending || !CalcViewAccessor.ViewModes.isRowRangeMode()) {
			
			if (canSelect(row)) {
				CalcSheetView2.setSelectMode(owner, 1);
				if (!popupPending || !activeSheet.getSelection().isRowSelection() || !activeSheet.getSelection().containsRow(row)) {
					// run select by parent class
					selectRow(e, row);
				}
			}
			
			fireSelectionChanged(e);
			
		} else {
			// dragging is rectangular selection
			selectingRows = true;
			CalcSheetView2.setDragMode(owner, 2);
			
			startRectangleSelection(e, row);
		}
	}
	
	/**
	 * Shows the row context menu at the mouse position, only for popup presses and never while a
	 * cell editor is active.
	 */
	private void fireSelectionChanged(MouseEvent e) {
		
		if (popupPending) {
			CalcSheetView sheetView = (CalcSheetView)CalcSheetView2.getPopupCanvas(owner).getSheetView();
			
			if (sheetView.isEditing() && sheetView.getActiveEditor() != null) {
				return;
			}
				
			sheetView.getContextMenu().show(2, owner, e.getX(), e.getY());
		}
	}
	
	public void mouseMoved(MouseEvent e) {
		// do not mouse moved when row height adjusting
		if (!CalcMouseHandler.isResizeHandlerActive()) {
			super.mouseMoved(e);
		}
	}
	
	public final void mouseReleased(MouseEvent e){
		
		// The resize is recorded as an undoable edit, capturing state around super.mouseReleased.
		if (resizing) {
			RowColumnUndoEdit edit = createSelectionEdit(e);
			
			edit.captureBefore();
			super.mouseReleased(e);
			edit.captureAfter();
			
			CalcSheetView2.getSheetControl(owner).getUndoSupport().postEdit(edit);
		} else if (!resizing) {
			super.mouseReleased(e);
			// after a copy or cut, paste special into the selection
			CVEditTransfer cvTr = CVClipboard.clipboard.getContents();
			if(cvTr instanceof CVSelectionEdit				// 내부 경우
					&& ((cvTr.getType() == 2) || (cvTr.getType() == 3)) ) {		// 복사/잘라내기가 이루어진 후일 경우
				pasteSpecial();
			}
		}
		
		// Both flags are reset on every release so the next press starts clean.
		popupPending = false;
		selectingRows = false;
	}

	private void pasteSpecial() {
		PasteSpecialOptions options = new PasteSpecialOptions();
		
		ActiveSheet activeSheet = CalcSheetView2.getBookData(owner).getActiveSheet();
		RangeList ranges = activeSheet.getSelection();// 붙여넣기 영역 지정
		
		options.put("bookView", CalcViewRegistry.getInstance().getBookView());
		options.put("sheet", activeSheet);
		options.put("ranges", ranges.getRanges());
		
		PasteSpecialOption pasteSpecial = new PasteSpecialOption();
		pasteSpecial.setType(4);
		options.put("pasteSpecial", pasteSpecial);
		
		PasteAction.INSTANCE.pasteUndoable(options);
	}

	/**
	 * Rows covered by the resize undo edit. A row-range selection containing the start or end row
	 * contributes its whole span. Otherwise, when start <= end, only the start row is used.
	 */
	private RowColumnUndoEdit createSelectionEdit(MouseEvent e) {
		
		int startRow = headerIndexAt(dragStart + dragOffset);
		int endRow = rowAtY(e.getY() - dragOffset);

		if (CalcSheetView2.getSheetDocument(owner).getSelection().isRowRange()
			&& (CalcSheetView2.getSheetDocument(owner).getSelection().containsRow(startRow) || CalcSheetView2.getSheetDocument(owner).getSelection().containsRow(endRow))) {
			startRow = CalcSheetView2.getSheetDocument(owner).getSelection().getFirstRow();
			endRow = CalcSheetView2.getSheetDocument(owner).getSelection().getLastRow();
		} else if (startRow <= endRow) {
			endRow = startRow;
		}

		RowColumnUndoEdit edit = new RowColumnUndoEdit(
			CalcSheetView2.getSheetControl(owner).getUndoContext(), CalcSheetView2.getSheetDocument(owner), 
			CalcSheetView2.getSheetDocument(owner).getSelection(), startRow, endRow);

		return edit;
	}
	
	public void mouseClicked(MouseEvent e) {
		
		// This handles a left-button double-click.
		if (e.getClickCount() == 2 && (e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) { 
			int row = headerIndexAt(e.getY());

			if (row != -1) {
				SheetDocument doc = CalcSheetView2.getSheetDocument(owner);
				RangeList ranges = doc.getSelection();
				
				CellRange range;
				
				// A clicked row inside the current row-range selection keeps that whole selection.
				// Otherwise the single row over columns 0 to 255 is selected.
				if (ranges.includesRow(row) && ranges.isRowRange()) {
					range = ranges;
				} else {
					range = new CellRange(doc.getSheetIndex(), row, 0, row, ActiveSheet.MAX_COLUMN);
				}

				((SelectionView) CalcSheetView2.getSelectionTarget(owner)).selectRange(range);
				// Goes through this class's mouseMoved, which does nothing while a resize handler
				// is active.
				mouseMoved(e);
			}
		}

		// The superclass receives every click, including double-clicks handled above.
		super.mouseClicked(e);
	}

	public void mouseDragged(MouseEvent e){

		// do not mouseMoved when row adjusting
		if (CalcMouseHandler.isResizeHandlerActive())
			return;

		// don't allow dragging when mouse down was over popup action on row
		if (popupPending)
			return;
	
		// don't create selection by mouse dragging when clicked in a locked row
		if (!selectingRows && !canSelect(rowAtY(e.getY())))
			return;
		
		super.mouseDragged(e);
	}
	
}// end class
