package com.tf.calcedit.edit;

import com.tf.calc.doc.FlaggedRangeFormula;
import com.tf.calc.doc.RangeFormula;
import com.tf.calc.doc.RangeFormulaList;
import com.tf.calc.edit.PasteSpecialOptions;
import com.tf.calc.edit.SheetClipboard;
import com.tf.calcedit.doc.SheetBase;
import com.tf.calcview.edit.CVClipboard;
import com.tf.calcview.edit.CVEditData;
import com.tf.calcview.edit.CVEditTransfer;
import com.tf.calcview.edit.CVEditTypes;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.calcview.edit.CVSelectionEdit;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.ColumnFormat;
import com.tf.ccdoc.ColumnInfo;
import com.tf.ccdoc.CopyData;
import com.tf.ccdoc.PasteEntry;
import com.tf.ccdoc.RangeList;
import com.tf.ccdoc.RowFormat;
import com.tf.ccdoc.RowInfo;
import com.tf.drawing.ViewportModel;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccutil.IndexRange;
import com.tf.xcom.ccutil.NumericValue;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Pastes copied cells (a {@link SheetClipboard} of the source range) into the selected ranges of a
 * sheet. The run is: load (read the request, build the clip, size the destination), canPaste
 * (checks), createUndo, lockUI, then one dispatchPaste per clip-sized block of the destination,
 * moveCells for a cut, and kill. Subclasses paste the cells of a block; this class keeps the
 * source, the destination and the cursor of the block being pasted.
 */
public abstract class PasteEditAction extends ClipboardEdit implements EditAction {

	/** Each subclass loop runs once per block: the blocks are walked here. */
	private static final int ONE_BLOCK = 1 << 20;

	// -- source -----------------------------------------------------------------------------

	/** The copy data the action was made for. */
	protected CVSelectionCopyData owner;

	protected BaseBookView sourceView;

	protected SheetBase sourceSheet;

	/** The source sheet, by its other name. */
	protected SheetBase sourceDocument;

	/** The copied ranges; srcRanges is the same array. */
	protected CcDocumentRowRange[] copiedRanges;

	protected CcDocumentRowRange[] srcRanges;

	/** The copied range of the block being pasted (trimmed by the subclasses in modes 2 and 3). */
	protected CcDocumentRowRange sourceRange;

	/** The range the copy started from (the first copied range). */
	protected CcDocumentRowRange origin;

	/** The copied cells. clipboard and pasteSource hold the same content as clipData. */
	protected SheetClipboard clipboard;

	protected ClipboardContent pasteSource;

	protected ClipData clipData;

	/** Copy mode: 0 copy, 1 cut, 2 and 3 format painting, 4 and 5 fills. mode is the same. */
	protected int pasteMode;

	protected int mode;

	/** Selection type of the copied ranges (1 sheet, 3 rows, 5 columns, 8 cells). */
	protected int selectionType;

	/** Shape of the paste: 1 sheet, 2 and 3 whole columns, 4 and 5 whole rows, 6 to 8 cells. */
	protected int pasteType;

	/** Selection type of the paste target. */
	protected int pasteKind;

	protected int sourceRowCount;

	protected int sourceColumnCount;

	protected int pasteWidth;

	protected int pasteHeight;

	// -- destination ------------------------------------------------------------------------

	protected BaseBookView destView;

	protected SheetBase destSheet;

	/** The destination sheet, by its other name. */
	protected SheetBase sheet;

	/** The ranges selected when the paste was asked for. */
	protected CcDocumentRowRange[] selectedRanges;

	/** The destination ranges sized to the paste; targetRanges and targets are built alike. */
	protected CcDocumentRowRange[] destRanges;

	protected CcDocumentRowRange[] targetRanges;

	protected CcDocumentRowRange[] targets;

	/** The whole destination (the first destination range). */
	protected CcDocumentRowRange destArea;

	/** The destination block being pasted; targetRange and pasteRange are the same block. */
	protected CcDocumentRowRange destRange;

	protected CcDocumentRowRange targetRange;

	protected CcDocumentRowRange pasteRange;

	/** Part of the destination that is left as it is, or null. */
	protected CcDocumentRowRange exceptSelection;

	/** The destination ranges as a selection. */
	protected RangeList destSelection;

	/** Selection shown when a check refuses the paste. */
	protected PasteSelection selection;

