/*
 * Pastes clipboard data into a rectangle of the destination sheet, copying the parts that the
 * paste-special options select: cell values, formulas, cell styles, row and column records and
 * shapes. prepare must run first, because later steps read pasteOptions, limitRange and
 * formulaParser from it. load collects the excluded, blocked, dependent and linked flag ranges,
 * and prepareDestinationRanges and clipPasteSize fix the target rectangle and the paste size.
 * canPaste rejects conflicting pastes and then clears destination formula ranges. executePaste
 * sends the work to row, column, shift or single-cell loops, each of which feeds pasteCell; kill
 * then clears or deletes the moved dependent and linked ranges and recalculates dependents.
 */
package com.tf.calc.edit;

import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.CellRangeEditor;
import com.tf.calc.doc.FlaggedRangeFormula;
import com.tf.calc.doc.RangeFormulaList;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.formula.FormulaParser;
import com.tf.calc.formula.FormulaShifter;
import com.tf.calc.formula.TableTable;
import com.tf.calc.formula.parser.ParseError;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.PasteRangeEdit;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcedit.doc.RowRecord;
import com.tf.calcedit.edit.ClearOptions;
import com.tf.calcedit.edit.EditOptions;
import com.tf.calcedit.edit.PasteEditAction;
import com.tf.calcedit.edit.PasteSpecialOption;
import com.tf.calcedit.exception.EditException;
import com.tf.calcview.edit.CVClipboard;
import com.tf.calcview.edit.CVEditData;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.calcview.edit.CVSelectionEdit;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRow;
import com.tf.ccdoc.ColumnInfo;
import com.tf.ccdoc.FlaggedRangeList;
import com.tf.ccdoc.RangeList;
import com.tf.ccdoc.RowInfo;
import com.tf.ccdoc.RowInfoList;
import com.tf.ccdoc.ShapeContainer;
import com.tf.common.debug.DebugSettings;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccutil.IndexRange;
import com.tf.xcom.ccutil.NumericValue;
import com.tf.xcom.format.FormatType;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract: subclasses supply doPaste, which dispatchPaste calls for every paste type except 5, 6
 * and 8. The fields below are shared state that load, prepare and the paste loops fill in and read
 * back within one paste.
 */
public abstract class RangePasteAction extends PasteEditAction {

	/** single cell mode */
	boolean singleCellMode = false;
	/** linked paste mode */
	boolean linkedPaste = false;
	
	/** all ranges which prohibit paste */
	protected CcDocumentRowRange[] excludedRanges;
	/** ranges blocked at the destination */
	protected CcDocumentRowRange[] blockedRanges;
	
	/** ranges cleared after the paste */
	protected CcDocumentRowRange[] dependentRanges;
	/** ranges deleted after the paste */
	protected CcDocumentRowRange[] linkedRanges;
	
	/** flagged source ranges placed at the destination */
	protected CcDocumentRowRange[] sourceRanges;
	
	/** selection fill limit range */
	protected CcDocumentRowRange limitRange;
	
	/** paste special options */
	protected PasteSpecialOption pasteOptions;
	
	protected boolean aborted;
	
	/** flag for 'exceptShapes' option */
	protected boolean hasExceptShapes;
	
	/** error flag */
	private boolean hadError;

	/**
	 * constructor
	 */
	public RangePasteAction(CVSelectionCopyData newData) {
		super(newData);
	}

	/**
	 * prepare object
	 */
	@Override
	protected void prepare(EditOptions options) {
		// After the superclass setup, the lines that follow take formulaParser from the
		// destination book's formula manager. Formula bytes are therefore rendered to text against
		// the destination book.
		super.prepare(options);

		// get formula parser
		formulaParser = ((CalcDocument)destSheet.getBook()).getFormulaManager().getTableTable();
		
		// get limit ranges
		limitRange = (CcDocumentRowRange)options.get("limitRanges");
		
		pasteOptions = (PasteSpecialOption)options.get("pasteSpecial");

		// The default is substituted so that every later pasteOptions call can skip a null check.
		if (pasteOptions == null) {
			pasteOptions = PasteSpecialOption.DEFAULT;
		}
		
		// options must be a PasteSpecialOptions, or the cast throws.
		singleCellMode = ((PasteSpecialOptions)options).getMergePaste();
		linkedPaste = ((PasteSpecialOptions)options).getOnlyPasteFormula();

		// Only whether the key is present matters here.
		hasExceptShapes = options.get("exceptShapes") != null;
	}	
	
	/**
	 * kill
	 */
	@Override
	protected void kill() {
		// Runs after the paste. It reports a recorded formula error and empties the clipboard in
		// paste mode 2 when it holds contents. On success it post-processes the dependent and
		// linked ranges and refreshes the selection; on failure in mode 4 it re-adjusts the copied
		// ranges instead.
		super.kill();

		if (hadError) {
			UiResources.showMessage(70);
		}
		
		if (pasteMode == 2 && CVClipboard.current.getContents() != null) {
			CVClipboard.current.clear();
		}
		
		if (succeeded) {
			
			CellRangeEditor editor = ((SheetDocument)destSheet).getHelper();

			// Skipped in single-cell mode and for except-pastes, the same conditions under which
			// createUndo leaves these ranges out. Each range is cloned, so the stored array keeps
			// its source coordinates for undo.
			if (!singleCellMode && exceptSelection == null && dependentRanges != null) {
				for (int i = 0; i < dependentRanges.length; i++) {
					CcDocumentRowRange r = (CcDocumentRowRange)dependentRanges[i].clone();

					// Moves the clone by its offset from the clip origin. Example: top 10, left 3,
					// clip origin row 8, column 2, destRow 20, destCol 5 gives top 22, left 6.
					r.moveTo(destRow + (dependentRanges[i].getTop() - clipData.getOriginRow()), destCol + (dependentRanges[i].getLeft() - clipData.getOriginColumn()));
					
					ClearOptions option = new ClearOptions(destSheet);

					option.configure(false, 0, false, (byte)0, false, 0, true, false, false, false, false, false);
					
					editor.clearWith(r, option);
				}
			}
			
			// Linked ranges are moved with the same origin-offset arithmetic as the dependent
			// ranges, but they are deleted rather than cleared.
			if (!singleCellMode && exceptSelection == null && linkedRanges != null) {
				for (int i = 0; i < linkedRanges.length; i++) {
					CcDocumentRowRange r = (CcDocumentRowRange)linkedRanges[i].clone();

					r.moveTo(destRow + (linkedRanges[i].getTop() - clipData.getOriginRow()), destCol + (linkedRanges[i].getLeft() - clipData.getOriginColumn()));
					
					editor.deleteRange(r);
				}
			}
			
			// Every range of the destination selection has its tracked objects invalidated, and
			// cells depending on those ranges are recalculated. Both happen only after the
			// clearing and deleting above.
			destSheet.getObjectTracker().invalidate(destView.getSheet(), destSelection.getRanges());
			
			((SheetDocument)destSheet).getRecalculator().recalcDependents(new com.tf.ccdoc.CellRange(destSheet.getSheetId(), destSelection.getRanges()));
		}
		else if (pasteMode == 4) {
			// On failure in mode 4 the copied ranges are adjusted, not the destination ranges.
			adjustRanges(copiedRanges);
		}
	}

	/**
	 * get destination ranges
	 */
	protected boolean prepareDestinationRanges() {
		// Modes 2 and 3 take the selection as it is, with no sizing from the clip. A single-cell
		// selection is left to the superclass.
		if (pasteMode == 2 || pasteMode == 3) {
			CcDocumentRowRange destinationRange = null;
			
			if (selectedRanges[0].isSingleCell()) {
				super.prepareDestinationRanges();
			}
			else {
				// The selection is cloned so that the limit trimming below cannot change
				// selectedRanges itself.
				destinationRange = (CcDocumentRowRange)selectedRanges[0].clone();
				
				destRanges = new CcDocumentRowRange[] {destinationRange};
				
				// adjustRanges is skipped for whole-row and whole-column ranges, in both branches
				// of this method.
				if (!destinationRange.isWholeColumns() && !destinationRange.isWholeRows()) {
					adjustRanges(destRanges);
				}
			}
			
			// Trims only the destination range whose top-left equals the limit's. Example: limit 3
			// wide and 2 high, range at left 4, top 7 gives right 6 and bottom 8.
			if (limitRange != null) {
				for (int i = 0; i < destRanges.length; i++) {
					if (destRanges[i].getLeft() == limitRange.getLeft() && destRanges[i].getTop() == limitRange.getTop()) {
						destRanges[i].setRight(destRanges[i].getLeft() + limitRange.getWidth() - 1);
						destRanges[i].setBottom(destRanges[i].getTop() + limitRange.getHeight() - 1);
					}
				}
			}
		}
		else {
			// The other modes size the destination from the paste size, anchored at the
			// selection's top-left cell.
			CcDocumentRowRange sheetRange = clipData.getSheetRange();
			CcDocumentRowRange destinationRange = null;
			int row, col;

			destinationRange = selectedRanges[0];
			col = selectedRanges[0].getLeft();
			row = selectedRanges[0].getTop();

			int width = pasteWidth;
			int height = pasteHeight;
			
			// With transpose, width and height swap: a clip 3 wide and 2 high fills 2 columns and
			// 3 rows.
			if (pasteOptions.isTranspose()) {
				width = pasteHeight;
				height = pasteWidth;
			}
			
			// A single selected cell grows to exactly the paste size, counted from that cell.
			if (destinationRange.getWidth() == 1 && destinationRange.getHeight() == 1) {
				destinationRange = new CcDocumentRowRange(row, col, row + height - 1, col + width - 1);
			}
			else if (destinationRange.getWidth() == 1) {
				// A one-column selection keeps its own height only when that height is a whole
				// multiple of the paste height. Example: height 6 with paste height 2 keeps the
				// bottom; height 5 falls back to paste size. The width always becomes the paste
				// width.
				if (destinationRange.getHeight() % height == 0) {
					destinationRange = new CcDocumentRowRange(row, col, destinationRange.getBottom(), col + width - 1);
				}
				else {
					destinationRange = new CcDocumentRowRange(row, col, row + height - 1, col + width - 1);
				}
			}
			else if (destinationRange.getHeight() == 1) {
				// The same rule applied across: a one-row selection keeps its right edge only when
				// its width is a multiple of the paste width.
				if (destinationRange.getWidth() % width == 0) {
					destinationRange = new CcDocumentRowRange(row, col, row + height - 1, destinationRange.getRight());
				}
				else {
					destinationRange = new CcDocumentRowRange(row, col, row + height - 1, col + width - 1);
				}
			}
			else if (destinationRange.isMultipleOf(sheetRange)) {
				destinationRange = (CcDocumentRowRange)destinationRange.clone();
			}
			else {
				destinationRange = new CcDocumentRowRange(row, col, row + height - 1, col + width - 1);
			}
			
			destRanges = new CcDocumentRowRange[] {destinationRange};
			
			if (!destinationRange.isWholeColumns() && !destinationRange.isWholeRows()) {
				adjustRanges(destRanges);
			}
		}
		
		// Every path returns true.
		return true;
	}

