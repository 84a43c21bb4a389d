package com.tf.calcedit.undo;

import com.tf.calcedit.doc.EditDocument;
import com.tf.calcedit.doc.SheetBase;
import com.tf.calcedit.edit.ClipboardContent;
import com.tf.calcedit.view.CalcEditTextPane;
import com.tf.ccdoc.CcDocumentRowRange;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * One shift step of a sheet, undone by the opposite shift. Mode codes (those of the sheet's shift
 * methods): 0 insert rows, 1 insert columns, 2 insert cells shifting down, 3 insert cells shifting
 * right, 4 delete rows, 5 delete columns, 6 delete cells shifting up, 7 delete cells shifting left.
 * The cells of the range are kept (initCommand) when the step is made, so undoing a delete puts
 * them back (copySelection).
 */
public abstract class RangeEdit extends RangeUndoEdit {

	protected CalcEditTextPane view;

	protected SheetBase sheet;

	protected byte mode;

	protected CcDocumentRowRange range;

	/** The cells of the range before the step. */
	protected ClipboardContent clipboard;

	private UndoableEdit subEdit;

	protected RangeEdit(CalcEditTextPane view, EditDocument sheet, byte mode, CcDocumentRowRange range) {
		this.view = view;
		this.sheet = (SheetBase) sheet;
		this.mode = mode;
		this.range = range == null ? null : (CcDocumentRowRange) range.clone();
		initialize();
	}

	protected void initialize() {
		initCommand();
	}

	/** Keeps the cells of the range in clipboard. */
	protected abstract void initCommand();

	/** Pastes the kept cells back into the range. */
	protected void copySelection() {
	}

	/**
	 * Whole rows or whole columns, or cells deleted: the step changes the sheet from its range to
	 * the end, and the opposite shift cannot give back the references a delete shrank.
	 */
	protected boolean isSheetScoped(byte mode) {
		return mode == 0 || mode == 1 || mode >= 4 && mode <= 7;
	}

	/** Selection type of a range: 5 whole sheet, 1 whole rows, 3 whole columns, 8 cells. */
	protected int createSelection(CcDocumentRowRange r) {
		if (r.isWholeSheet()) {
			return 5;
		}
		if (r.isWholeRow()) {
			return 1;
		}
		if (r.isWholeColumn()) {
			return 3;
		}
		return 8;
	}

	/** Links the undo of a paste made into the range, whose position follows the shift. */
	public void addSubEdit(UndoableEdit edit) {
		subEdit = edit;
		if (edit instanceof AbstractUndoableEdit) {
			setSubEdit((AbstractUndoableEdit) edit);
		}
	}

	public void setSubEdit(AbstractUndoableEdit edit) {
		subEdit = edit;
	}

	public byte getMode() {
		return mode;
	}

	public CcDocumentRowRange getRange() {
		return range;
	}

	public void undo() throws CannotUndoException {
		super.undo();
		if (mode >= 4 && mode <= 7) {
			shift((byte) (mode - 4));
			copySelection();
		} else {
			shift((byte) (mode + 4));
		}
	}

	public void redo() throws CannotRedoException {
		super.redo();
		shift(mode);
	}

	private void shift(byte code) {
		if (!(sheet instanceof SheetBase) || range == null) {
			return;
		}
		SheetBase s = sheet;
		int r1 = range.getFirstRow(), c1 = range.getFirstColumn();
		int r2 = range.getLastRow(), c2 = range.getLastColumn();
		try {
			switch (code) {
			case 0:
				s.insertColumns(r1, r2);
				break;
			case 1:
				s.insertRowsAt(c1, c2);
				break;
			case 2:
				s.deleteBlock(r1, c1, r2, c2);
				break;
			case 3:
				s.insertBlock(r1, c1, r2, c2);
				break;
			case 4:
				s.shiftRowsUp(r1, r2);
				break;
			case 5:
				s.shiftColumnsLeft(c1, c2);
				break;
			case 6:
				s.shiftBlockDown(r1, c1, r2, c2);
				break;
			default:
				s.shiftBlockRight(r1, c1, r2, c2);
				break;
			}
		} catch (Exception e) {
			throw new CannotUndoException();
		}
		if (view != null) {
			view.repaint();
		}
	}
}