	protected RangeList undo;

	/** Merged ranges the paste brings along to the destination. */
	protected List overlapRanges;

	/** The clipboard transfer the copy data came from, or null. */
	protected CVEditTransfer pasteTarget;

	/** Top-left cell of the block being pasted, under its three names. */
	protected int destCol;

	protected int destRow;

	protected int cursorCol;

	protected int cursorRow;

	protected int currentColumn;

	protected int currentRow;

	/** Size of one block of the destination tiling. */
	protected int colStep;

	protected int rowStep;

	protected boolean succeeded;

	protected AbstractUndoableEdit undoEdit;

	private EditOptions options;

	private boolean uiLocked;

	private Cursor savedCursor;

	private final Map styleMap = new HashMap();

	/** The destination book the entries of styleMap were registered in. */
	private Object styleMapBook;

	private final List pending = new ArrayList();

	public PasteEditAction(CVSelectionCopyData data) {
		super(data);
		owner = data;
	}

	// -- entry points ----------------------------------------------------------------------

	public void execute(EditRequest request) {
		paste(toOptions(request));
	}

	/** Pastes with the given options; the options say whether an undo is recorded. */
	public void paste(EditOptions options) {
		run(options);
	}

	/** Pastes the cells back with the given options (used by undo and redo); true when pasted. */
	public boolean canPasteCell(EditOptions options) {
		return run(options);
	}

	/** Pastes the same copied cells again at the ranges of the given options. */
	public void addPasteData(EditOptions options) {
		pending.add(options);
		while (!pending.isEmpty()) {
			run((EditOptions) pending.remove(0));
		}
	}

	public AbstractUndoableEdit getUndoEdit() {
		return undoEdit;
	}

	public int getEditType() {
		return 0;
	}

	public CcDocumentRowRange getRange() {
		return copiedRanges != null && copiedRanges.length > 0 ? copiedRanges[0] : null;
	}

	public CcDocumentRowRange getDestination() {
		return destArea;
	}

	private EditOptions toOptions(EditRequest request) {
		if (request instanceof PasteSpecialOptions) {
			return (EditOptions) request;
		}
		PasteSpecialOptions o = new PasteSpecialOptions(request == null || request.isUndoable());
		if (request != null) {
			for (int i = 0; i < KEYS.length; i++) {
				o.put(KEYS[i], request.get(KEYS[i]));
			}
			if (request instanceof IEditContext) {
				o.setIgnoreWarnings(((IEditContext) request).isIgnoreWarnings());
			}
		}
		return o;
	}

	private static final String[] KEYS = {"bookView", "book", "sheet", "ranges", "pasteSpecial",
			"limitRanges", "exceptShapes", "onlyPasteFormula", "mergePaste", "exceptSelection"};

	private boolean run(EditOptions options) {
		this.options = options;
		succeeded = false;
		undoEdit = null;
		try {
			if (!load(options)) {
				onCancel();
				return false;
			}
			if (options.isUndoable()) {
				createUndo();
			}
			if (!canPaste()) {
				undoEdit = null;
				onCancel();
				return false;
			}
			lockUI();
			onStart();
			recordDestinationRange();
			pasteBlocks();
			if (pasteMode == 1) {
				moveCells();
			}
			onApply(destRanges);
			if (destSelection != null) {
				destSheet.setSelection(destSelection);
			}
			succeeded = true;
			publishResult();
			onFinish();
			return true;
		} finally {
			kill();
			if (!succeeded) {
				undoEdit = null;
			}
		}
	}

	/** Walks the destination in blocks of the (transposed) paste size, one dispatch per block. */
	private void pasteBlocks() {
		CcDocumentRowRange[] areas;
		if (targetRanges != null && targetRanges.length > 1) {
			areas = CcDocumentRowRange.copyOf(targetRanges);
		} else {
			areas = new CcDocumentRowRange[] {(CcDocumentRowRange) (destRange != null ? destRange : destArea).clone()};
		}
		CcDocumentRowRange clipRange = (CcDocumentRowRange) clipData.getSheetRange().clone();
		boolean transpose = isTranspose();
		int blockRows = Math.max(1, transpose ? clipRange.getColumnCount() : clipRange.getRowCount());
		int blockCols = Math.max(1, transpose ? clipRange.getRowCount() : clipRange.getColumnCount());
		for (int a = 0; a < areas.length; a++) {
			CcDocumentRowRange area = areas[a];
			for (int r = area.getFirstRow(); r <= area.getLastRow(); r += blockRows) {
				for (int c = area.getFirstColumn(); c <= area.getLastColumn(); c += blockCols) {
					CcDocumentRowRange block = new CcDocumentRowRange(r, c,
							Math.min(CcDocumentRowRange.MAX_ROW, Math.min(r + blockRows - 1, Math.max(area.getLastRow(), area.getFirstRow() + blockRows - 1))),
							Math.min(CcDocumentRowRange.MAX_COLUMN, Math.min(c + blockCols - 1, Math.max(area.getLastColumn(), area.getFirstColumn() + blockCols - 1))));
					startBlock(block, clipRange);
					dispatchPaste();
				}
			}
		}
	}

