package com.tf.calc.doc;

import com.tf.calc.formula.FormulaParser;
import com.tf.calcedit.edit.CalcEditEdit;
import com.tf.calcedit.exception.EditException;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.MergedRegionList;
import com.tf.ccdoc.RangeList;
import com.tf.xcom.ccutil.NumericValue;

/**
 * The range editor of a sheet as the undo of an edit uses it: besides merging cells
 * (CellRangeEditor) it saves the merged ranges of the sheet and registers them again, and it puts
 * array formula ranges back.
 */
public class MergedRangeEditor extends CellRangeEditor {

	private final SheetDocument sheet;

	public MergedRangeEditor(SheetDocument sheet) {
		super(sheet);
		this.sheet = sheet;
	}

	private MergedRegionList merges() {
		return sheet.getMergedRegions();
	}

	private static CcDocumentRowRange[] copy(CcDocumentRowRange[] ranges) {
		if (ranges == null) {
			return new CcDocumentRowRange[0];
		}
		CcDocumentRowRange[] c = new CcDocumentRowRange[ranges.length];
		for (int i = 0; i < c.length; i++) {
			c[i] = (CcDocumentRowRange) ranges[i].clone();
		}
		return c;
	}

	/** Copies of the merged ranges lying inside range. */
	public CcDocumentRowRange[] collectRanges(CcDocumentRowRange range) {
		return copy(merges().getRegionsWithin(range));
	}

	/** Copies of every merged range of the sheet. */
	public CcDocumentRowRange[] getAllRanges() {
		return copy(merges().toArray());
	}

	/** Unregisters the merged ranges lying inside range (the cells keep their formats). */
	public void clearRange(CcDocumentRowRange range) {
		CcDocumentRowRange[] inside = merges().getRegionsWithin(range);
		if (inside != null) {
			merges().removeAll(inside);
		}
	}

	/** Unregisters every merged range of the sheet. */
	public void clearAll() {
		merges().clear();
	}

	/** Registers the ranges of list as merged ranges again (as saved by collectRanges or getAllRanges). */
	public void restoreRanges(RangeList list) {
		for (int i = 0; i < list.getRangeCount(); i++) {
			CcDocumentRowRange r = list.getRange(i);
			if (!merges().contains(r)) {
				merges().add((CcDocumentRowRange) r.clone());
			}
		}
	}

	/** The merged ranges overlapping range, or null when there are none. */
	public CcDocumentRowRange[] findDependents(CcDocumentRowRange range) {
		CcDocumentRowRange[] found = sheet.getMergedRanges().findOverlapping(range);
		return found == null || found.length == 0 ? null : found;
	}

	/** True when the cell (the first cell of the range given) belongs to an array formula. */
	public boolean contains(CcDocumentRowRange cell) {
		return sheet.getFormulaRanges().getAt(cell.getFirstRow(), cell.getFirstColumn()) != null;
	}

	/** Applies an edit (formats, contents) to the ranges of r. */
	public void applyEdit(RangeList r, CalcEditEdit edit) {
		edit.applyAll(r.getRanges());
	}

	/** Clears the values of r, and the array formulas lying inside it. */
	public void clearContents(RangeList r) {
		RangeFormulaList arrays = sheet.getFormulaRanges().takeWithin(r);
		if (arrays != null) {
			sheet.getFormulaRanges().removeAll(arrays);
		}
		sheet.clearContents(r);
	}

	/**
	 * Puts an array formula back over range: anchor is its top-left formula cell, whose formula
	 * becomes the array's body; every cell of the range refers to the top-left cell.
	 */
	public void putArrayValue(CcDocumentRowRange range, NumericValue anchor) throws EditException {
		if (!(anchor instanceof CalcCell) || ((CalcCell) anchor).getFormula() == null) {
			return;
		}
		int top = range.getFirstRow(), left = range.getFirstColumn();
		// an array still registered over the same range is replaced, not doubled
		RangeFormulaList arrays = sheet.getFormulaRanges();
		int at = arrays.indexAt(top, left);
		if (at >= 0 && arrays.get(at).getRange().equals(range)) {
			arrays.removeAt(at);
		}
		sheet.getFormulaRanges().add(new FlaggedRangeFormula((CcDocumentRowRange) range.clone(),
				((CalcCell) anchor).getFormula(), (byte) 0));
		byte[] ref = FormulaParser.buildPtgBytes(sheet.getBook(), top, left);
		for (int r = range.getLastRow(); r >= top; r--) {
			for (int c = range.getLastColumn(); c >= left; c--) {
				sheet.setFormula(r, c, ref, null, (byte) 0, sheet.getStyleIndex(r, c));
			}
		}
		NumericValue cell = sheet.getCell(top, left);
		if (cell instanceof CalcCell) {
			sheet.updateCell((CalcCell) cell, false);
		}
	}
}
