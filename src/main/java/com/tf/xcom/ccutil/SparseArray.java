package com.tf.xcom.ccutil;

import com.tf.calc.doc.SheetObjectList;
import com.tf.calc.edit.CellChange;
import com.tf.calc.edit.FormulaRefUpdater;
import com.tf.calc.edit.RecalcListener;
import com.tf.calc.edit.SelectionTracker;
import com.tf.calcedit.exception.EditException;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * An array indexed from 0 whose slots are mostly empty (null), such as rows of a sheet or sheets
 * of a book. Ranges of slots can be opened and removed, moving the slots behind them.
 *
 * The formula index (FormulaRefUpdater) is a SparseArray of sheets; the second part of this class
 * gives it the operation names its callers use, each passing on to the index's own operation.
 */
public class SparseArray implements Cloneable {

	private Object[] items = new Object[8];
	/** One past the highest slot that may be used. */
	private int length;

	public SparseArray() {
	}

	/** The object at index, or null. */
	public Object get(int index) {
		return index >= 0 && index < length ? items[index] : null;
	}

	public void set(int index, Object o) {
		if (index < 0) {
			throw new IndexOutOfBoundsException(String.valueOf(index));
		}
		if (index >= items.length) {
			Object[] grown = new Object[Math.max(index + 1, items.length * 2)];
			System.arraycopy(items, 0, grown, 0, length);
			items = grown;
		}
		items[index] = o;
		if (index >= length) {
			length = index + 1;
		}
		if (o == null) {
			trim();
		}
	}

	private void trim() {
		while (length > 0 && items[length - 1] == null) {
			length--;
		}
	}

	/** The lowest used index; 0 when the array is empty. */
	public int firstIndex() {
		for (int i = 0; i < length; i++) {
			if (items[i] != null) {
				return i;
			}
		}
		return 0;
	}

	/** The highest used index; -1 when the array is empty. */
	public int lastIndex() {
		return length - 1;
	}

	public int size() {
		return length;
	}

	public boolean isEmpty() {
		return length == 0;
	}

	/** Opens empty slots from..to; the slots from 'from' on move up by to - from + 1. */
	public void insertRange(int from, int to) {
		int count = to - from + 1;
		if (from < 0 || count <= 0 || from >= length) {
			return;
		}
		int newLength = length + count;
		if (newLength > items.length) {
			Object[] grown = new Object[Math.max(newLength, items.length * 2)];
			System.arraycopy(items, 0, grown, 0, length);
			items = grown;
		}
		System.arraycopy(items, from, items, from + count, length - from);
		for (int i = from; i < from + count; i++) {
			items[i] = null;
		}
		length = newLength;
		trim();
	}

	/** Removes the slots from..to; the slots behind them move down. */
	public void removeRange(int from, int to) {
		if (from < 0) {
			from = 0;
		}
		if (to < from || from >= length) {
			return;
		}
		if (to >= length) {
			to = length - 1;
		}
		int count = to - from + 1;
		System.arraycopy(items, to + 1, items, from, length - to - 1);
		for (int i = length - count; i < length; i++) {
			items[i] = null;
		}
		length -= count;
		trim();
	}

	public void clear() {
		for (int i = 0; i < length; i++) {
			items[i] = null;
		}
		length = 0;
	}