	private void startBlock(CcDocumentRowRange block, CcDocumentRowRange clipRange) {
		destRow = cursorRow = currentRow = block.getFirstRow();
		destCol = cursorCol = currentColumn = block.getFirstColumn();
		destRange = block;
		targetRange = (CcDocumentRowRange) block.clone();
		pasteRange = (CcDocumentRowRange) block.clone();
		targetRanges = new CcDocumentRowRange[] {(CcDocumentRowRange) block.clone()};
		sourceRange = (CcDocumentRowRange) clipRange.clone();
		pasteWidth = Math.min(clipRange.getColumnCount(), isTranspose() ? block.getRowCount() : block.getColumnCount());
		pasteHeight = Math.min(clipRange.getRowCount(), isTranspose() ? block.getColumnCount() : block.getRowCount());
		colStep = ONE_BLOCK;
		rowStep = ONE_BLOCK;
		clipData.setDestination(block);
	}

	// -- loading ---------------------------------------------------------------------------

	/**
	 * Reads the request: the destination view, sheet and ranges and the source of the copy data.
	 */
	protected void prepare(EditOptions options) {
		CVSelectionCopyData data = owner != null ? owner : (CVSelectionCopyData) copyData;
		Object v = options.get("bookView");
		destView = v instanceof BaseBookView ? (BaseBookView) v : null;
		Object s = options.get("sheet");
		ActiveSheet ds = s instanceof ActiveSheet ? (ActiveSheet) s : destView != null ? destView.getSheet() : null;
		destSheet = ds instanceof SheetBase ? (SheetBase) ds : null;
		sheet = destSheet;
		if (destView == null && destSheet != null) {
			// Edits made below the view (fills) name only the sheet: the view is the active window's when it shows that book.
			com.tf.calcview.CalcViewFrame f = com.tf.calcview.CalcViewRegistry.getActiveFrame();
			if (f != null && f.getBookView() != null && f.getBook() == destSheet.getBook()) {
				destView = f.getBookView();
			}
		}
		Object r = options.get("ranges");
		if (r instanceof CcDocumentRowRange[]) {
			selectedRanges = CcDocumentRowRange.copyOf((CcDocumentRowRange[]) r);
		} else if (r instanceof CcDocumentRowRange) {
			selectedRanges = new CcDocumentRowRange[] {(CcDocumentRowRange) ((CcDocumentRowRange) r).clone()};
		} else if (destSheet != null && destSheet.getSelection() != null) {
			selectedRanges = CcDocumentRowRange.copyOf(destSheet.getSelection().getRanges());
		} else {
			selectedRanges = new CcDocumentRowRange[0];
		}
		Object ex = options.get("exceptSelection");
		exceptSelection = ex instanceof CcDocumentRowRange ? (CcDocumentRowRange) ex : null;

		pasteMode = mode = data.getMode();
		Object sv = data.getBookView();
		sourceView = sv instanceof BaseBookView ? (BaseBookView) sv : destView;
		ActiveSheet ss = data.getSheet();
		sourceSheet = ss instanceof SheetBase ? (SheetBase) ss : null;
		copiedRanges = CcDocumentRowRange.copyOf(data.getRanges());

		CopyData cd = data.getClipboard();
		Object src = data.getSource();
		if (cd == null && src instanceof ClipData) {
			cd = ((ClipData) src).getContent();
		} else if (cd == null && src instanceof ClipboardContent) {
			cd = (ClipboardContent) src;
		}
		pasteSource = cd instanceof ClipboardContent ? (ClipboardContent) cd : null;
		clipboard = cd instanceof SheetClipboard ? (SheetClipboard) cd : null;
		if (pasteSource != null) {
			if (sourceSheet == null && pasteSource.getSheet() instanceof SheetBase) {
				sourceSheet = (SheetBase) pasteSource.getSheet();
			}
			if (copiedRanges.length == 0) {
				copiedRanges = new CcDocumentRowRange[] {(CcDocumentRowRange) pasteSource.getRange().clone()};
			}
		}
		if (sourceSheet == null) {
			sourceSheet = destSheet;
		}
		sourceDocument = sourceSheet;
		srcRanges = copiedRanges;
		selectionType = data.getSelectionType();
		if (selectionType == 0 && copiedRanges.length > 0) {
			selectionType = CVEditTypes.getEditType(sourceSheet, copiedRanges);
		}
		pasteType = toPasteType(selectionType);

		CVEditTransfer t = CVClipboard.instance.getContents();
		pasteTarget = t instanceof CVSelectionEdit && ((CVSelectionEdit) t).getCopyData() == data ? t : null;
	}

