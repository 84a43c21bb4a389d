package com.tf.calcview.util;

import java.util.NoSuchElementException;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.xcom.ccutil.NumericValue;

/**
 * Creates the cell iterators over ranges of a sheet. Only the stored rows of the sheet are
 * looked at, so whole-column ranges cost no more than the used part of the sheet.
 */
public final class CellIterators {

	private CellIterators() {
	}

	public static CellIterator create(ActiveSheet sheet, CcDocumentRowRange[] ranges) {
		return new RangeCellIterator(sheet, ranges);
	}

	public static CellIterator create(ActiveSheet sheet, CcDocumentRowRange range) {
		return new RangeCellIterator(sheet, range == null ? null : new CcDocumentRowRange[] { range });
	}

	static class RangeCellIterator implements CellIterator {

		private final ActiveSheet sheet;
		private final CcDocumentRowRange[] ranges;
		private int rangeIndex = -1;
		private int row;
		private int col;
		private int lastRow;
		private int firstCol;
		private int lastCol;
		private NumericValue pending;

		RangeCellIterator(ActiveSheet sheet, CcDocumentRowRange[] ranges) {
			this.sheet = sheet;
			this.ranges = ranges == null ? new CcDocumentRowRange[0] : ranges;
			nextRange();
			advance();
		}

		private boolean nextRange() {
			while (++rangeIndex < ranges.length) {
				CcDocumentRowRange r = ranges[rangeIndex];
				if (r == null || sheet == null) {
					continue;
				}
				int first = Math.max(r.getFirstRow(), sheet.getFirstRow());
				int last = Math.min(r.getLastRow(), sheet.getLastRow());
				if (first > last) {
					continue;
				}
				row = first;
				lastRow = last;
				firstCol = r.getFirstColumn();
				lastCol = r.getLastColumn();
				col = firstCol;
				return true;
			}
			return false;
		}

		/** Moves to the next stored cell and keeps it in pending (null at the end). */
		private void advance() {
			pending = null;
			while (rangeIndex < ranges.length) {
				while (row <= lastRow) {
					if (col <= lastCol && sheet.getRow(row) != null) {
						int stop = Math.min(lastCol, sheet.getLastColumn(row, row));
						while (col <= stop) {
							NumericValue v = sheet.getCell(row, col++);
							if (v != null) {
								pending = v;
								return;
							}
						}
					}
					row++;
					col = firstCol;
				}
				if (!nextRange()) {
					return;
				}
			}
		}

		public boolean hasNext() {
			return pending != null;
		}

		public NumericValue next() {
			if (pending == null) {
				throw new NoSuchElementException();
			}
			NumericValue v = pending;
			advance();
			return v;
		}
	}
}
