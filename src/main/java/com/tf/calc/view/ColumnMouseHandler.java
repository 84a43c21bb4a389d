package com.tf.calc.view;

import com.tf.calc.action.PasteAction;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.edit.PasteSpecialOptions;
import com.tf.calcedit.edit.PasteSpecialOption;
import com.tf.calcedit.undo.UndoableSelectionEdit;
import com.tf.calcedit.view.CalcEditMouseAdapter;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.edit.CVClipboard;
import com.tf.calcview.edit.CVEditTransfer;
import com.tf.calcview.edit.CVSelectionEdit;
import com.tf.calcview.view.CalcViewAccessor;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.RangeList;
import com.tf.common.swing.MouseUtils;
import com.tf.common.util.Platform;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Column header mouse handling: selection, context popup, rectangular drag, resize undo, and paste
 * after copy or cut.
 */
public class ColumnMouseHandler extends CalcEditMouseAdapter{
	
	private final CalcCellView owner;

	/** a context flag for when the column header popup is shown to signal that selection of columns should not occur */
	private boolean popupPending;
	
	/** is creating rectangular selection by dragging */
	private boolean selectingCells;
	
	/**
	 * Create a new column mouse handler for specified view.
	 * @param view the sheet view.
	 */
	public ColumnMouseHandler(CalcCellView view) {
		super(view);
		owner = view;
		
		popupPending = false;
		selectingCells = false;
	}

	/**
	 * Nothing is selectable in read-only mode. On a protected sheet, locked columns are refused,
	 * while unprotected sheets allow any column.
	 */
	private boolean canSelect(int column) {
		
		if (CalcViewAccessor.ViewModes.isReadOnly()) {
			return false;
		}
		
		if (CalcViewAccessor.ViewModes.isProtected()) {
			if (CalcCellView.getBook(owner).getActiveSheet().getProtection().isColumnLocked(column)) {
				return false;
			}
		}
		
		return true;
	}
	
	public void mousePressed(MouseEvent e) {
		
		// The press is ignored while a resize handler is active, so an ongoing resize is not
		// disturbed.
		if (CalcMouseHandler.isResizeHandlerActive())
			return;
			
		ActiveSheet activeSheet = CalcCellView.getBookModel(owner).getActiveSheet();
		
		// Clear selected autofilter
		activeSheet.getFilterModel().getAutoFilter().setSelected(false);
		
		// Commit sheet rename editor
		SheetTabBar sheetTabBar = (SheetTabBar)(((CalcSheetView) owner.getParent()).getTabBar());

		// When commitRename returns false, the press is dropped and nothing is selected.
		if (!sheetTabBar.commitRename()) {
			return;
		}
		
		// When it is right mouse button, active popup flag
		boolean isMac = Platform.isMac();
		// On Mac, Control-click or the platform popup gesture counts as a popup request. Elsewhere
		// only the right button does.
		if ((isMac && (e.isControlDown() || MouseUtils.isPopupGesture(e))) || 
			 (!isMac && SwingUtilities.isRightMouseButton(e))) 
		{
			popupPending = true;
		}
		
		int column = headerIndexAt(e.getX());
		
		// Outside a header cell, or while a cell is being edited, only plain column selection
		// happens: no resize and no range drag.
		if (column == -1 || CalcCellView.getCanvas(owner).getSheetView().isEditing()) {

			resizing = false;
			
			int columne = CalcCellView.columnAtX(owner, e.getX());
			
			// Only column indexes 0 to 0xFF (255) are accepted.
			if (columne < 0 || columne > ActiveSheet.MAX_COLUMN) {
				return;
			}
			
			if (canSelect(columne)) {
				anchorColumn = columne;
				CalcCellView.setAnchorMode(owner, 1);
			
				// Keep the current selection when the popup is requested on a selected column.
				if (!popupPending || !activeSheet.getSelection().isColumnSelection() || !activeSheet.getSelection().containsColumn(columne)) {
					// run select by parent class
					selectColumn(e, columne);
				}
			}
				
			// Runs even when the column could not be selected, so the popup still appears on
			// locked columns.
			fireSelectionChanged(e);
			
			return;
		}
		
		/* Rectangular selection mode */
		if (popupPending || !CalcViewAccessor.ViewModes.isColumnRangeMode()) {
			
			if (canSelect(column)) {
				CalcCellView.setSelectMode(owner, 1);
				// Keep the current selection when the popup is requested on a selected column.
				if (!popupPending || !activeSheet.getSelection().isColumnSelection() || !activeSheet.getSelection().containsColumn(column)) {
					// run select by parent class
					selectColumn(e, column);
				}
			}
			
			fireSelectionChanged(e);
		} else {
			// dragging is rectangular selection
			selectingCells = true;
			CalcCellView.setDragMode(owner, 2);
			
			startRectangleSelection(e, column);
		}
	}