	private static int toPasteType(int selectionType) {
		switch (selectionType) {
		case CVEditTypes.SHEET:
			return 1;
		case CVEditTypes.ROWS:
			return 4;
		case CVEditTypes.COLUMNS:
			return 2;
		default:
			return 8;
		}
	}

	/**
	 * Reads the request and sizes the destination; false when there is nothing to paste or a check
	 * of the request fails.
	 */
	protected boolean load(EditOptions options) {
		targets = null;
		targetRanges = null;
		destRanges = null;
		destArea = null;
		destRange = null;
		prepare(options);
		pasteKind = selectionType;
		if (destSheet == null || sourceSheet == null || copiedRanges.length == 0 && clipboard == null
				|| selectedRanges.length == 0) {
			return false;
		}
		if (clipboard == null) {
			ViewportModel model = sourceView != null ? sourceView.getRangeSet() : null;
			clipboard = pasteSource != null
					? new SheetClipboard(model, pasteSource.getSheet(), pasteSource.getRange(), pasteMode == 1)
					: new SheetClipboard(model, sourceSheet, copiedRanges[0], pasteMode == 1);
		}
		initTarget();
		if (pasteSource == null) {
			pasteSource = clipboard;
		}
		ensureHelper();
		clipData = new ClipData(pasteSource);

		CcDocumentRowRange clipRange = clipData.getSheetRange();
		origin = copiedRanges.length > 0 ? copiedRanges[0] : clipRange;
		sourceRange = (CcDocumentRowRange) clipRange.clone();
		sourceRowCount = clipRange.getRowCount();
		sourceColumnCount = clipRange.getColumnCount();
		pasteWidth = sourceColumnCount;
		pasteHeight = sourceRowCount;
		colStep = sourceColumnCount;
		rowStep = sourceRowCount;

		selection = new PasteSelection(destView);
		undo = new RangeList();

		if (!isPlainCell((PasteContext) options)) {
			return false;
		}
		if (!prepareDestinationRanges() || destRanges == null || destRanges.length == 0) {
			return false;
		}
		destArea = (CcDocumentRowRange) destRanges[0].clone();
		destRow = cursorRow = currentRow = destArea.getFirstRow();
		destCol = cursorCol = currentColumn = destArea.getFirstColumn();
		destRange = (CcDocumentRowRange) destArea.clone();
		targetRange = (CcDocumentRowRange) destArea.clone();
		pasteRange = (CcDocumentRowRange) destArea.clone();
		if (targets == null) {
			targets = CcDocumentRowRange.copyOf(destRanges);
		}
		if (targetRanges == null) {
			targetRanges = CcDocumentRowRange.copyOf(destRanges);
		}
		destSelection = new RangeList(CcDocumentRowRange.copyOf(destRanges));
		overlapRanges = new ArrayList();
		CcDocumentRowRange[] merged = clipboard.getShiftedRanges(destArea.getFirstRow(), destArea.getFirstColumn());
		if (merged != null) {
			for (int i = 0; i < merged.length; i++) {
				overlapRanges.add(merged[i]);
			}
		}
		return true;
	}

	/** Builds the clipboard when none was set (the content is otherwise read from the copy data). */
	protected void initTarget() {
	}