	/**
	 * clear destination range before data paste
	 */
	private void clearDestinationCells() {
		// Runs only for paste types other than 4, 5 and 6. Each formula range that
		// findIncludingExcept finds for destArea is removed from the sheet unless it intersects
		// exceptSelection. All of the found entries are then dropped from the sheet's
		// formula-range list. canPaste calls this only after all of its rejections have been
		// checked.
		if (pasteOptions.getPasteType() != 4 &&
				pasteOptions.getPasteType() != 5 &&
				pasteOptions.getPasteType() != 6) {
			RangeFormulaList rangeFormulas =
				((SheetDocument)destSheet).getFormulaRanges().findIncludingExcept(destArea, exceptSelection);

			if (rangeFormulas.size() > 0) {
				for (int i = rangeFormulas.size() - 1; i >= 0; i--) {
					CcDocumentRowRange fr = ((FlaggedRangeFormula)rangeFormulas.get(i)).getRange();

					if (exceptSelection == null || !fr.intersects(exceptSelection)) {
						destSheet.removeFormulaRange(fr);
					}
				}

				((SheetDocument)destSheet).getFormulaRanges().removeAll(rangeFormulas);
			}
		}
	}

	/**
	 * save destination ranges
	 */
	protected void recordDestinationRange() {
		// Records the tracked objects and shapes in destArea for undo. Nothing is recorded without
		// an undo edit or in modes 2 and 3.
		if (undoEdit != null && pasteMode != 2 && pasteMode != 3) {
			destSheet.getObjectTracker().record(destArea, exceptSelection, destSheet.getShapes());			
		} 
	}
	
	/**
	 * dispatch to proper paste method by pasteOptions.
	 */
	protected void dispatchPaste() {
		// Type 5 pastes contents only, type 8 pastes row attributes only, type 6 pastes nothing
		// here, and every other type goes to the subclass's doPaste.
		int pasteOp = pasteOptions.getPasteType();

		if (pasteOp == 5) {
			pasteCellContents();
		}
		else if (pasteOp == 8) {
			pasteRowAttributes();
		}
		else if (pasteOp != 6) {
			doPaste();
		}
	}
	
	/**
	 * common paste action
	 */
	protected abstract void doPaste();
	
	/**
	 * paste cell contents
	 */
	protected void pasteCellContents() {
		// Does nothing without an undo edit. Otherwise the clip writes its contents at destCol and
		// destRow, honouring transpose and exceptSelection.
		if (undoEdit != null) {
			clipData.pasteContents(sourceSheet, destSheet, destCol, destRow, pasteOptions.isTranspose(), exceptSelection);
		}
	}
	
	/**
	 * prepare/leave source range before paste action for next paste action.
	 */
	protected void prepareSourceRanges() {
		// Builds the destination footprint: a clone of sourceRange moved to destRow and destCol,
		// then expanded by the destination's range flags. Example: a range 4 wide and 2 high moved
		// to row 10, column 3 covers rows 10–11 and columns 3–6; transposed, it covers rows 10–13
		// and columns 3–4.
		CcDocumentRowRange range = (CcDocumentRowRange)sourceRange.clone();
		
		range.moveTo(destRow, destCol);
		
		if (pasteOptions.isTranspose()) {
			int tmp = range.getWidth();
			
			range.setRight(range.getLeft() + range.getHeight() - 1);
			range.setBottom(range.getTop() + tmp - 1);
		}
		
		CcDocumentRowRange destinationRange = destSheet.getRangeFlags().expand(range);
		
		// get source range for sub classes
		sourceRanges = clipData.getFlaggedRanges(destCol, destRow);
		
		// Applies the same top-left-match limit trimming to the flagged source ranges that
		// prepareDestinationRanges applies to the destination ranges.
		if (limitRange != null && sourceRanges != null) {
			for (int i = 0; i < sourceRanges.length; i++) {
				if (sourceRanges[i].getLeft() == limitRange.getLeft() && sourceRanges[i].getTop() == limitRange.getTop()) {
					sourceRanges[i].setRight(sourceRanges[i].getLeft() + limitRange.getWidth() - 1);
					sourceRanges[i].setBottom(sourceRanges[i].getTop() + limitRange.getHeight() - 1);
				}
			}
		}
		
		if (sourceRanges != null) {
			// When the expanded footprint differs from sourceRange, only multi-cell flagged ranges
			// lying inside the footprint are kept. If none qualify the array becomes empty rather
			// than null, so the loop below runs zero times.
			if (!destinationRange.equals(sourceRange)) {
				List tempList = new ArrayList();

				for (int i = 0; i < sourceRanges.length; i++) {
					if (destinationRange.contains(sourceRanges[i])) {
						if (!sourceRanges[i].isSingleCell()) {
							tempList.add(sourceRanges[i]);
						}
					}
				}
				
				if (tempList.size() > 0) {
					sourceRanges = new CcDocumentRowRange[tempList.size()];
					
					for (int i = 0; i < sourceRanges.length; i++) {
						sourceRanges[i] = (CcDocumentRowRange)tempList.get(i);
					}
				}
				else {
					sourceRanges = new CcDocumentRowRange[0];
				}
			}

			// Each kept range is mirrored about the footprint's top-left when transposed. Example:
			// footprint top 10, left 3 and a range at left 5, top 11 gives top 12, left 4. A range
			// is edited only if it misses exceptSelection.
			try {
				for (int i = 0; i < sourceRanges.length; i++) {
					CcDocumentRowRange tempRange;

					if (pasteOptions.isTranspose()) {
						tempRange = new CcDocumentRowRange(
								destinationRange.getTop() + (sourceRanges[i].getLeft() - destinationRange.getLeft()),
								destinationRange.getLeft() + (sourceRanges[i].getTop() - destinationRange.getTop()),
								destinationRange.getTop() + (sourceRanges[i].getRight() - destinationRange.getLeft()),
								destinationRange.getLeft() + (sourceRanges[i].getBottom() - destinationRange.getTop()));
					}
					else {
						tempRange = sourceRanges[i];
					}
					
					if (exceptSelection == null || !exceptSelection.intersects(tempRange)) {
						((SheetDocument)destSheet).getHelper().editRange(tempRange);
					}
				}
			}
			catch (EditException ex) {
				// The loop sits inside the try, so after the first EditException the remaining
				// ranges are not edited; the exception is printed only.
				ex.printStackTrace();
			}
		}
	}

	/**
	 * paste row attributes
	 */
	protected void pasteRowAttributes() {
		// For each pasted row whose destination row is not skipped and whose height differs from
		// the source's, copies the height. Here col is the source row record and row is the
		// destination record.
		for (int i = 0; i < pasteHeight; i++) {
			if (!isRowSkipped(destRow + i)
					&& sourceSheet.getRowInfos().getHeight(sourceRange.getTop() + i) != destSheet.getRowInfos().getHeight(destRow + i)) {
				RowInfo col = sourceSheet.getRowInfos().get(clipData.getOriginRow() + i);
				RowInfo row = destSheet.getRowInfos().get(destRow + i);

				// When the source has no record, an existing destination row goes back to the
				// source sheet's default height. When the source has one, its height is copied
				// into a new or existing destination record; only a new record also takes the
				// source's mapped style.
				if (col == null) {
					if (row != null) {
						row.setHeight(sourceSheet.getRowInfos().getDefaultHeight());
					}
				}
				else {
					if (row == null) {
						destSheet.getRowInfos().put(destRow + i, new RowRecord(destRow + i, destRow + i,
								col.getHeight(), mapStyle(col.getStyle())));
					}
					else {
						row.setHeight(col.getHeight());
					}
				}
			}
		}
	}
	
