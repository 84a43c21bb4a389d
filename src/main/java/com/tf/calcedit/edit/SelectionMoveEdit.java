package com.tf.calcedit.edit;

import com.tf.calc.edit.SheetClipboard;
import com.tf.calcedit.doc.SheetBase;
import com.tf.calcedit.view.CalcEditBookView;
import com.tf.calcview.edit.CVClipboard;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CcSheet;
import com.tf.ccdoc.RangeList;
import com.tf.ccdoc.SheetItem;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccutil.NumericValue;

import java.util.HashMap;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Pastes copied or cut cells (a {@link SheetClipboard}) at the top-left cell of the target
 * selection: the target range gets the size of the clipboard. A cut moves the cells: the source
 * cells the target does not cover are cleared and the clipboard is emptied. The run is readOptions,
 * prepareData, validateEdit, createUndo, checkMove (which ends with finishMove), applyMove
 * (moveCells) and afterMove.
 */
public class SelectionMoveEdit extends ClipboardEdit implements EditAction {

	protected CalcEditBookView sourceView;

	protected SheetBase sourceSheet;

	protected CcDocumentRowRange sourceRange;

	protected CalcEditBookView targetView;

	protected SheetBase targetSheet;

	/** The target: the clipboard's size at the top-left cell of the selection. */
	protected CcDocumentRowRange targetRange;

	protected int targetRow;

	protected int targetColumn;

	/** The copied cells and their size. */
	protected SheetClipboard clipboard;

	protected int rowCount;

	protected int columnCount;

	/** Copy mode of the copy data: 0 copy, 1 cut. */
	protected int editMode;

	protected boolean cut;

	/** The sheet the cells were cut from, or null for a copy. */
	protected SheetBase cutSheet;

	/** True when the cells come from saved content rather than from a sheet of an open view. */
	protected boolean fromExternal;

	/** The area the pasted objects are placed in (the target range). */
	protected CcDocumentRowRange options;

	protected AbstractUndoableEdit undo;

	private boolean undoable;

	private boolean done;

	private final Map styleMap = new HashMap();

	public SelectionMoveEdit(CVSelectionCopyData data) {
		super(data);
	}

	private CVSelectionCopyData data() {
		return (CVSelectionCopyData) copyData;
	}

	public void execute(EditRequest request) {
		done = false;
		undo = null;
		readOptions(request);
		if (targetSheet == null || targetRange == null) {
			return;
		}
		prepareData();
		if (clipboard == null) {
			return;
		}
		targetRange = new CcDocumentRowRange(targetRow, targetColumn,
				targetRow + Math.max(1, rowCount) - 1, targetColumn + Math.max(1, columnCount) - 1);
		options = (CcDocumentRowRange) targetRange.clone();
		if (!validateEdit()) {
			return;
		}
		createUndo();
		if (!checkMove()) {
			return;
		}
		applyMove();
		afterMove();
		done = true;
	}

	public AbstractUndoableEdit getUndoEdit() {
		return done && undoable ? undo : null;
	}

	public CcDocumentRowRange getRange() {
		return sourceRange;
	}

	public CcDocumentRowRange getDestination() {
		return targetRange;
	}

	/** Reads the target view, sheet and top-left cell from the request and the source from the copy data. */
	protected void readOptions(EditRequest request) {
		undoable = request.isUndoable();
		Object v = request.get("bookView");
		targetView = v instanceof CalcEditBookView ? (CalcEditBookView) v : null;
		Object s = request.get("sheet");
		ActiveSheet ts = s instanceof ActiveSheet ? (ActiveSheet) s : targetView != null ? targetView.getSheet() : null;
		targetSheet = ts instanceof SheetBase ? (SheetBase) ts : null;
		Object r = request.get("ranges");
		CcDocumentRowRange first = r instanceof CcDocumentRowRange[] && ((CcDocumentRowRange[]) r).length > 0
				? ((CcDocumentRowRange[]) r)[0] : r instanceof CcDocumentRowRange ? (CcDocumentRowRange) r
				: targetSheet != null ? targetSheet.getSelection().getFirstRange() : null;
		targetRange = first == null ? null : (CcDocumentRowRange) first.clone();
		if (targetRange != null) {
			targetRow = targetRange.getFirstRow();
			targetColumn = targetRange.getFirstColumn();
		}

		CVSelectionCopyData data = data();
		editMode = data.getMode();
		cut = editMode == 1;
		BaseBookView sv = data.getBookView();
		sourceView = sv instanceof CalcEditBookView ? (CalcEditBookView) sv : targetView;
		ActiveSheet ss = data.getSheet();
		sourceSheet = ss instanceof SheetBase ? (SheetBase) ss : null;
		CcDocumentRowRange[] ranges = data.getRanges();
		sourceRange = ranges.length > 0 ? (CcDocumentRowRange) ranges[0].clone() : null;
		Object src = data.getSource();
		fromExternal = !(src instanceof BaseBookView) || sourceSheet == null;
		if (data.getClipboard() instanceof SheetClipboard) {
			clipboard = data.getClipboard();
		}
		if (sourceSheet == null && clipboard != null && clipboard.getSheet() instanceof SheetBase) {
			sourceSheet = (SheetBase) clipboard.getSheet();
		}
		if (sourceRange == null && clipboard != null) {
			sourceRange = (CcDocumentRowRange) clipboard.getRange().clone();
		}
		cutSheet = cut ? sourceSheet : null;
	}