	/** Builds the paste source when none was set. */
	protected void ensureHelper() {
	}

	/** Reads the request into the destination fields. */
	protected void initContext(PasteContext target) {
		if (target instanceof EditOptions && target != options) {
			prepare((EditOptions) target);
		}
	}

	/** Reads the request into the destination fields (the edit target form). */
	protected void toNumericValue(EditTarget target) {
		if (target instanceof PasteContext) {
			initContext((PasteContext) target);
		}
	}

	/** The sizes of the copied block. */
	protected void prepareSource() {
		CcDocumentRowRange r = clipData.getSheetRange();
		sourceRowCount = r.getRowCount();
		sourceColumnCount = r.getColumnCount();
		pasteWidth = sourceColumnCount;
		pasteHeight = sourceRowCount;
		colStep = sourceColumnCount;
		rowStep = sourceRowCount;
	}

	/** Checks the request and sets the target ranges; false to stop. */
	protected boolean isPlainCell(PasteContext target) {
		if (target instanceof EditTarget) {
			return isPlainCell((EditTarget) target);
		}
		initContext(target);
		prepareSource();
		return prepareRanges();
	}

	/** Checks the request and sets the target ranges (the edit target form); false to stop. */
	protected boolean isPlainCell(EditTarget target) {
		toNumericValue(target);
		prepareSource();
		return prepareRanges();
	}

	/**
	 * The selected ranges sized to the paste: a single cell grows to the paste size, a larger range
	 * stays. False when a range leaves the sheet.
	 */
	protected boolean prepareRanges() {
		targetRanges = new CcDocumentRowRange[selectedRanges.length];
		for (int i = 0; i < selectedRanges.length; i++) {
			targetRanges[i] = sizeToPaste(selectedRanges[i]);
			if (isOutOfBounds(targetRanges[i])) {
				return false;
			}
		}
		return true;
	}

	/** The selected ranges that take the paste. */
	protected void collectTargets() {
		List list = new ArrayList();
		for (int i = 0; i < selectedRanges.length; i++) {
			if (!isOutOfBounds(selectedRanges[i])) {
				list.add(sizeToPaste(selectedRanges[i]));
			}
		}
		targets = (CcDocumentRowRange[]) list.toArray(new CcDocumentRowRange[list.size()]);
	}

	/** Makes the single target the destination. */
	protected void applyTargets() {
		targetRanges = CcDocumentRowRange.copyOf(targets);
		targetRange = (CcDocumentRowRange) targets[0].clone();
		pasteRange = (CcDocumentRowRange) targets[0].clone();
		selectRanges(targets);
	}

	/** The destination sized to the paste at the first selected range. */
	protected boolean prepareDestinationRanges() {
		destRanges = new CcDocumentRowRange[] {sizeToPaste(selectedRanges[0])};
		return !isOutOfBounds(destRanges[0]);
	}

	private CcDocumentRowRange sizeToPaste(CcDocumentRowRange r) {
		if (!r.isSingleCell()) {
			return (CcDocumentRowRange) r.clone();
		}
		boolean transpose = isTranspose();
		int rows = transpose ? sourceColumnCount : sourceRowCount;
		int cols = transpose ? sourceRowCount : sourceColumnCount;
		return new CcDocumentRowRange(r.getFirstRow(), r.getFirstColumn(),
				r.getFirstRow() + Math.max(1, rows) - 1, r.getFirstColumn() + Math.max(1, cols) - 1);
	}

	private static boolean isOutOfBounds(CcDocumentRowRange r) {
		return r.getFirstRow() < 0 || r.getFirstColumn() < 0 || r.getLastRow() > CcDocumentRowRange.MAX_ROW
				|| r.getLastColumn() > CcDocumentRowRange.MAX_COLUMN;
	}

	private boolean isTranspose() {
		Object o = options != null ? options.get("pasteSpecial") : null;
		return o instanceof PasteSpecialOption && ((PasteSpecialOption) o).isTranspose();
	}

	// -- checks ----------------------------------------------------------------------------

	/** The checks before the sheet is changed; false (after a message) to stop. */
	protected boolean canPaste() {
		if (destSheet.getProtection() != null && !destSheet.getProtection().isEditable(destArea)) {
			com.tf.calc.ui.UiResources.showMessage(52);
			return false;
		}
		for (int i = 0; destSheet.getProtection() != null && targetRanges != null && targetRanges.length > 1 && i < targetRanges.length; i++) {
			if (!destSheet.getProtection().isEditable(targetRanges[i])) {
				com.tf.calc.ui.UiResources.showMessage(52);
				return false;
			}
		}
		return checkPreconditions();
	}