	protected void clipPasteSize() {
		// Applies only to modes 2 and 3. The paste size starts at the clip's column and row counts
		// and is then bounded by the space left in destArea.
		if (pasteMode != 2 && pasteMode != 3) {
			return;
		}

		boolean isChanged = false;
		int endColumn = clipData.getColumnCount();
		int endRow = clipData.getRowCount();

		// check paste option for paste.
		if (pasteType == 5 || pasteType == 4) {
			endColumn = destArea.getWidth() - (destCol - destArea.getLeft());
		}
		else if (pasteType == 3 || pasteType == 2) {
			endRow = destArea.getHeight() - (destRow - destArea.getTop());
		}
		else if (pasteType == 7 || pasteType == 6 || pasteType == 8) {
			endColumn = destArea.getWidth() - (destCol - destArea.getLeft());
			endRow = destArea.getHeight() - (destRow - destArea.getTop());
		}
		
		// check column amount of the clip
		if (endColumn > clipData.getColumnCount()) {
			pasteWidth = clipData.getColumnCount();
		}
		else {
			isChanged = true;
			pasteWidth = endColumn;
		}

		// check row amount of the clip
		if (endRow > clipData.getRowCount()) {
			pasteHeight = clipData.getRowCount();
		}
		else {
			isChanged = true;
			pasteHeight = endRow;
		}

		// Except for pasteType 1, sourceRange is rebuilt from its top-left with the new size, so
		// later loops read only the trimmed part.
		if (pasteType != 1 && isChanged) {
			sourceRange = new CcDocumentRowRange(sourceRange.getTop(), sourceRange.getLeft(), sourceRange.getTop() + pasteHeight - 1, sourceRange.getLeft() + pasteWidth - 1);
		}
		
		// check clip size
		if (limitRange != null) {
			if (sourceRange.getWidth() > limitRange.getWidth()) {
				sourceRange.setRight(sourceRange.getLeft() + limitRange.getWidth() - 1);
				pasteWidth = sourceRange.getWidth();
			}
			
			if (sourceRange.getHeight() > limitRange.getHeight()) {
				sourceRange.setBottom(sourceRange.getTop() + limitRange.getHeight() - 1);
				pasteHeight = sourceRange.getHeight();
			}
		}
	}
	
	/**
	 * paste
	 */
	protected void executePaste() {
		// The order matters: the size is fixed first. Flagged source ranges must be ready before
		// any cell loop, because pasteCellData reads sourceRanges. Contents come next, then the
		// cell and record loop chosen by pasteType, and shapes come last.
		clipPasteSize();

		if (pasteOptions.getPasteType() == 0 ||
			pasteOptions.getPasteType() == 7 ||
			pasteOptions.getPasteType() == 4) {
			
			prepareSourceRanges();
		}
		
		if (pasteOptions.getPasteType() == 0 ||
			pasteOptions.getPasteType() == 7 ||
			pasteOptions.getPasteType() == 5) {
			pasteCellContents();
		}
		
		// This switch is on the pasteType field, while the two tests above check the paste-special
		// option type.
		switch (pasteType) {
		case 1:
			pasteCellsAndShift();
			break;
		case 2:
		case 3:
			pasteRowBlocks();
			break;
		case 4:
		case 5:
			pasteColumnBlocks();
			break;
		case 6:
		case 7:
		case 8:
			pasteSingleCells();
			break;
		default:
			break;
		}

		// Shapes are not pasted in modes 2 and 3.
		if (pasteMode != 2 && pasteMode != 3) {
			pasteDrawingObjects();
		}
	}
	
	/**
	 * paste graphic objects  
	 */
	protected void pasteDrawingObjects() {
		// Without an undo edit no shapes are pasted at all.
		if (undoEdit == null) {
			return;
		}
		
		boolean isAreaChange = false;
		
		// Modes 0 and 5, or a paste across views, only move extracted shapes. The other case also
		// restores the source shapes and keeps backups.
		if (pasteMode == 0 || pasteMode == 5 || sourceView != destView) {
			isAreaChange = true;
		}
		
		ShapeContainer src = (ShapeContainer)sourceSheet.getShapes();
		ShapeContainer dest = (ShapeContainer)destSheet.getShapes();

		((CalcSheetView)destView).setRepaintEnabled(false);
		
		List ad = null;
		boolean tt;
		
		for (int i = 0; i < copiedRanges.length; i++) {
			tt = true;
			
			ShapeContainer subsheet = src.extract(sourceView.getSheet(), copiedRanges[i], tt);
			
			// The extracted shapes are duplicated before they are offset, so the source can be
			// restored from a further copy after the merge. Across sheets, an unselected duplicate
			// of each range is also kept for undo. ad stays null when none is kept.
			if (!isAreaChange) {
				ShapeContainer temppage = subsheet.duplicate();
				subsheet.offset(destView.getSheet(), destCol, destRow, false);
				dest.merge(subsheet, sourceView.getSheet().getIndex());
				src.restore(temppage.duplicate());
				sourceSheet.getShapeListeners().fireChanged(sourceSheet);
				if (sourceSheet != destSheet) {
					if (ad == null) ad = new ArrayList<>();
					temppage.setSelected(false);
					ad.add(temppage);
				}
			}
			else {
				subsheet.offset(destView.getSheet(), destCol, destRow, false);
				dest.merge(subsheet, sourceView.getSheet().getIndex());
			}
		}
		
		((PasteRangeEdit)undoEdit).setShapeBackups(ad);
		
		((CalcSheetView)destView).setRepaintEnabled(true);
	}

	/**
	 * Row and column records are written before any cell is pasted.
	 */
	private void pasteCellsAndShift() {
		pasteCellValues();
		pasteCellsReversed();
	}

	protected void pasteCellValues() {

		// Modes 2 and 3 paste no row or column records here.
		if (pasteMode == 2 || pasteMode == 3) {
			return;
		}

		// Types 3, 10 and 9 reset the destination's first range first. Types 3, 5 and 6 then stop,
		// so type 3 only resets.
		if (pasteOptions.getPasteType() == 3 ||
				pasteOptions.getPasteType() == 10 ||
				pasteOptions.getPasteType() == 9) {
			destSheet.resetRange(new RangeList(destRanges[0]));
		}

		if (pasteOptions.getPasteType() == 3 ||
				pasteOptions.getPasteType() == 5 ||
				pasteOptions.getPasteType() == 6) {
			return;
		}

		if (pasteOptions.getPasteType() == 4 ||
				pasteOptions.getPasteType() == 0 ||
				pasteOptions.getPasteType() == 7) {

			// Types 4, 0 and 7 also reset the range when the operation is 11, and they always
			// prepare formats before any record is written.
			if (pasteOptions.getOperation() == 11) {
				destSheet.resetRange(new RangeList(destRanges[0]));
			}

			destSheet.prepareFormats();
		}

		destSheet.setPasteInfo(getPasteInfo());

		// Copies column records over the clip's column-info range. A missing range, kind -1 or an
		// empty range skips this part entirely.
		IndexRange yRange = clipData.getColumnInfoRange();

		if (yRange != null && yRange.getKind() != -1 && yRange.size() > 0) {
			for (int col = yRange.getStart(); col <= yRange.getEnd(); col++) {
				ColumnInfo at = clipData.getColumnInfo(col);

				// With skip blanks on, a column is processed only when it has a clip record and
				// either holds cells or has a flagged source style. With it off, every column in
				// the range is processed.
				if (!pasteOptions.isSkipBlanks() || at != null && (at == null ||
						!clipData.isColumnEmpty(col) || sourceSheet.getStyle((int)at.getStyle()).isFlagged())) {
					ColumnInfo content = destSheet.getColumnInfos().getOrCreateColumnInfo(col);

					// Types 0 and 4 copy the mapped style, width and flags directly. Type 7 uses
					// the source format with the destination's borders. Types 10 and 9 use a copy
					// of the source format with its number format set again. Any other type
					// changes no field, even though the record may have been created.
					if (pasteOptions.getPasteType() != 0 && pasteOptions.getPasteType() != 4) {
						if (pasteOptions.getPasteType() == 7) {
							if (at != null) {
								CcFormatCellFormat sourceCf =
									(CcFormatCellFormat)sourceSheet.getBook().getFormats().get(
										at.getStyle());
								CcFormatCellFormat destinationCf =
									(CcFormatCellFormat)destSheet.getBook().getFormats().get(
										content.getInfo().getStyle());

								CcFormatCellFormat pasteTarget =
									sourceCf.copy();

								pasteTarget.setBorders(destinationCf.getLeftBorder(),
									destinationCf.getRightBorder(),
									destinationCf.getTopBorder(),
									destinationCf.getBottomBorder(),
									destinationCf.getLeftBorderColor(),
									destinationCf.getRightBorderColor(),
									destinationCf.getTopBorderColor(),
									destinationCf.getBottomBorderColor(),
									destinationCf.getDiagonalBorder(),
									destinationCf.getDiagonalBorderColor(),
									destinationCf.getDiagonalType());

								// The new format is registered in the source book's format table,
								// and its index is passed through mapStyle before it is stored.
								short val = (short)sourceSheet.getBook().getFormats().register(
										pasteTarget);
								
								content.getInfo().setStyle(mapStyle(val));
								content.getInfo().setWidth(at.getWidth());
								content.getInfo().setFlags(at.getFlags());
							}
						}
						else if ((pasteOptions.getPasteType() == 10 || pasteOptions.getPasteType() == 9) && at != null) {
							CcFormatCellFormat sourceCf =
								(CcFormatCellFormat)sourceSheet.getBook().getFormats().get(
									at.getStyle());

							CcFormatCellFormat pasteTarget =
								sourceCf.copy();
							pasteTarget.setNumberFormat(sourceCf.getNumberFormat());

							short val = (short)sourceSheet.getBook().getFormats().register(
									pasteTarget);
							content.getInfo().setStyle(mapStyle(val));
							content.getInfo().setWidth(at.getWidth());
							content.getInfo().setFlags(at.getFlags());
						}
					}
					else if (at != null) {
						content.getInfo().setStyle(mapStyle(at.getStyle()));
						content.getInfo().setWidth(at.getWidth());
						content.getInfo().setFlags(at.getFlags());
					}
				}
			}
		}

		RowInfoList dCells = destSheet.getRowInfos();

		// Row records are handled per pasted row offset. Rows without a clip record are skipped,
		// so their destination records stay untouched.
		for (int row = 0; row < pasteHeight; row++) {
			RowInfo content =
				clipData.getRowInfo(row);

			if (content == null) {
				continue;
			}

			RowInfo destination =
				dCells.get(destRow + row);

			// Types 0 and 4 replace the destination record outright. Type 7 keeps the
			// destination's borders, creating a default-height record first if none exists. Type 8
			// copies the height only. Types 10 and 9 apply the source number-format style. Any
			// other type leaves the row alone.
			if (pasteOptions.getPasteType() != 0 && pasteOptions.getPasteType() != 4) {
				if (pasteOptions.getPasteType() == 7) {
					if (destination == null) {
						dCells.put(destRow + row,
							new RowRecord(destRow + row, destRow + row,
								sourceSheet.getRowInfos().getDefaultHeight(), (short)0));

						destination = dCells.get(destRow + row);
					}

					CcFormatCellFormat sourceCf =
						(CcFormatCellFormat)sourceSheet.getBook().getFormats().get(
							content.getStyle());

					CcFormatCellFormat destinationCf =
						(CcFormatCellFormat)destSheet.getBook().getFormats().get(
							destination.getStyle());

					CcFormatCellFormat pasteTarget =
						sourceCf.copy();
					pasteTarget.setBorders(destinationCf.getLeftBorder(),
						destinationCf.getRightBorder(),
						destinationCf.getTopBorder(),
						destinationCf.getBottomBorder(),
						destinationCf.getLeftBorderColor(),
						destinationCf.getRightBorderColor(),
						destinationCf.getTopBorderColor(),
						destinationCf.getBottomBorderColor(),
						destinationCf.getDiagonalBorder(),
						destinationCf.getDiagonalBorderColor(),
						destinationCf.getDiagonalType());

					destination.setStyle(mapStyle(
							(short)sourceSheet.getBook().getFormats().register(
									pasteTarget)));
				}
				else if (pasteOptions.getPasteType() != 10 && pasteOptions.getPasteType() != 9) {
					if (pasteOptions.getPasteType() == 8) {
						if (destination == null) {
							dCells.put(destRow + row,
								new RowRecord(destRow + row, destRow + row,
									content.getHeight(),
									(short)0));
						}
						else {
							destination.setHeight(content.getHeight());
						}
					}
				}
				else {
					if (destination == null) {
						dCells.put(destRow + row,
							new RowRecord(destRow + row, destRow + row,
								dCells.getDefaultHeight(), (short)0));

						destination = dCells.get(destRow + row);
					}

					CcFormatCellFormat sourceCf =
						(CcFormatCellFormat)sourceSheet.getBook().getFormats().get(content.getStyle());

					CcFormatCellFormat pasteTarget =
						sourceCf.copy();
					pasteTarget.setNumberFormat(sourceCf.getNumberFormat());

					destination.setStyle(mapStyle(
						(short)sourceSheet.getBook().getFormats().register(pasteTarget)));
				}
			}
			else {
				dCells.put(destRow + row,
					new RowRecord(destRow + row, destRow + row,
						content.getHeight(),
						mapStyle(content.getStyle())));
			}
		}
	}