	public Object clone() {
		try {
			SparseArray c = (SparseArray) super.clone();
			c.items = items.clone();
			return c;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	// ---- the formula index's operations under the names its callers use

	private FormulaRefUpdater index() {
		if (this instanceof FormulaRefUpdater) {
			return (FormulaRefUpdater) this;
		}
		throw new UnsupportedOperationException("not a formula index");
	}

	/** Cells were inserted (count > 0) or deleted in range on a sheet. */
	public void shiftReferences(int sheet, CcDocumentRowRange range, int count, boolean rows) throws EditException {
		index().shiftCells(sheet, range, count, rows);
	}

	/** A name (object list) takes a new formula and new references. */
	public void replaceFormula(CellRange[] ranges, SheetObjectList objectList, byte[] data, CellRange[] newRanges) throws EditException {
		index().updateObjectList(ranges, objectList, data, newRanges);
	}

	/** The formula at sheet!row:col with the given references leaves the index. */
	public void updateDependencies(CellRange[] ranges, int sheet, int row, int col, boolean remove) {
		index().removeFormula(ranges, sheet, row, col, remove);
	}

	public void removeReferences(CellRange[] ranges, int sheet, int row, int col, boolean remove) {
		index().removeFormula(ranges, sheet, row, col, remove);
	}

	/** A name takes a new formula (data) referring to newRanges in place of ranges. */
	public void updateName(CellRange[] ranges, SheetObjectList name, byte[] data, CellRange[] newRanges) throws EditException {
		index().updateObjectList(ranges, name, data, newRanges);
	}

	/** (Re)registers the series references of a chart on sheet: stale links go, the current ones come in. */
	public void registerChart(int sheet, com.tf.calc.chart.SeriesFormulaChart chart) {
		index().removeChart(sheet, chart);
		java.util.ArrayList formulas = chart.getSeriesFormulas();
		if (formulas == null || formulas.isEmpty() || chart.getOwnerSheet() == null) {
			return;
		}
		com.tf.calcedit.doc.CalcEditDocument book = (com.tf.calcedit.doc.CalcEditDocument) chart.getOwnerSheet().getBook();
		try {
			index().setCell(book.getFormulaEngine().createChartChange(formulas, chart, sheet, 0, 0), true);
		} catch (EditException e) {
			// a chart cannot take part in a cycle; force keeps it registered
		}
	}

	/** Registers a formula change; circular references throw unless force is set. */
	public void apply(CellChange change, boolean force) throws EditException {
		index().setCell(change, force);
	}

	public void fire(CellChange change, boolean force) throws EditException {
		index().setCell(change, force);
	}

	/** Registers a name's formula references again. */
	public void attachFormula(CellRange[] refs, SheetObjectList name) {
		try {
			index().setCell(new CellChange(refs, name), true);
		} catch (EditException e) {
			// a circular name reference stays registered, as with force
		}
	}

	/** The formula of a cell moved from fromRow:fromCol to row:col on sheet. */
	public void moveReferences(CellRange[] ranges, int sheet, int fromRow, int fromCol, int row, int col) throws EditException {
		index().moveFormula(ranges, sheet, fromRow, fromCol, row, col);
	}

	/** Calculates the cells that changed; returns whether there were any. */
	public boolean recalculate() {
		return index().recalcChanged();
	}

	/** Calculates one change and what depends on it. */
	public void recalculate(CellChange change) {
		index().recalculate(new CellChange[] { change });
	}

	/** Registers a restored formula entry (a CellChange) again and calculates it. */
	public void recalculate(Object entry, boolean force) throws EditException {
		if (entry instanceof CellChange) {
			CellChange change = (CellChange) entry;
			index().setCell(change, force);
			index().recalculate(new CellChange[] { change });
		}
	}

	public void recalcCells(CellChange[] cells) {
		index().recalculate(cells);
	}

	/** Calculates volatile and pending formulas. */
	public void refresh() {
		index().recalcPending(true);
	}

	/** The cells of ranges changed: their dependents are calculated. */
	public void refresh(CellRange ranges) {
		if (ranges != null) {
			index().recalcDependents(ranges);
		}
	}

	/** The cells of ranges were filled or edited: their dependents are calculated. */
	public void update(CellRange ranges) {
		refresh(ranges);
	}

	public void selectionChanged(CellRange ranges) {
		refresh(ranges);
	}

	public void fireSelectionChanged(CellRange ranges) {
		refresh(ranges);
	}

	public void rangesChanged(CellRange ranges) {
		refresh(ranges);
	}

	public void rangeChanged(int sheet, CcDocumentRowRange range) throws EditException {
		index().recalcDependents(new CellRange(sheet, range));
	}

	/** After a redo, the dependents of range on sheet are calculated again. */
	public void reapply(int sheet, CcDocumentRowRange range) throws EditException {
		rangeChanged(sheet, range);
	}

	public void reapply(ActiveSheet sheet, CcDocumentRowRange range) throws EditException {
		rangeChanged(sheet.getSheetIndex(), range);
	}

	public void calculateSheet() {
		index().recalcActiveSheet();
	}

	/** A sheet was inserted at index sheet. */
	public void insertRow(int sheet) {
		index().insertSheet(sheet);
	}

	/** A sheet moved from one index to another. */
	public void moveRow(int from, int to) {
		index().moveSheet(from, to);
	}

	private Map trackers;

	/** The tracker hears of every cell calculated until endTracking. */
	public void beginTracking(final SelectionTracker tracker) {
		if (trackers == null) {
			trackers = new IdentityHashMap();
		}
		RecalcListener listener = new RecalcListener() {
			public void onRecalc(CellChange change) {
				tracker.onCellChanged(change);
			}
		};
		trackers.put(tracker, listener);
		index().addListener(listener);
	}

	public void endTracking(SelectionTracker tracker) {
		if (trackers == null) {
			return;
		}
		RecalcListener listener = (RecalcListener) trackers.remove(tracker);
		if (listener != null) {
			index().removeListener(listener);
		}
	}
}