	/** Checks the destination; the base accepts it. */
	protected boolean checkPreconditions() {
		return true;
	}

	/** True when the range cuts through a merged region of the sheet. */
	protected boolean intersectsMergedCells(ActiveSheet target, CcDocumentRowRange range) {
		if (!(target instanceof SheetBase)) {
			return false;
		}
		CcDocumentRowRange[] merged = ((SheetBase) target).getMergedCells().getIntersecting(range);
		if (merged != null) {
			for (int i = 0; i < merged.length; i++) {
				if (!range.contains(merged[i])) {
					return true;
				}
			}
		}
		return false;
	}

	/** Widens each range to the merged regions it cuts, inside the sheet. */
	protected void adjustRanges(CcDocumentRowRange[] ranges) {
		if (ranges == null || destSheet == null) {
			return;
		}
		for (int i = 0; i < ranges.length; i++) {
			CcDocumentRowRange r = ranges[i];
			boolean grown = true;
			while (grown) {
				grown = false;
				CcDocumentRowRange[] merged = destSheet.getMergedCells().getIntersecting(r);
				if (merged == null) {
					break;
				}
				for (int j = 0; j < merged.length; j++) {
					if (!r.contains(merged[j])) {
						r.setUnion(r, merged[j]);
						grown = true;
					}
				}
			}
			r.setFirstRow(Math.max(0, r.getFirstRow()));
			r.setFirstColumn(Math.max(0, r.getFirstColumn()));
			r.setLastRow(Math.min(CcDocumentRowRange.MAX_ROW, r.getLastRow()));
			r.setLastColumn(Math.min(CcDocumentRowRange.MAX_COLUMN, r.getLastColumn()));
		}
	}

	/** Selects the ranges on the destination sheet. */
	protected void selectRanges(CcDocumentRowRange[] ranges) {
		if (ranges == null || ranges.length == 0) {
			return;
		}
		selection.setRanges(CcDocumentRowRange.copyOf(ranges));
		destSheet.setSelection(new RangeList(CcDocumentRowRange.copyOf(ranges)));
	}

	// -- run -------------------------------------------------------------------------------

	/** Records the undo of the paste before the sheet changes. */
	protected void createUndo() {
	}

	protected void lockUI() {
		if (destView != null && !uiLocked) {
			savedCursor = destView.isCursorSet() ? destView.getCursor() : null;
			destView.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			uiLocked = true;
		}
	}

	/** Records the destination objects for the undo. */
	protected void recordDestinationRange() {
	}

	/** Pastes the block at destCol, destRow. */
	protected abstract void dispatchPaste();

	/** For a cut, clears the source cells the paste did not cover. */
	protected void moveCells() {
		if (sourceSheet == null || sourceRange == null) {
			return;
		}
		CcDocumentRowRange src = clipData.getSheetRange();
		for (int r = src.getFirstRow(); r <= Math.min(src.getLastRow(), sourceSheet.getLastRow()); r++) {
			for (int c = src.getFirstColumn(); c <= src.getLastColumn(); c++) {
				if (sourceSheet == destSheet && destArea.contains(r, c)) {
					continue;
				}
				if (sourceSheet.getCell(r, c) != null) {
					sourceSheet.setCell(r, c, null);
				}
			}
		}
	}

	protected void onStart() {
	}

	protected void onApply(CcDocumentRowRange[] ranges) {
	}

	protected void onCancel() {
	}

	protected void onFinish() {
	}

	/** Hands the content pasted back to the copy data, so a repeated paste takes it again. */
	protected void publishResult() {
		if (owner != null && clipboard != null) {
			owner.finishPaste(clipboard);
		}
	}

	/** Ends the run: the view repaints again. */
	protected void kill() {
		if (uiLocked) {
			uiLocked = false;
			destView.setCursor(savedCursor);
		}
		if (destView != null) {
			destView.repaint();
		}
	}

	/** The action that pastes the cells of a later paste of the same data. */
	protected CVSelectionEdit createAction(CVEditData data) {
		return new CVSelectionEdit(data);
	}

	// -- cells -----------------------------------------------------------------------------