	/**
	 * Walks the clip's cells from its last column to its first and from the bottom row up.
	 * Coordinates are made relative to sourceRange: up is its left, left its top. Example: left 4,
	 * top 2 and a cell at column 6, row 5 call pasteCell(2, 3).
	 */
	protected void pasteCellsReversed() {
		IndexRange yRange1 = clipData.getCellColumnRange();

		if (yRange1 != null && yRange1.getKind() != -1 && yRange1.size() > 0) {
			int col;
			int row;
			int up = sourceRange.getLeft();
			int left = sourceRange.getTop();

			for (col = yRange1.getEnd(); col >= yRange1.getStart(); col--) {
				IndexRange yRange2 = clipData.getCellRowRange(col - up);

				if (yRange2 != null && yRange2.size() > 0) {
					for (row = yRange2.getEnd(); row >= yRange2.getStart();
							row--) {
						pasteCell(col - up, row - left);
					}
				}
			}
		}
	}

	/**
	 * Row records are written first, then cells across the affected columns.
	 */
	private void pasteColumnBlocks() {
		pasteColumns();
		pasteRangeCells();
	}

	protected void pasteColumns() {

		// Despite its name, pasteColumn writes the row record for one pasted row offset;
		// destination rows reported as skipped are passed over.
		for (int i = 0; i < pasteHeight; i++) {
			if (isRowSkipped(destRow + i)) {
				continue;
			}

            pasteColumn(i);
		}
	}

    protected void pasteColumn(int source) {
        RowInfo content =
            clipData.getRowInfo(source);

		RowInfoList dCells = destSheet.getRowInfos();
		RowInfo dest = dCells.get(destRow + source);
		
        // With no clip record for this row, types 0 and 4 set attribute 3 to 0 on the single
        // destination row, if that row has a record. All other types change nothing.
        if (content == null) {
    		if (dest != null && (pasteOptions.getPasteType() == 0 || pasteOptions.getPasteType() == 4)) {
				dCells.setAttribute(3, (short)0, new IndexRange(destRow + source, destRow + source));
    		}
            return;
        }

		// Types 0 and 4 copy the style, height and flags. Type 7 keeps the destination's borders.
		// Type 8 copies the height only. Types 9 and 10 apply the source number format. A missing
		// destination record is created first in each case.
		if (pasteOptions.getPasteType() == 0
				|| pasteOptions.getPasteType() == 4) {
			if (dest == null) {
				dCells.put(destRow + source, new RowRecord(destRow + source,
						destRow + source, content.getHeight(), mapStyle(content.getStyle())));
			} else {
				dest.setStyle(mapStyle(content.getStyle()));
				dest.setHeight(content.getHeight());
				dest.setFlags(content.getFlags());
			}
        }
        else if (pasteOptions.getPasteType() == 7) {
            if (dest == null) {
                dCells.put(destRow + source, new RowRecord(destRow + source, destRow + source, sourceSheet.getRowInfos().getDefaultHeight(), (short) 0));
                dest = dCells.get(destRow + source);
            }

            CcFormatCellFormat srcCF = (CcFormatCellFormat) sourceSheet.getBook().getFormats().get(content.getStyle());
            CcFormatCellFormat destCF = (CcFormatCellFormat) destSheet.getBook().getFormats().get(dest.getStyle());

            CcFormatCellFormat newCF = srcCF.copy();

            newCF.setBorders(destCF.getLeftBorder(), destCF.getRightBorder(), destCF.getTopBorder(), destCF.getBottomBorder(), destCF.getLeftBorderColor(), destCF.getRightBorderColor(), destCF.getTopBorderColor(), destCF.getBottomBorderColor(), destCF.getDiagonalBorder(), destCF.getDiagonalBorderColor(), destCF.getDiagonalType());

            dest.setStyle(mapStyle((short)sourceSheet.getBook().getFormats().register(newCF)));
        }
        else if (pasteOptions.getPasteType() == 8) {
            if (dest == null) {
                dCells.put(destRow + source, new RowRecord(destRow + source, destRow + source, content.getHeight(), (short) 0));
            }
            else {
                dest.setHeight(content.getHeight());
            }
        }
        else if (pasteOptions.getPasteType() == 9 || pasteOptions.getPasteType() == 10) {
			if (dest == null) {
				dCells.put(destRow + source, new RowRecord(destRow + source, destRow + source, sourceSheet.getRowInfos().getDefaultHeight(), (short) 0));
				dest = dCells.get(destRow + source);
			}
			
            CcFormatCellFormat srcCF = (CcFormatCellFormat) sourceSheet.getBook().getFormats().get(content.getStyle());

            CcFormatCellFormat newCF = srcCF.copy();

			newCF.setNumberFormat(srcCF.getNumberFormat());
			
            dest.setStyle(mapStyle((short)sourceSheet.getBook().getFormats().register(newCF)));
        }
    }

	protected void pasteRangeCells() {

		// initcol is the first destination row and initrow the last. The destination sheet's first
		// and last used columns across those rows decide which columns outside the clip are also
		// passed to pasteCell.
		int initcol = destRow;
		int initrow = destRow + pasteHeight - 1;
		int stretchArea = destSheet.getFirstColumn(initcol, initrow);
		int stretchArea2 = destSheet.getLastColumn(initcol, initrow);

		IndexRange yRange2 = clipData.getCellColumnRange();

		// The work runs in three passes: sheet columns before the clip's first column, the clip's
		// own columns from last to first, then sheet columns after the clip's last. Only the outer
		// passes pass the absolute column to pasteCell; the middle pass passes clip column
		// indices.
		if (yRange2 != null && yRange2.getKind() != -1 && yRange2.size() != 0) {
			int col;
			int row;

			for (col = stretchArea;
					col < yRange2.getStart(); col++) {
				int destCol = 0;

				// destCol here is a local counter that caps the inner loop at pasteHeight rows; it
				// shadows the field of the same name.
				for (row = initcol;
						row <= initrow
						&& destCol < pasteHeight; row++, destCol++) {

					if (isRowSkipped(row)) {
						continue;
					}

					pasteCell(col, row - destRow);
				}
			}

			for (col = yRange2.getEnd();
					col >= yRange2.getStart(); col--) {
				for (row = 0; row < pasteHeight; row++) {
					if (isRowSkipped(destRow + row)) {
						continue;
					}

					pasteCell(col, row);
				}
			}

			for (col = yRange2.getEnd() + 1;
					col <= stretchArea2; col++) {
				int destCol = 0;

				for (row = initcol;
						row <= initrow
						&& destCol < pasteHeight; row++, destCol++) {

					if (isRowSkipped(row)) {
						continue;
					}

					pasteCell(col, row - destRow);
				}
			}
		}
		else {
			// With no clip column range, every used column from stretchArea to stretchArea2 is
			// passed to pasteCell.
			int col;
			int row;

			for (col = stretchArea;
					col <= stretchArea2; col++) {
				int destCol = 0;

				for (row = initcol;
						row <= initrow
						&& destCol < pasteHeight; row++, destCol++) {

					if (isRowSkipped(row)) {
						continue;
					}

					pasteCell(col,
						row - destRow);
				}
			}
		}
	}