	/**
	 * Shows the column context menu at the mouse position, only for popup presses and never while
	 * a cell editor is active.
	 */
	private void fireSelectionChanged(MouseEvent e) {
		
		if (popupPending) {
			CalcSheetView sheetView = (CalcSheetView)CalcCellView.getPopupCanvas(owner).getSheetView();
			
			if (sheetView.isEditing() && sheetView.getActiveEditor() != null) {
				return;
			}
				
			sheetView.getContextMenu().show(3, owner, e.getX(), e.getY());
		}
	}
	
	public final void mouseReleased(MouseEvent e){
		CalcSheetView sheetView = (CalcSheetView)(CalcCellView.getGridCanvas(owner).getSheetView());
		SheetDocument document = (SheetDocument)sheetView.getActiveSheet();
		
		// The resize is recorded as an undoable edit. State is captured before and after
		// super.mouseReleased applies it.
		if (resizing) {
			UndoableSelectionEdit edit = createSelectionEdit(e);

			edit.captureBefore();
			super.mouseReleased(e);
			edit.captureAfter();

			sheetView.getUndoSupport().postEdit(edit);

		} else {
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
		selectingCells = false;
	}

	/**
	 * Columns covered by the resize undo edit. A column-range selection containing the start or
	 * end column contributes its whole span. Otherwise, when start <= end, only the start column
	 * is used.
	 */
	private UndoableSelectionEdit createSelectionEdit(MouseEvent e) {
		
		int startColumn = headerIndexAt(dragStart + dragOffset);
		int endColumn = CalcCellView.endColumnAtX(owner, e.getX() - dragOffset);

		RangeList ranges = CalcCellView.getSheetDocument(owner).getSelection();
		if (ranges.isColumnRange() && (ranges.containsColumn(startColumn) || ranges.containsColumn(endColumn))) {
			startColumn = ranges.getFirstColumn();
			endColumn = ranges.getLastColumn();
		} else if (startColumn <= endColumn) {
			endColumn = startColumn;
		}

		UndoableSelectionEdit edit = new UndoableSelectionEdit(
			CalcCellView.getSheetControl(owner).getUndoContext(), CalcCellView.getSheetDocument(owner), ranges, startColumn, endColumn);

		return edit;
	}

	private void pasteSpecial() {
		PasteSpecialOptions options = new PasteSpecialOptions();
		
		ActiveSheet activeSheet = CalcCellView.getBookData(owner).getActiveSheet();
		RangeList ranges = activeSheet.getSelection();// 붙여넣기 영역 지정
		
		options.put("bookView", CalcViewRegistry.getInstance().getBookView());
		options.put("sheet", activeSheet);
		options.put("ranges", ranges.getRanges());
		
		PasteSpecialOption pasteSpecial = new PasteSpecialOption();
		pasteSpecial.setType(4);
		options.put("pasteSpecial", pasteSpecial);
		
		PasteAction.INSTANCE.pasteUndoable(options);
	}
	
	public void mouseMoved(MouseEvent e) {
		
		// do not mouse moved when column width adjusting
		if (!CalcMouseHandler.isResizeHandlerActive())
			super.mouseMoved(e);
	}

	public void mouseDragged(MouseEvent e){
		
		// Set before the early returns, so dragging is flagged even when the drag is ignored.
		owner.setDragging(true);
		
		// do not mouse drag when column width adjusting
		if (CalcMouseHandler.isResizeHandlerActive())
			return;
			
		// don't allow dragging when mouse down was over popup action on column
		if (popupPending)
			return;
	
		// don't create selection by mouse dragging when clicked in a locked column
		if (!selectingCells && !canSelect(CalcCellView.dragColumnAtX(owner, e.getX()))) {
			return;
		}
			
		super.mouseDragged(e);
	}
	
}// end class