	/** The paste being done, for the destination sheet. */
	protected PasteEntry getPasteInfo() {
		return clipData;
	}

	/** The copied value at column offset i, row offset j of the clip. */
	protected NumericValue getSourceValue(int i, int j) {
		return clipData.getValue(i, j);
	}

	/** The style of the copied cell at column offset i, row offset j, in the destination book. */
	protected short getSourceStyle(int i, int j) {
		return mapStyle(clipData.getStyle(i, j, sourceSheet));
	}

	/** The style of the copied cell at column offset i, row offset j. */
	protected short getFormat(int i, int j) {
		return getSourceStyle(i, j);
	}

	/** The destination book's index of a style of the source book. */
	protected short mapStyle(short style) {
		if (sourceSheet == null || destSheet == null || sourceSheet.getBook() == destSheet.getBook()) {
			return style;
		}
		if (styleMapBook != destSheet.getBook()) {
			styleMap.clear();
			styleMapBook = destSheet.getBook();
		}
		Short key = Short.valueOf(style);
		Short mapped = (Short) styleMap.get(key);
		if (mapped == null) {
			CcFormatCellFormat cf = sourceSheet.getStyleAt(style);
			mapped = Short.valueOf(cf == null ? style : (short) destSheet.getBook().getFormats().register(cf.copy()));
			styleMap.put(key, mapped);
		}
		return mapped.shortValue();
	}

	/** True when the destination row is left out of the paste. */
	protected boolean isRowSkipped(int row) {
		return exceptSelection != null && exceptSelection.containsRow(row)
				&& exceptSelection.containsColumns(destCol, destCol + pasteWidth - 1);
	}

	/** True when the destination column is left out of the paste. */
	protected boolean isColumnSkipped(int col) {
		return exceptSelection != null && exceptSelection.containsColumn(col)
				&& exceptSelection.containsRows(destRow, destRow + pasteHeight - 1);
	}

	/** True when the destination cell is left out of the paste. */
	protected boolean isCellSkipped(int col, int row) {
		return row < 0 || col < 0 || row > CcDocumentRowRange.MAX_ROW || col > CcDocumentRowRange.MAX_COLUMN
				|| exceptSelection != null && exceptSelection.contains(row, col);
	}

	/** The selection of a paste, with the view model of the view pasted into. */
	public static class PasteSelection extends RangeList {

		private final BaseBookView view;

		public PasteSelection(BaseBookView view) {
			this.view = view;
		}

		public ViewportModel getWorkbook() {
			return view != null ? view.getRangeSet() : null;
		}
	}

	/**
	 * The copied cells as the paste reads them: by column offset i and row offset j from the top
	 * left of the copied range, with the formula ranges in sheet positions of the source.
	 */
	public static class ClipData implements PasteEntry {

		private final ClipboardContent clip;

		private final SheetClipboard cells;

		private final RangeFormulaList formulas = new RangeFormulaList();

		private CcDocumentRowRange destination;

		public ClipData(ClipboardContent clip) {
			this.clip = clip;
			this.cells = clip instanceof SheetClipboard ? (SheetClipboard) clip : null;
			RangeFormulaList map = cells != null ? cells.getCellMap() : null;
			if (map != null) {
				for (int k = 0; k < map.size(); k++) {
					RangeFormula rf = map.get(k);
					CcDocumentRowRange r = (CcDocumentRowRange) rf.getRange().clone();
					r.shift(getOriginRow(), getOriginColumn());
					byte flags = rf instanceof FlaggedRangeFormula ? ((FlaggedRangeFormula) rf).getFlags() : 0;
					formulas.add(new FlaggedRangeFormula(r, rf.getFormula(), flags));
				}
			}
		}

		public ClipboardContent getContent() {
			return clip;
		}

		public CcDocumentRowRange getRange() {
			return clip.getRange();
		}

		public CcDocumentRowRange getDestination() {
			return destination != null ? destination : clip.getRange();
		}

		void setDestination(CcDocumentRowRange r) {
			destination = r;
		}

		public CcDocumentRowRange getSheetRange() {
			return clip.getRange();
		}

		public int getOriginRow() {
			return clip.getOriginRow();
		}

		public int getOriginColumn() {
			return clip.getOriginColumn();
		}

		public int getRowCount() {
			return clip.getRowCount();
		}