	/**
	 * Column records are written first, then cells column by column.
	 */
	private void pasteRowBlocks() {
		pasteRows();
		pasteRowColumns();
	}

	protected void pasteRows() {
		// Writes the column record for each pasted column offset; destination columns reported as
		// skipped are passed over.
		for (int col = 0; col < pasteWidth; col++) {
			if (isColumnSkipped(destCol + col)) {
				continue;
			}

			pasteRowCell(col);
		}
	}

	/**
	 * source is the clip column offset. row, despite its name, is the destination column record
	 * and is created if missing, even when the method then returns early.
	 */
	protected void pasteRowCell(int source) {
		ColumnInfo content =
			clipData.getColumnInfo(source);
		
		ColumnInfo row =
			destSheet.getColumnInfos().getOrCreateColumnInfo(destCol + source);
		
		// With skip blanks on, a column without a clip record, or an empty column whose style is
		// not flagged, is left unchanged.
		if (pasteOptions.isSkipBlanks() &&
				(content == null || content != null &&
				 clipData.isColumnEmpty(source)
				 && !sourceSheet.getStyle((int)content.getStyle()).isFlagged())) {
			return;
		}

		// Transposed pastes change no column record here.
		if (pasteOptions.isTranspose()) {
			return;
		}

        // Operation 11 sets attribute 3 to 0 on the column before the type-specific copy below.
        if (pasteOptions.getOperation() == 11) {
            row.setAttribute(3, (short) 0);
        }

		// For types 0, 4, 7, 9 and 10, a column with no clip record gets the destination's default
		// style and width and zero flags. The types differ only in how a source style is carried
		// over.
		if (pasteOptions.getPasteType() == 0
				|| pasteOptions.getPasteType() == 4) {
			if (content != null) {
				row.getInfo().setStyle(mapStyle(content.getStyle()));
				row.getInfo().setWidth(content.getWidth());
				row.getInfo().setFlags(content.getFlags());
			}
			else {
				row.getInfo().setStyle(destSheet.getDefaultStyle());
				row.getInfo().setWidth(destSheet.getDefaultColumnWidth());
				row.getInfo().setFlags((short) 0);
			}
		}
        else if (pasteOptions.getPasteType() == 7) {
            if (content != null) {
				CcFormatCellFormat sourceCf =
					(CcFormatCellFormat)sourceSheet.getBook().getFormats().get(
						content.getStyle());
				CcFormatCellFormat destinationCf =
					(CcFormatCellFormat)destSheet.getBook().getFormats().get(
						row.getInfo().getStyle());
				CcFormatCellFormat pasteTarget =
					sourceCf.copy();
				pasteTarget.setBorders(destinationCf.getLeftBorder(),
					destinationCf.getRightBorder(),
					destinationCf.getTopBorder(),
					destinationCf.getBottomBorder(),
					destinationCf.getLeftBorderColor(),
					destinationCf.getRightBorderColor(),
					destinationCf.getTopBorderColor(),
					destinationCf.getBottomBorderColor(),
					destinationCf.getDiagonalBorder(),
					destinationCf.getDiagonalBorderColor(),
					destinationCf.getDiagonalType());

				short style = (short)sourceSheet.getBook().getFormats().register(pasteTarget);
				row.getInfo().setStyle(mapStyle(style));
				row.getInfo().setWidth(content.getWidth());
				row.getInfo().setFlags(content.getFlags());
            } else {
                row.getInfo().setStyle(destSheet.getDefaultStyle());
                row.getInfo().setWidth(destSheet.getDefaultColumnWidth());
                row.getInfo().setFlags((short)0);
            }
        }
		else if ((pasteOptions.getPasteType() == 9) ||
				(pasteOptions.getPasteType() == 10)) {
			if (content != null) {
				CcFormatCellFormat sourceCf =
					(CcFormatCellFormat)sourceSheet.getBook().getFormats().get(
						content.getStyle());
				CcFormatCellFormat pasteTarget =
					sourceCf.copy();
				pasteTarget.setNumberFormat(sourceCf.getNumberFormat());
				short style = (short)sourceSheet.getBook().getFormats().register(pasteTarget);
				row.getInfo().setStyle(mapStyle(style));
				row.getInfo().setWidth(content.getWidth());
				row.getInfo().setFlags(content.getFlags());
			} else {
				row.getInfo().setStyle(destSheet.getDefaultStyle());
				row.getInfo().setWidth(destSheet.getDefaultColumnWidth());
				row.getInfo().setFlags((short)0);
			}
		}
	}

	protected void pasteRowColumns() {
		for (int col = 0; col < pasteWidth; col++) {
			if (isColumnSkipped(destCol + col)) {
				continue;
			}

			pasteColumnCells(col);
		}
	}

	protected void pasteColumnCells(int i) {
		// When transposed, every row offset from 0 to 255 is passed for this column, because the
		// clip's row range is not consulted. Otherwise the clip rows are walked from the bottom
		// up.
		if (pasteOptions.isTranspose()) {
			for (int j = 0; j <= 255; j++) {
				pasteCell(i, j);
			}
		}
		else {
			IndexRange yRange3 = clipData.getCellRowRange(i);

			if (yRange3 != null && yRange3.size() > 0) {
				for (int j = yRange3.getEnd();
						j >= yRange3.getStart(); j--) {
					pasteCell(i, j);
				}
			}
		}
	}

	protected void pasteSingleCells() {
		// Outside modes 2 and 3, single-cell mode pastes only clip cell (0,0); otherwise cells go
		// from the bottom-right to the top-left. Modes 2 and 3 go from the top-left. The skip
		// check here uses untransposed coordinates, and pasteCell checks again after transposing.
		if (pasteMode != 2 && pasteMode != 3) {
			if (singleCellMode) {
				pasteCell(0, 0);
			}
			else {
				for (int col = pasteWidth - 1; col >= 0; col--) {
					for (int row = pasteHeight - 1; row >= 0; row--) {
						if (isCellSkipped(destCol + col, destRow + row)) {
							continue;
						}

						pasteCell(col, row);
					}
				}
			}
		}
		else {
			for (int col = 0; col < pasteWidth; col++) {
				for (int row = 0; row < pasteHeight;row++) {
					if (isCellSkipped(destCol + col, destRow + row)) {
						continue;
					}

					pasteCell(col, row);
				}
			}
		}
	}

