package com.tf.xcom.ccutil;

import com.tf.calc.chart.SeriesFormulaChart;
import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.CellObject;
import com.tf.calc.doc.FormulaOwner;
import com.tf.calc.doc.SheetEditor;
import com.tf.calc.doc.SheetObjectList;
import com.tf.calc.edit.CellChange;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;

/**
 * The base of a formula's dependency entry (CellChange): the names the formula index uses for an
 * entry's owner, references, groups (names it goes through) and flags, each passing on to the
 * entry's own operation.
 *
 * Flags: first = volatile, second = linked (calls only external functions), third = circular,
 * fourth = changed (queued for calculation), fifth = moved, sixth = external reference (the entry
 * floats outside the row index).
 */
public abstract class CcUtilBase {

	private boolean multiSheet;

	protected CcUtilBase() {
	}

	private CellChange change() {
		return (CellChange) this;
	}

	// ---- owner

	/** The cell, name or chart whose formula this is. */
	public FormulaOwner getOwner() {
		return (FormulaOwner) change().getTarget();
	}

	public SheetEditor getSource() {
		return change().getTarget();
	}

	/** The owner when it is a cell object (such as a comment), else null. */
	public CellObject getCellObject() {
		Object target = change().getTarget();
		return target instanceof CellObject ? (CellObject) target : null;
	}

	// ---- references

	public CellRange[] getReferences() {
		return change().getRanges();
	}

	public void setReferences(CellRange[] ranges) {
		change().setRanges(ranges);
	}

	public CellRange getReferenceAt(int index) {
		return change().getRange(index);
	}

	public int getReferenceCount() {
		return change().getRangeCount();
	}

	/** The ranges reached through names. */
	public CellRange[] getIndirectReferences() {
		return change().getExtraRanges();
	}

	public CellRange[] getObjectRanges() {
		return change().getExtraRanges();
	}

	public CellRange[] getAllReferences() {
		return change().getAllRanges();
	}

	/** All references plus range on sheet. */
	public CellRange[] getReferencesIn(int sheet, CcDocumentRowRange range) {
		return change().appendRange(sheet, range);
	}

	public int getChangeCount() {
		return change().getRangeCount();
	}

	public CellRange getChange(int index) {
		return change().getRange(index);
	}

	/** The distinct sheet indexes referred to, -1 for a missing reference. */
	public int[] getSheetIndices() {
		return change().getRowIndexes();
	}

	public boolean refersTo(int sheet, int row, int col) {
		return change().containsCellAt(sheet, row, col);
	}

	public boolean refersToCell(CalcCell cell) {
		return change().containsCell(cell);
	}

	public boolean refersToArea(int sheet, CcDocumentRowRange range) {
		return change().overlapsRange(sheet, range);
	}

	public boolean refersToRange(CellRange range) {
		return change().containsRange(range);
	}

	/** Refers to a sheet from..to. */
	public boolean refersToSheets(int from, int to) {
		return change().hasRowsInRange(from, to);
	}

	/** Every reference is on sheet. */
	public boolean dependsOnSheet(int sheet) {
		return change().onlyRow(sheet);
	}

	// ---- rows the entry is listed at in the index (100000 when none)

	public int firstRowOnSheet(int sheet) {
		return change().findMinColumn(sheet);
	}

	public int firstRowInArea(int sheet, CcDocumentRowRange range) {
		return change().findMinRow(sheet, range);
	}

	public int firstRowBelowArea(int sheet, CcDocumentRowRange range) {
		return change().findMinRowAfter(sheet, range, 0, false);
	}

	public int firstRowOf(CellRange range) {
		return change().findMinRowOf(range);
	}

	// ---- structural changes

	public void shiftSheetIndex(int sheet, int delta) {
		change().shiftRows(sheet, delta);
	}

	public void moveSheetIndex(int from, int to) {
		change().moveRows(from, to);
	}

	/** Cells were inserted or deleted; returns the status bits of what changed. */
	public int adjust(CalcDocument doc, int sheet, CcDocumentRowRange range, int count, boolean rows) {
		return change().shiftCells(doc, sheet, range, count, rows);
	}

	public void move(CalcDocument doc, int sheet, CcDocumentRowRange range, int targetSheet, CcDocumentRowRange targetRange) {
		change().moveRange(doc, sheet, range, targetSheet, targetRange);
	}

	public void unlinkChart(SeriesFormulaChart chart) {
		change().removeDependentFor(chart);
	}

	/** Drops the references after they became invalid. */
	public void refresh() {
		change().reset();
	}

	// ---- names the formula goes through

	public int getGroupCount() {
		return change().getDrawObjectCount();
	}

	public int getGroupSlotCount() {
		return change().getDrawObjectCount();
	}

	public SheetObjectList getGroup(int index) {
		return change().getDrawObject(index);
	}

	public SheetObjectList[] getObjectLists() {
		return change().getDrawObjects();
	}

	/** Sets the range reached through the name in slot index. */
	public void setGroupReference(int index, CellRange range) {
		if (index < change().getExtraRangeCount()) {
			change().setExtraRange(index, range);
		}
	}

	// ---- flags

	public boolean isVolatile() {
		return change().isFlagFirst();
	}

	public boolean isLinked() {
		return change().isFlagSecond();
	}

	public boolean hasExternalRef() {
		return change().isFlagSixth();
	}

	public boolean isFloating() {
		return change().isFlagSixth();
	}

	public void setCircular(boolean circular) {
		change().setFlagThird(circular);
	}

	/** Marked circular: a loop through it was found and accepted. */
	public boolean isExcluded() {
		return change().isFlagThird();
	}

	public boolean allowsCircular() {
		return change().isFlagThird();
	}

	public boolean isChanged() {
		return change().isFlagFourth();
	}

	public void setChanged(boolean changed) {
		change().setFlagFourth(changed);
	}

	public boolean isMoved() {
		return change().isFlagFifth();
	}

	public void setMoved(boolean moved) {
		change().setFlagFifth(moved);
	}

	public boolean isMultiSheet() {
		return multiSheet;
	}

	public void setMultiSheet(boolean multiSheet) {
		this.multiSheet = multiSheet;
	}
}