		public int getColumnCount() {
			return clip.getColumnCount();
		}

		public int getSourceRow(int j) {
			return getOriginRow() + j;
		}

		public int getSourceColumn(int i) {
			return getOriginColumn() + i;
		}

		public NumericValue getValue(int i, int j) {
			return clip.getValue(getSourceRow(j), getSourceColumn(i));
		}

		/** The style of the cell, else of its row, else of its column, else the sheet default. */
		short getStyle(int i, int j, ActiveSheet source) {
			NumericValue v = getValue(i, j);
			if (v != null) {
				return v.getStyle();
			}
			RowFormat rf = clip.getRowFormat(j);
			if (rf != null && rf.getStyle() != 0) {
				return rf.getStyle();
			}
			ColumnFormat cf = clip.getColumnFormat(i);
			if (cf != null) {
				return cf.getStyle();
			}
			return source != null ? source.getDefaultStyle() : 0;
		}

		public RowInfo getRowInfo(int j) {
			RowFormat rf = clip.getRowFormat(j);
			if (rf == null) {
				return null;
			}
			RowInfo info = new RowInfo(getSourceRow(j), getSourceRow(j), rf.getSize(), rf.getStyle());
			info.setFlags(rf.getFlags());
			return info;
		}

		public ColumnInfo getColumnInfo(int i) {
			ColumnFormat cf = clip.getColumnFormat(i);
			return cf == null ? null : new ColumnInfo(cf, getSourceColumn(i));
		}

		/** Column offsets that have a column format. */
		public IndexRange getColumnInfoRange() {
			IndexRange r = new IndexRange();
			for (int i = 0; i < getColumnCount(); i++) {
				if (clip.getColumnFormat(i) != null) {
					r = r.include(i);
				}
			}
			return r;
		}

		/** Column offsets that hold copied cells. */
		public IndexRange getCellColumnRange() {
			IndexRange r = new IndexRange();
			for (int i = 0; i < getColumnCount(); i++) {
				if (getCellRowRange(i).size() > 0) {
					r = r.include(i);
				}
			}
			return r;
		}

		/** Row offsets that hold copied cells in the column at offset i. */
		public IndexRange getCellRowRange(int i) {
			IndexRange r = new IndexRange();
			if (i < 0 || i >= getColumnCount()) {
				return r;
			}
			int last = Math.min(getRowCount(), clip.getSheet().getLastRow() - getOriginRow() + 1);
			for (int j = 0; j < last; j++) {
				if (getValue(i, j) != null) {
					r = r.include(j);
				}
			}
			return r;
		}

		public boolean isColumnEmpty(int i) {
			int last = Math.min(getRowCount(), clip.getSheet().getLastRow() - getOriginRow() + 1);
			for (int j = 0; j < last; j++) {
				NumericValue v = getValue(i, j);
				if (v != null && !v.isEmpty() && !v.isBlank()) {
					return false;
				}
			}
			return true;
		}

		/** The formula range covering the cell at column offset i, row offset j, or null. */
		public FlaggedRangeFormula getFormulaRange(int i, int j) {
			return (FlaggedRangeFormula) formulas.getAt(getSourceRow(j), getSourceColumn(i));
		}

		public RangeFormulaList getFormulaRanges() {
			return formulas;
		}

		/** Merged regions that stick out of the copied range: their cells are not pasted. */
		public CcDocumentRowRange[] getExcludedRanges() {
			CcDocumentRowRange[] all = cells != null ? cells.getFloatRanges() : null;
			if (all == null) {
				return null;
			}
			List list = new ArrayList();
			for (int k = 0; k < all.length; k++) {
				if (!getSheetRange().contains(all[k])) {
					list.add(all[k]);
				}
			}
			return (CcDocumentRowRange[]) list.toArray(new CcDocumentRowRange[list.size()]);
		}

		/** The merged regions of the copied range moved to the destination cell. */
		public CcDocumentRowRange[] getFlaggedRanges(int col, int row) {
			return cells != null ? cells.getShiftedRanges(row, col) : null;
		}

		/** Pastes the comments of the copied range at the destination cell. */
		public void pasteContents(ActiveSheet source, ActiveSheet target, int col, int row, boolean transpose,
				CcDocumentRowRange except) {
			if (cells != null) {
				cells.pasteCells(source, target, row, col, transpose, except);
			}
		}
	}
}