	/**
	 * check if the cell is in one of the ranges or not
	 * @param ranges
	 * @param col
	 * @param row
	 */
	private boolean containsCell(CcDocumentRowRange[] ranges, int col, int row) {
		// A null array counts as containing nothing. contains takes the row before the column.
		if (ranges == null) {
			return false;
		}
		
		for (int i = 0; i < ranges.length; i++) {
			if (ranges[i].contains(row, col)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * source is the clip column offset and destination the clip row offset. A cell is dropped when
	 * its flagged source style sits at an excluded source position, when its destination is
	 * skipped, or when its destination is blocked. The remaining cells are dispatched by option
	 * type, and unlisted types fall to pasteCellBoth.
	 */
	protected void pasteCell(int source, int destination) {
		short cellStyle =
				getSourceStyle(source, destination);

		if (destSheet.getStyle((int)cellStyle).isFlagged() &&
				containsCell(excludedRanges, clipData.getSourceColumn(source), clipData.getSourceRow(destination))) {
			return;
		}

		int col;
		int row;

		// Transpose swaps the offsets. Example: offsets (2,1) with destCol 5, destRow 10 land at
		// column 6, row 12, against column 7, row 11 otherwise.
		if (pasteOptions.isTranspose()) {
			col = destCol + destination;
			row = destRow + source;
		}
		else {
			col = destCol + source;
			row = destRow + destination;
		}

		if (isCellSkipped(col, row)) {
			return;
		}

		if (containsCell(blockedRanges, col, row)) {
			return;
		}

		NumericValue content =
			getSourceValue(source, destination);

		switch (pasteOptions.getPasteType()) {
		case 0:
			pasteCellBoth(content, source, destination, col, row);
			break;
		case 2:
			pasteFormulaCell(content, source, destination, col, row);
			break;
		case 3:
			pasteCellValueOnly(content, source, destination, col, row);
			break;
        case 4:
            pasteCellData(content, source, destination, col, row);
            break;
		case 7:
			pasteCellWithFormat(content, source, destination, col, row);
			break;
		case 9:
			pasteCellFormulaFormat(content, source, destination, col, row);
			break;
		case 10:
			pasteCellValueFormat(content, source, destination, col, row);
			break;
		default:
			pasteCellBoth(content, source, destination, col, row);
			break;
		}
	}

	/**
	 * Copies only the style. A flagged source style is kept only for destination cells inside one
	 * of sourceRanges. Anywhere else a copy with the flag cleared is registered in the destination
	 * book. The style is written only when its index differs from the cell's current one.
	 */
	protected void pasteCellData(NumericValue content, int i, int j, int col, int row) {
		if (!canPasteCell(content)) {
			return;
		}

		short sourceCellStyle = getSourceStyle(i, j);
		CcFormatCellFormat cf =
			destSheet.getStyle((int)sourceCellStyle);
		short destStyle = destSheet.getStyleIndex(row, col);

		if (cf.isFlagged()) {
			boolean isIncluded = false;

			// check current paste range
			if (sourceRanges != null && sourceRanges.length > 0) {
				for (int n = 0; n < sourceRanges.length; n++) {
					if (sourceRanges[n].contains(row, col)) {
						isIncluded = true;
						break;
					}
				}
			}

			if (!isIncluded) {
				CcFormatCellFormat newcf =
					cf.copy();
				newcf.setFlagged(false);
				sourceCellStyle = (short)destSheet.getBook().getFormats().register(newcf);
			}
		}

		if (sourceCellStyle != destStyle) {
			destSheet.setCellStyle(row, col, sourceCellStyle);
		}
	}

	/**
	 * The content is written as a formula or as a value, and the style is applied last in both
	 * cases.
	 */
	private void pasteCellBoth(NumericValue content, int source, int destination, int destX, int destY) {
		if (content != null && content.isFormula()) {
			pasteFormulaCell(content, source, destination, destX, destY);
		}
		else {
			pasteCellValueOnly(content, source, destination, destX, destY);
		}

		pasteCellData(content, source, destination, destX, destY);
	}

	protected void pasteCellWithFormat(NumericValue content, int row, int column, int destX, int destY) {
		// The target cell's own borders are read before the paste and put back after it.
		CcFormatCellFormat cf_1 =
			destSheet.getCellFormat(destY,
				destX);
		pasteCellBoth(content, row, column, destX, destY);
		CcFormatCellFormat cf_2 =
			destSheet.getCellFormat(destY,
				destX).copy();
		cf_2.setBorders(cf_1.getLeftBorder(), cf_1.getRightBorder(), cf_1.getTopBorder(), cf_1.getBottomBorder(), cf_1.getLeftBorderColor(), cf_1.getRightBorderColor(), cf_1.getTopBorderColor(), cf_1.getBottomBorderColor(), cf_1.getDiagonalBorder(), cf_1.getDiagonalBorderColor(), cf_1.getDiagonalType());

		// Borders are restored only when a cell exists after the paste, so empty destinations keep
		// their pasted style.
		if (destSheet.findCell(destY, destX) != null) {
			short style =
				(short)destSheet.getBook().getFormats().register(cf_2);
			destSheet.setCellStyle(destY,
				destX, style);
		}
	}

	/**
	 * The formula is written first, then only the source's number format is applied over the
	 * destination cell's current format.
	 */
	protected void pasteCellFormulaFormat(NumericValue content, int source, int destination, int destX, int destY) {
		pasteFormulaCell(content, source, destination, destX, destY);
		pasteCellStyle(content, source, destination, destX, destY);
	}

	protected void pasteCellValueFormat(NumericValue content, int row, int column, int destX, int destY) {
		pasteCellValueOnly(content, row, column, destX, destY);
		pasteCellStyle(content, row, column, destX, destY);
	}

	/**
	 * Copies the destination cell's format, replaces only its number format with the source's, and
	 * registers the copy. Nothing is written when no cell exists at the destination.
	 */
	protected void pasteCellStyle(NumericValue content, int i, int j, int col, int row) {
		if (!canPasteCell(content)) {
			return;
		}

		CcFormatCellFormat cf_1 =
			destSheet.getStyle((int)getSourceStyle(i,
						j));
		CcFormatCellFormat cf_2 =
			destSheet.getCellFormat(row, col).copy();
		cf_2.setNumberFormat(cf_1.getNumberFormat());

		if (destSheet.findCell(row, col) != null) {
			short style =
				(short)destSheet.getBook().getFormats().register(cf_2);
			destSheet.setCellStyle(row, col,
				style);
		}
	}

	/**
	 * Any operation other than 11 goes through pasteCellWithOperation. With operation 11, a
	 * non-empty, non-blank destination is first turned into its value cell. The source is then
	 * written with the destination's style. An empty source clears the cell only if it previously
	 * held a value.
	 */
	protected void pasteCellValueOnly(NumericValue content, int source, int destination, int col, int row) {
		if (!canPasteCell(content)) {
			return;
		}

		if (pasteOptions.getOperation() != 11) {
			pasteCellWithOperation(source, destination, col, row);
		}
		else {
			NumericValue value = destSheet.getCell(row, col);
			short dstyle = destSheet.getStyleIndex(row, col);

			if (value != null && !value.isEmpty()) {
				if (!value.isBlank()) {
					destSheet.setCell(row, col, value.toValueCell(1, dstyle, false));
				}
			}

			if (content != null && !content.isEmpty()) {
				setCellFromSource(col, row, content, dstyle);
			}
			else {
				if (value != null && !value.isEmpty()) {
					setCellFromSource(col, row, null, dstyle);
				}
			}
		}
	}

	/**
	 * paste formula cell
	 * @param content
	 * @param i
	 * @param j
	 * @param col
	 * @param row
	 */
	private void pasteFormulaCell(NumericValue content, int i, int j, int col, int row) {

		// originValue and dstyle are read before anything is written, so the conversions below act
		// on the original destination content.
		NumericValue originValue = destSheet.getCell(row, col);
		short dstyle = destSheet.getStyleIndex(row, col);

		FlaggedRangeFormula ffr = clipData.getFormulaRange(i, j);

		// Non-formula content turns the original destination into a value and pastes the content
		// as a value.
		if (content != null && content.isFormula()) {
			if (pasteOptions.getOperation() != 11) {
				pasteCellWithOperation(i, j, col, row);
			}
			else {
				CalcCell cell = (CalcCell)content;

				int sourceCol = clipData.getSourceColumn(i);
				int sourceRow = clipData.getSourceRow(j);

				byte[] formula = null;

				boolean transposeReference = false;

				if (pasteOptions.isTranspose()) {
					transposeReference = true;
				}

				// For a clip cell inside a formula range, only the range's top-left cell writes
				// the whole block. The other cells of that range write nothing here.
				if (ffr != null) {
					if (ffr.getRange().getLeft() ==
						clipData.getSourceColumn(i) &&
						ffr.getRange().getTop() ==
						clipData.getSourceRow(j)) {

						formula = ffr.getFormula();

						CcDocumentRowRange frr = (CcDocumentRowRange)ffr.getRange().clone();
						// The block is moved by its offset from the clip origin, and its width and
						// height swap when transposed.
						frr.moveTo(destRow + (ffr.getRange().getTop() - clipData.getOriginRow()),
							destCol + (ffr.getRange().getLeft() - clipData.getOriginColumn()));

						if (transposeReference) {
							int width = frr.getWidth();
							int height = frr.getHeight();

							frr.setRight(frr.getLeft() + height - 1);
							frr.setBottom(frr.getTop() + width - 1);
						}

						// Every non-empty, non-blank cell in the target block becomes its value
						// cell before the block formula is written.
						for (int shCol = frr.getLeft(); shCol <= frr.getRight(); shCol++) {
							for (int shRow = frr.getTop(); shRow <= frr.getBottom(); shRow++) {

								NumericValue shCell = destSheet.getCell(shRow, shCol);
								if (shCell != null) {
									if (!shCell.isEmpty() && !shCell.isBlank()) {
										destSheet.setCell(shRow, shCol, shCell.toValueCell(1, destSheet.getStyleIndex(shRow, shCol), false));
									}
								}
							}
						}

						String srcFlaggedRange = null;
						byte[] tmpFormula = new byte[formula.length];
						System.arraycopy(formula, 0, tmpFormula, 0,
								formula.length);

						// The clip's formula bytes are copied first so that shifting never alters
						// the clip. The source row and column come first, then the column delta and
						// the row delta: a source at column 2, row 3 pasted to column 7, row 5 gives
						// column delta 5 and row delta 2.
						FormulaShifter.offsetFormulaRefs(destSheet.getBook(),
								tmpFormula,
								sourceRow, sourceCol,
								col - sourceCol,
								row - sourceRow,
								transposeReference);

						// Across views the formula goes in as text through setFormulaBlock. Within
						// one view a new flagged range is registered and every cell, from the
						// bottom-right up, gets reference bytes built from the block's top-left.
						// The top-left cell's change from the shifted formula goes to the
						// recalculator.
						try {
							if (sourceView != destView) {
								String newFormula = formulaParser.toFormulaText(tmpFormula);

								((SheetDocument)destSheet).setFormulaBlock(
										destSelection, newFormula, frr, true);
							}
							else {
								FlaggedRangeFormula flaggedRange =
									new FlaggedRangeFormula((CcDocumentRowRange)frr.clone(), tmpFormula, ffr.getFlags());

								byte[] bytes = FormulaParser.buildPtgBytes(
										destSheet.getBook(), frr.getTop(), frr.getLeft());

								((SheetDocument)destSheet).getFormulaRanges().add(flaggedRange);

	                            short style = getSourceStyle(i, j);

	                            for (int shCol = frr.getRight();
	                            shCol >= frr.getLeft(); shCol--) {
	                                for (int shRow = frr.getBottom();
	                                shRow >= frr.getTop(); shRow--) {
	                                	destSheet.setFormula(shRow, shCol, bytes, null, (byte)0, style);

										if (shCol == frr.getLeft() && shRow == frr.getTop()) {
											CalcCell refCell = (CalcCell)destSheet.getCell(shRow, shCol);

									        CellChange u = ((CalcDocument)destSheet.getBook()).getFormulaManager().createChange(tmpFormula, refCell, refCell.getSheetIndex(), refCell.getRow(), refCell.getColumn());
									        
											if (u != null) {
										           ((SheetDocument)destSheet).getRecalculator().setCell(u, false);
											}
										}
	                                }
	                            }
							}
						}
						catch (ParseError e) {
							// A parse error is printed only. An edit error sets hadError so that
							// kill reports it once.
							e.printStackTrace();
						}
						catch (EditException e) {
							hadError = true;

							if (DebugSettings.ENABLED) {
								e.printStackTrace();
							}
						}
					}
				}
				else {

					// For a plain formula cell, any original destination value is turned into its
					// value cell, and a shifted copy of the source formula is written. Across
					// books it is written as text, which the destination re-parses; within one
					// book the bytes go in with the destination style. The cell is then updated.
					if (originValue != null && !originValue.isEmpty()) {
						if (!originValue.isBlank()) {
							destSheet.setCell(row, col,
								originValue.toValueCell(1, dstyle, false));
						}
					}

					byte[] newformula = cell.getFormula();
					byte[] tmpFormula = new byte[newformula.length];
					System.arraycopy(newformula, 0, tmpFormula, 0, newformula.length);

					FormulaShifter.offsetFormulaRefs(destSheet.getBook(),
							tmpFormula,
							sourceRow, sourceCol,
							col - sourceCol,
							row - sourceRow,
							transposeReference);

					if (sourceSheet.getBook() != destSheet.getBook()) {
						String newFormula = formulaParser.toFormulaText(tmpFormula);

						((SheetDocument)destSheet).setCellInput(
							destSelection, row, col,
							newFormula, true);
					}
					else {
						destSheet.setFormula(row, col,
								tmpFormula, null,
								(byte)0, dstyle);
					}
					try{
						((SheetDocument)destSheet).updateCell((CalcCell)destSheet.getCell(row, col), false);
					}catch(EditException e){
						hadError = true;

						if (DebugSettings.ENABLED) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		else {
			if (originValue != null && !originValue.isEmpty()) {
				if (!originValue.isBlank()) {
					destSheet.setCell(row, col,
						originValue.toValueCell(1, dstyle, false));
				}
			}

			pasteCellValueOnly(content, i, j, col, row);
		}
	}

	/**
	 * To ensure 'drill down'.
	 *
	 * @param col A colum.
	 * @param row A row.
	 */
	protected void refreshFormulaObject(int col, int row) {
		// Only formula cells are refreshed. When findCell returns no cell, nothing happens.
		NumericValue srcCell = destSheet.findCell(row, col);

		if (srcCell != null && srcCell.isFormula()) {
			((SheetDocument)destSheet).refreshCell((CalcCell)srcCell);
		}
	}

	/**
	 * check data for paste
	 * @param content
	 * @return
	 */
	protected boolean canPasteCell(NumericValue content) {
		// With skip blanks off every cell passes. With it on, null and empty content is refused,
		// and blank content passes only when its source format is flagged.
		if (pasteOptions.isSkipBlanks()) {
			if (content != null && !content.isEmpty()) {
				if (content == null || (content != null && !content.isBlank() || sourceSheet.getFormat(content).isFlagged())) {
					// do nothing
				}
				else {
					return false;
				}
			}
			else {
				return false;
			}
		}

		return true;
	}

	protected void pasteCellWithOperation(int source, int destination, int col, int row) {
		NumericValue content =
				getSourceValue(source, destination);
		NumericValue destinationCell =
				destSheet.getCell(row, col);
		short dstyle = destSheet.getStyleIndex(row, col);

		if ((content == null) && (destinationCell == null)) {
			return;
		}

		// Plain content is combined with the destination as a number, computed by toNumericValue.
		if (isPlainCell(content)) {
			double data =
				toNumericValue(content);

			// A destination formula is wrapped as text. Example: "=A1+2" with operator "*" and a
			// number that prints as 3 becomes "=(A1+2)*3". The original cell style is then put
			// back.
			if (destinationCell != null && !destinationCell.isEmpty() && !destinationCell.isBlank()) {
				if (destinationCell instanceof CalcCell) {
					String destFormula =
							formulaParser.toFormulaText(((CalcCell)destinationCell).getFormula());

					destinationCell.toValueCell(1, dstyle, false); 

					if (destFormula != null && destFormula.length() != 0) {
						destFormula = destFormula.substring(1);

						String formula = "=(" + destFormula + ")";

						formula += pasteOptions.getOperatorText();
						formula += FormatType.formatNumber(data, false);

						try {
							((SheetDocument)destSheet).setCellInput(destSelection, row, col, formula, false);

							destSheet.setCellStyle(row, col,
								dstyle);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					else {
						setCellFromSource(col, row, content, dstyle);
					}
				}
				else if (destinationCell.isNumber()) {
					try {
						double op = applyArithmetic(
							data,
							destinationCell.getNumber());

						destSheet.setValue(row, col,
							op, dstyle);
					}
					catch (Exception e) {
						destSheet.setValue(row, col,
							(byte)1, dstyle);
					}
				}
			}
			else {
				// An empty destination combines a numeric source with 0.0. Example: operation 13
				// with source 5 gives 0 − 5 = −5.
				if (content != null && content.isNumber()) {
					destSheet.setValue(row, col, applyArithmetic(
							data, 0.0), dstyle);
				}
			}
		}
		else {
			// Formula content is shifted to the destination using the formula range's top-left
			// when there is one, and the cell's own position otherwise.
			String multiFormula = "";

			String formula = "";

			FlaggedRangeFormula ffr =
					clipData.getFormulaRange(source, destination);

			byte[] sourceFormula = null;

			int sourceCol = 0;
			int sourceRow = 0;

			if (ffr != null) {
				sourceFormula = ffr.getFormula();
				sourceCol = ffr.getRange().getLeft();
				sourceRow = ffr.getRange().getTop();
			}
			else {
				CalcCell sourceCell = (CalcCell)content;
				sourceFormula = sourceCell.getFormula();
				sourceCol = clipData.getSourceColumn(source);
				sourceRow = clipData.getSourceRow(destination);
			}

			byte[] tmpFormula = new byte[sourceFormula.length];
			System.arraycopy(sourceFormula, 0,
					tmpFormula, 0,
					sourceFormula.length);

			boolean transposeReference = false;

			if (pasteOptions.isTranspose()) {
				transposeReference = true;
			}

			FormulaShifter.offsetFormulaRefs(destSheet.getBook(),
					tmpFormula,
					sourceRow, sourceCol,
					col - sourceCol,
					row - sourceRow,
					transposeReference);

			formula = formulaParser.toFormulaText(tmpFormula);

			// When the shifted formula renders to empty text, the original destination becomes its
			// value cell and the source is written as a plain value.
			if (formula == null || formula.length() == 0) {
				if (destinationCell != null && !destinationCell.isEmpty()) {
					if (!destinationCell.isBlank()) {
						destSheet.setCell(row, col,
							destinationCell.toValueCell(1, dstyle, false));
					}
				}

				setCellFromSource(col, row, content, dstyle);
			}
			else {
				// The leading character of the rendered formula is dropped before it is nested in
				// parentheses.
				String newValue = formula.substring(1);

				formula = "";

				// A formula or number destination becomes "=(dest)op(new)" or "=number op (new)".
				// Any other non-empty destination leaves the formula empty, so only its value
				// conversion happens.
				if (destinationCell != null && !destinationCell.isEmpty() && !destinationCell.isBlank()) {

					if (destinationCell instanceof CalcCell) {
						byte[] destinationFormula;

						destinationFormula = ((CalcCell)destinationCell).getFormula();
						String destFormula =
								formulaParser.toFormulaText(destinationFormula).substring(1);
						formula = "=(" + destFormula + ")";

						formula += pasteOptions.getOperatorText();
						formula += "(" + newValue + ")";
					}
					else {
						if (destinationCell.isNumber()) {
							String destNumber = "=" + FormatType.formatNumber(
								destinationCell.getNumber(), false);

							destNumber += pasteOptions.getOperatorText();
							destNumber += "(" + newValue + ")";

							formula = destNumber;
						}
					}

					destSheet.setCell(row, col,
						destinationCell.toValueCell(1, dstyle, false));
				}
				else {
					// An empty destination is combined with zero. Example: operator "+" and new
					// text "B2*2" give "=0+(B2*2)".
					multiFormula = "=0";
					multiFormula += pasteOptions.getOperatorText();

					formula = multiFormula + "(" + newValue + ")";
				}

				if (!formula.equals("")) {
					try {
						((SheetDocument)destSheet).setCellInput(
							destSelection, row, col, formula,
							false);

						destSheet.setCellStyle(row, col,
							dstyle);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Null, blank or empty sources clear the cell and put the destination style back. Formula
	 * sources write their cached result according to the result type. An unrecognised result type
	 * clears the cell without setting a style.
	 */
	private void setCellFromSource(int col, int row, NumericValue sourceCell, short destinationStyle) {
		if (sourceCell == null) {
			destSheet.setCell(row, col,
				(NumericValue)null);
			destSheet.setCellStyle(row, col,
				destinationStyle);
			return;
		}

		if (sourceCell.isBlank() || sourceCell.isEmpty()) {
			destSheet.setCell(row, col,
				(NumericValue)null);
			destSheet.setCellStyle(row, col,
				destinationStyle);
		}
		else {
			if (sourceCell.isError()) {
				destSheet.setValue(row, col, sourceCell.getError(), destinationStyle);
			}
			else if (sourceCell.isFormula()) {
				// formula results: 1, 33, 17 number, 3 boolean, 2 string, 4 error

				if (sourceCell.getResultType() == 1 ||
					sourceCell.getResultType() == 33 ||
					sourceCell.getResultType() == 17) {
					destSheet.setValue(row, col,
						sourceCell.getNumber(), destinationStyle);
				}
				else if (sourceCell.getResultType() == 3) {
					destSheet.setValue(row, col,
						sourceCell.getBoolean(), destinationStyle);
				}
				else if (sourceCell.getResultType() == 2) {
					destSheet.getBook();
					destSheet.setValue(row, col,
						destSheet.getBook().toCellString(sourceCell.getText()), destinationStyle);
				}
				else if (sourceCell.getResultType() == 4) {
					destSheet.setValue(row, col,
						sourceCell.getError(), destinationStyle);
				}
				else {
					destSheet.setCell(row, col,
						(NumericValue)null);
				}
			}
			else if (sourceCell.isBoolean()) {
				destSheet.setValue(row, col,
					sourceCell.getBoolean(), destinationStyle);
			}
			else if (sourceCell.isNumber()) {
				destSheet.setValue(row, col,
						sourceCell.getNumber(), destinationStyle);
			}
			else if (sourceCell.isString()) {
				destSheet.setValue(row, col,
					sourceCell.getString(), destinationStyle);
			}
		}
	}

	/**
	 * s is the source and d the destination value. Example: operation 13 with d 10 and s 4 gives
	 * 6. Operation 15 with s 0 throws, which pasteCellWithOperation catches. Any other operation
	 * returns 0.0.
	 */
	protected double applyArithmetic(double s, double d) {
		switch (pasteOptions.getOperation()) {
		case 12:
			return d + s;
		case 13:
			return d - s;
		case 14:
			return d * s;
		case 15:
			if (s != 0.0) {
				return d / s;
			}
			else { // divide by zero
				throw new RuntimeException();
			}
		default:
			return 0.0;
		}
	}

	/**
	 * Types 3 and 10 always treat content as plain, even when it is a formula. Null content is
	 * also plain.
	 */
	protected boolean isPlainCell(NumericValue content) {
		if ((pasteOptions.getPasteType() == 3)
			|| (pasteOptions.getPasteType() == 10)) {
			return true;
		}

		if (content != null) {
			if (content.isFormula()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Operations 12 and 13 use the number, or 0.0 for anything else. Other operations map null,
	 * empty and blank to 0.0 and booleans and errors to 1.0. Any remaining text is parsed: "2.5"
	 * gives 2.5, and unparsable text gives 1.0.
	 */
	protected double toNumericValue(NumericValue content) {
		if ((pasteOptions.getOperation() == 12)
			|| (pasteOptions.getOperation() == 13)) {
			return (content != null && content.isNumber() ?
					content.getNumber() : 0.0);
		}

		if (content != null && !content.isEmpty()) {
			if (content.isBlank()) {
				return 0.0;
			}
		}
		else {
			return 0.0;
		}

		if (content.isNumber()) {
			return content.getNumber();
		}
		else if (content.isBoolean()) {
			return 1.0;
		}
		else if (content.isError()) {
			return 1.0;
		}
		else {
			try {
				return Double.parseDouble(
					content.getText());
			}
			catch (Exception d) {
				return 1.0;
			}
		}
	}
	
	/**
	 * move cell
	 */
	@Override
	protected void moveCells() {
		// After the superclass move, the flagged ranges included in sourceRange are removed from
		// the source sheet. For an except-paste, only those clear of exceptSelection are removed.
		super.moveCells();
		
		// delete concerned cells.
		CcDocumentRowRange[] concernedRanges = sourceSheet.getRangeFlags().findIncluded(sourceRange);
		
		if (concernedRanges != null) {
			// except paste
			if (exceptSelection != null) {
				for (int i = 0; i < concernedRanges.length; i++) {
					if (!concernedRanges[i].intersects(exceptSelection)) {
						sourceSheet.getRangeFlags().remove(concernedRanges[i]);
					}
				}
			}
			else {
				// shift all paste
				sourceSheet.getRangeFlags().removeWithin(sourceRange);
			}
		}
		
		// record all objects that contained in source ranges to undo;
		if (undoEdit != null && pasteMode != 2 && pasteMode != 3) {
			sourceSheet.getObjectTracker().record(sourceRange, exceptSelection, sourceSheet.getShapes());
		}
	}
	
	/**
	 * Check confliction.
	 *
	 * @return True if the data in refs are in conflict with already present formulas.
	 */
	protected boolean hasConflictingCells() {
		// In modes 0 and 5, a clip with formula ranges conflicts when pasted on its own sheet over
		// a destArea that overlaps sourceRange without containing it. Any other case conflicts
		// when formula ranges include destArea, unless the operation is 11.
		RangeFormulaList formulaRanges = clipData.getFormulaRanges();
		
		if (pasteMode == 0 || pasteMode == 5) {
			if (formulaRanges != null && formulaRanges.size() > 0) {
				if ((sourceSheet == destSheet) && (!destArea.contains(sourceRange))
						&& (destArea.intersects(sourceRange))) {
					return true;
				}
			}
		}

		RangeFormulaList rangeFormulas = ((SheetDocument)destSheet).getFormulaRanges().findIncluding(destArea);
		if (pasteOptions.getOperation() == 11 || rangeFormulas.size() <= 0) {
			return false;
		}
		return true;
	}


	/**
	 * Detects destination formula ranges that stick out of destArea. For an except-paste, such a
	 * range is tolerated only when the union of destArea and that range lies inside
	 * exceptSelection. Example: destArea at columns 1–3 and a range at columns 3–5 need columns
	 * 1–5 inside it.
	 */
	protected boolean hasOutsideCells() {  
		RangeFormulaList rangeFormulas = ((SheetDocument)destSheet).getFormulaRanges().findIncluding(destArea);
		int include_size = rangeFormulas.size();
		int within_size = rangeFormulas.findWithin(destArea).size();
		
		if (include_size != within_size) {
			if (exceptSelection != null) {
				CcDocumentRowRange unionRange = new CcDocumentRowRange();
				CcDocumentRowRange range;
				for (int i = 0; i < rangeFormulas.size(); i++) {
					range = rangeFormulas.get(i).getRange();
					if (!destArea.contains(range)) {
						unionRange.setUnion(destArea, range);
						if (!exceptSelection.contains(unionRange)) {
							return true;
						}
					}
				}
				return false;
			}
			
			return true;
		}   
		
		return false;
	}
	
	/**
	 * check shift ranges before paste
	 * @return
	 */
	protected boolean canPaste() {
		// Every rejection is checked before any change is made: the superclass, double display,
		// formula conflicts and a transposed paste overlapping its source. Only then are excepted
		// flag ranges deleted, outside single-cell mode, and destination formula ranges cleared. A
		// rejected paste is therefore not modified here.
		if(!super.canPaste()) return false;
		
		// double display
		if ( com.tf.calcview.view.CalcViewAccessor.ViewModes.isDoubleDisplay() && 
		destSheet.getCellFormat(destRow, destCol).isDoubleDisplay()){
		UiResources.showMessage(52);

			return false;
		}

		if (hasConflictingCells()) {
			UiResources.showMessage(50);
			return false;
		}
		
		if (pasteOptions.isTranspose()) {
			for (int i = 0; i < copiedRanges.length; i++) {
				for (int j = 0; j < destRanges.length; j++) {
					if (copiedRanges[i].intersects(destRanges[j])) {
						UiResources.showMessage(10);
						return false;
					}
				}
			}
		}
		
		FlaggedRangeList exceptTarget = destSheet.getRangeFlags().findExcepted(destArea);

		CellRangeEditor helper = ((SheetDocument)destSheet).getHelper();
		
		if (exceptTarget != null && exceptTarget.size() > 0 && !singleCellMode) {
			for (int i = 0; i < exceptTarget.size(); i++) {
				helper.deleteRange(exceptTarget.get(i));
			}
		}

		clearDestinationCells();
		
		return true;
	}

	/**
	 * The destination ranges are copied into the undo edit, so later trimming cannot alter them.
	 * Dependent and linked ranges are stored only for pastes without exceptSelection, matching
	 * kill's condition.
	 */
	protected void createUndo() {

		// save all info for undo
		undoEdit =
				new PasteRangeEdit(pasteMode, sourceView, sourceSheet, destView, destSheet, clipData, CcDocumentRowRange.copyOf(destRanges), pasteOptions);

		((PasteRangeEdit)undoEdit).setBlockedRanges(blockedRanges);
		// set single cell mode
		if (singleCellMode) {
			((PasteRangeEdit)undoEdit).setSingleCellMode(true);
		}

		if (exceptSelection == null && dependentRanges != null) {
			((PasteRangeEdit)undoEdit).setDependentRanges(dependentRanges);
		}

		if (exceptSelection == null && linkedRanges != null) {
			((PasteRangeEdit)undoEdit).setLinkedRanges(linkedRanges);
		}
	}

	/**
	 * lock UI.
	 *
	 */
	protected void lockUI() {
		// Types 8, 5, 4 and 6 paste without locking the UI.
		if (pasteOptions.getPasteType() != 8	&&
			pasteOptions.getPasteType() != 5		&&
			pasteOptions.getPasteType() != 4 &&
			pasteOptions.getPasteType() != 6) {
				super.lockUI();
		}
	}

	/**
	 * check if the destination range is free or not.
	 * @return
	 */
	public static final boolean isRangeFree(ActiveSheet activeSheet,
											CcDocumentRowRange range) {

		// Delegates to the sheet's range flags.
		return activeSheet.getRangeFlags().isFree(range);
	}

	protected boolean load(EditOptions option) {
		// Paste ranges are loaded only after the superclass load succeeds; they rely on clipData,
		// destSheet and the copied and destination ranges.
		boolean retval = super.load(option);
		
		if (retval) {
			loadPasteRanges();
		}
		return retval;
	}
	
	/**
	 * load paste range for shifting all cell when paste
	 */
	private void loadPasteRanges() {
		// Dependent and linked ranges are searched only when exactly one copied range overlaps
		// exactly one destination range, using their union. Example: a copy of rows 1–5 pasted at
		// rows 3–7 searches rows 1–7. Otherwise both fields keep their current values.
		excludedRanges = clipData.getExcludedRanges();
		
		blockedRanges = destSheet.getRangeFlags().getBlockedRanges(destSelection);
		
		// analyze cut/paste range
		if (copiedRanges.length == 1 && destRanges.length == 1 && copiedRanges[0].intersects(destRanges[0])) {
			CcDocumentRowRange ranges = new CcDocumentRowRange();
			
			ranges.setUnion(copiedRanges[0], destRanges[0]);
			
			dependentRanges = destSheet.getRangeFlags().findIncluded(ranges);

			linkedRanges = destSheet.getRangeFlags().findLinked(ranges);
		}
	}
	
	/**
	 * Every action created from this one is a CellPasteAction.
	 */
	@Override
	protected CVSelectionEdit createAction(CVEditData data) {
		return new CellPasteAction(data);
	}
	
	/**
	 * Assigned in prepare and null before it; it renders formula bytes to text for the operation
	 * and cross-book paths.
	 */
	private TableTable formulaParser;
}