	/** Takes the clipboard from the copy data, or copies the source range. */
	protected void prepareData() {
		if (clipboard == null && sourceSheet != null && sourceRange != null) {
			clipboard = new SheetClipboard(sourceView != null ? sourceView.getRangeSet() : null, sourceSheet,
					sourceRange, cut);
		}
		if (clipboard != null) {
			rowCount = clipboard.getRowCount();
			columnCount = clipboard.getColumnCount();
		}
	}

	/**
	 * Checks the target: inside the sheet, not protected, not cutting merged cells; for a cut the
	 * source must be editable too. False (after a message) to stop.
	 */
	protected boolean validateEdit() {
		if (RangeChecks.isInvalidTarget(targetRange)) {
			com.tf.calc.ui.UiResources.showMessage(25);
			return false;
		}
		if (targetSheet.getProtection() != null && !targetSheet.getProtection().isEditable(targetRange)) {
			com.tf.calc.ui.UiResources.showMessage(52);
			return false;
		}
		if (cut && !fromExternal && sourceSheet.getProtection() != null
				&& !sourceSheet.getProtection().isEditable(sourceRange)) {
			com.tf.calc.ui.UiResources.showMessage(52);
			return false;
		}
		CcDocumentRowRange[] merged = targetSheet.getMergedCells().getIntersecting(targetRange);
		if (merged != null) {
			for (int i = 0; i < merged.length; i++) {
				if (!targetRange.contains(merged[i])) {
					com.tf.calc.ui.UiResources.showMessage(36);
					return false;
				}
			}
		}
		return true;
	}

	/** Further checks before the sheet changes; ends with finishMove. */
	protected boolean checkMove() {
		finishMove();
		return true;
	}

	/** The checks passed: the target range becomes the selection of the target sheet. */
	protected void finishMove() {
		targetSheet.setSelection(new RangeList((CcDocumentRowRange) targetRange.clone()));
	}

	/** The item covering the moved cells of the given sheet. */
	protected SheetItem createShapeItem(CcSheet sheet, CcDocumentRowRange area) {
		return new CellRangeItem(sheet instanceof ActiveSheet ? (ActiveSheet) sheet : sourceSheet, area);
	}

	/**
	 * For a cut, takes the moved formulas (their references already follow the move) and clears
	 * the source cells the target does not cover; then writes the cells.
	 */
	protected void applyMove() {
		if (cut && !fromExternal && sourceSheet != null) {
			clipboard.refreshFormulas();
			SheetItem item = createShapeItem(sourceSheet, sourceRange);
			CcDocumentRowRange area = item != null && item.getRange() != null ? item.getRange() : sourceRange;
			int last = Math.min(area.getLastRow(), sourceSheet.getLastRow());
			for (int r = area.getFirstRow(); r <= last; r++) {
				for (int c = area.getFirstColumn(); c <= area.getLastColumn(); c++) {
					if (sourceSheet == targetSheet && targetRange.contains(r, c)) {
						continue;
					}
					if (sourceSheet.getCell(r, c) != null) {
						sourceSheet.setCell(r, c, null);
					}
				}
			}
		}
		moveCells();
	}

	/** Writes every clipboard cell to the target. */
	protected void moveCells() {
		for (int r = 0; r < rowCount; r++) {
			for (int c = 0; c < columnCount; c++) {
				int row = targetRow + r;
				int col = targetColumn + c;
				if (isSkippedCell(row, col)) {
					continue;
				}
				NumericValue v = clipboard.getValue(clipboard.getOriginRow() + r, clipboard.getOriginColumn() + c);
				if (v == null) {
					short keep = targetSheet.getStyleIndex(row, col);
					targetSheet.setCell(row, col, null);
					targetSheet.setCellStyleAt(row, col, keep);
					continue;
				}
				putCell(row, col, v, v.getStyle());
			}
		}
	}

	/** Places the merged regions of the clipboard at the target; a cut empties the clipboard. */
	protected void afterMove() {
		CcDocumentRowRange[] merged = clipboard.getShiftedRanges(targetRow, targetColumn);
		if (merged != null) {
			for (int i = 0; i < merged.length; i++) {
				if (!RangeChecks.isInvalidTarget(merged[i])) {
					targetSheet.getMergedCells().merge(merged[i]);
				}
			}
		}
		targetSheet.setSelection(new RangeList((CcDocumentRowRange) targetRange.clone()));
		if (cut && !fromExternal) {
			CVClipboard.shared.clear();
		}
		if (targetView != null) {
			targetView.repaint();
		}
	}

	/** True when the target cell lies outside the sheet. */
	protected boolean isSkippedCell(int row, int col) {
		return row < 0 || col < 0 || row > ActiveSheet.MAX_ROW || col > ActiveSheet.MAX_COLUMN;
	}

	/** Writes a copy of the value (or clears the cell) with the style, taken into the target book. */
	protected void putCell(int row, int col, NumericValue value, short style) {
		short s = mapStyle(style);
		targetSheet.setCell(row, col, value == null ? null : (NumericValue) value.clone());
		targetSheet.setCellStyleAt(row, col, s);
	}

	private short mapStyle(short style) {
		if (sourceSheet == null || sourceSheet.getBook() == targetSheet.getBook()) {
			return style;
		}
		Short key = Short.valueOf(style);
		Short mapped = (Short) styleMap.get(key);
		if (mapped == null) {
			CcFormatCellFormat cf = sourceSheet.getStyleAt(style);
			mapped = Short.valueOf(cf == null ? style : (short) targetSheet.getBook().getFormats().register(cf.copy()));
			styleMap.put(key, mapped);
		}
		return mapped.shortValue();
	}
}
