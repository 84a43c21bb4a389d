package com.tf.calcedit.edit;

import com.tf.calcedit.doc.SheetBase;
import com.tf.calcedit.exception.TransferException;
import com.tf.calcview.edit.CVEditTransfer;
import com.tf.calcview.edit.CVTextCopyData;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Pastes text (tab separated cells, one line per row) into a sheet. Each cell's text is entered
 * as if typed, so numbers, dates and formulas are recognised. Fields in double quotes may hold
 * tabs and line breaks ("" is a quote).
 */
public abstract class ClipboardPasteAction extends ClipboardEdit {

	/** The text pasted. */
	protected String data;

	/** The view, sheet and ranges pasted into. */
	protected BaseBookView source;

	protected SheetBase document;

	protected CcDocumentRowRange[] targets;

	/** The cells the text fills. */
	protected CcDocumentRowRange range;

	/** The selection after the paste. */
	protected RangeList selection;

	protected AbstractUndoableEdit undoEdit;

	/** Reads the text from the transferable; TransferException when it holds none. */
	protected ClipboardPasteAction(Transferable transferable) throws TransferException {
		super();
		try {
			if (transferable != null && transferable.isDataFlavorSupported(CVEditTransfer.DATA_FLAVOR)) {
				data = (String) transferable.getTransferData(CVEditTransfer.DATA_FLAVOR);
			}
		} catch (Exception e) {
			throw new TransferException(e.toString());
		}
		if (data == null || data.length() == 0) {
			throw new TransferException();
		}
		copyData = new CVTextCopyData(data);
	}

	protected ClipboardPasteAction(String text) {
		super();
		data = text;
		copyData = new CVTextCopyData(text);
	}

	public int getEditType() {
		return 0x1F;
	}

	public AbstractUndoableEdit getUndoEdit() {
		return undoEdit;
	}

	public CcDocumentRowRange getRange() {
		return range;
	}

	public void execute(EditRequest request) {
		undoEdit = null;
		Object v = request.get("bookView");
		source = v instanceof BaseBookView ? (BaseBookView) v : null;
		Object s = request.get("sheet");
		document = s instanceof SheetBase ? (SheetBase) s
				: source != null && source.getSheet() instanceof SheetBase ? (SheetBase) source.getSheet() : null;
		Object r = request.get("ranges");
		targets = r instanceof CcDocumentRowRange[] ? CcDocumentRowRange.copyOf((CcDocumentRowRange[]) r)
				: document != null ? CcDocumentRowRange.copyOf(document.getSelection().getRanges()) : null;
		range = null;
		selection = null;

		PasteContext context = request instanceof PasteContext ? (PasteContext) request : new EditParams(request.isUndoable());
		if (!validateTarget(context)) {
			return;
		}
		if (range == null) {
			range = getDataRange(data, targets[0].getFirstColumn(), targets[0].getFirstRow());
		}
		if (selection == null) {
			selection = new RangeList(range);
		}
		if (request.isUndoable()) {
			createUndoCommand();
		}
		pasteText();
		commitDataChange();
	}

	/** Checks the request; false (after a message) to stop. */
	protected boolean validateTarget(PasteContext target) {
		if (document == null || data == null || data.length() == 0 || targets == null || targets.length == 0) {
			return false;
		}
		for (int i = 0; i < targets.length; i++) {
			if (document.getProtection() != null && !document.getProtection().isEditable(targets[i])) {
				com.tf.calc.ui.UiResources.showMessage(52);
				return false;
			}
		}
		return true;
	}

	/** Records the undo of the paste before the cells change. */
	protected void createUndoCommand() {
	}

	/** Shows the pasted cells as the selection. */
	protected void commitDataChange() {
		document.setSelection(selection);
		if (source != null) {
			source.repaint();
		}
	}

	/** Enters the text of one cell. */
	protected void setCellText(int column, int row, String text) {
		document.setCellText(new RangeList(row, column), text, row, column);
	}

	/** The cells the text covers with its top-left cell at the given column and row. */
	protected CcDocumentRowRange getDataRange(String text, int column, int row) {
		List rows = parse(text);
		int cols = 1;
		for (int i = 0; i < rows.size(); i++) {
			cols = Math.max(cols, ((List) rows.get(i)).size());
		}
		int n = Math.max(1, rows.size());
		return new CcDocumentRowRange(row, column, Math.min(CcDocumentRowRange.MAX_ROW, row + n - 1),
				Math.min(CcDocumentRowRange.MAX_COLUMN, column + cols - 1));
	}

	/**
	 * The cells to fill: the data range, or the target when the target is a row, a column or a
	 * block inside the data range.
	 */
	protected CcDocumentRowRange fitRange(CcDocumentRowRange target, CcDocumentRowRange data) {
		if (target.isSingleCell()) {
			return data;
		}
		if (target.getRowCount() > data.getRowCount() || target.getColumnCount() > data.getColumnCount()) {
			return data;
		}
		if (target.getRowCount() == 1) {
			return new CcDocumentRowRange(target.getFirstRow(), target.getFirstColumn(),
					target.getFirstRow() + data.getRowCount() - 1, target.getLastColumn());
		}
		if (target.getColumnCount() == 1) {
			return new CcDocumentRowRange(target.getFirstRow(), target.getFirstColumn(), target.getLastRow(),
					target.getFirstColumn() + data.getColumnCount() - 1);
		}
		return (CcDocumentRowRange) target.clone();
	}

	private void pasteText() {
		List rows = parse(data);
		for (int i = 0; i < rows.size(); i++) {
			int row = range.getFirstRow() + i;
			if (row > range.getLastRow()) {
				break;
			}
			List cells = (List) rows.get(i);
			for (int j = 0; j < cells.size(); j++) {
				int col = range.getFirstColumn() + j;
				if (col > range.getLastColumn()) {
					break;
				}
				setCellText(col, row, (String) cells.get(j));
			}
		}
	}

	/** The rows of the text, each a list of cell texts. A final line break ends no extra row. */
	private static List parse(String text) {
		List rows = new ArrayList();
		if (text == null) {
			return rows;
		}
		List cells = new ArrayList();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		boolean atStart = true;
		int n = text.length();
		for (int i = 0; i < n; i++) {
			char c = text.charAt(i);
			if (quoted) {
				if (c == '"') {
					if (i + 1 < n && text.charAt(i + 1) == '"') {
						cell.append('"');
						i++;
					} else {
						quoted = false;
					}
				} else {
					cell.append(c);
				}
			} else if (c == '"' && atStart) {
				quoted = true;
				atStart = false;
			} else if (c == '\t') {
				cells.add(cell.toString());
				cell.setLength(0);
				atStart = true;
			} else if (c == '\r' || c == '\n') {
				if (c == '\r' && i + 1 < n && text.charAt(i + 1) == '\n') {
					i++;
				}
				cells.add(cell.toString());
				cell.setLength(0);
				rows.add(cells);
				cells = new ArrayList();
				atStart = true;
			} else {
				cell.append(c);
				atStart = false;
			}
		}
		if (cell.length() > 0 || !cells.isEmpty() || quoted) {
			cells.add(cell.toString());
			rows.add(cells);
		}
		return rows;
	}
}
