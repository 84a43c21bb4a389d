package com.tf.calc.edit;

import com.tf.calcedit.edit.CellRangeItem;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.xcom.ccutil.RowBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The copied cells of several ranges of one sheet (a multiple selection) for a paste that repeats
 * them over the target. The content is the block around all ranges; the cells between the ranges
 * are excluded from the paste. The ranges are kept in sheet order: by row, or by column when the
 * ranges lie side by side (key type 7) or whole columns were selected (orientation 4).
 */
public class SortSettings extends com.tf.calcedit.edit.ClipboardContent {

	/** Key type of ranges that share their rows and follow each other across columns. */
	static final int KEY_COLUMNS = 7;

	private final int orientation;

	private final int keyType;

	private final CellRangeItem[] items;

	public SortSettings(ActiveSheet sheet, CcDocumentRowRange[] ranges, int selectionType) {
		super(sheet, bounds(ranges));
		this.orientation = selectionType;
		this.keyType = sideBySide(ranges) ? KEY_COLUMNS : 0;
		List list = new ArrayList();
		for (int i = 0; ranges != null && i < ranges.length; i++) {
			if (ranges[i] != null) {
				list.add(new CellRangeItem(sheet, ranges[i]));
			}
		}
		Collections.sort(list, new SortComparator(this));
		this.items = (CellRangeItem[]) list.toArray(new CellRangeItem[list.size()]);
	}

	private static CcDocumentRowRange bounds(CcDocumentRowRange[] ranges) {
		CcDocumentRowRange b = null;
		for (int i = 0; ranges != null && i < ranges.length; i++) {
			CcDocumentRowRange r = ranges[i];
			if (r == null) {
				continue;
			}
			if (b == null) {
				b = (CcDocumentRowRange) r.clone();
			} else {
				b = new CcDocumentRowRange(Math.min(b.getFirstRow(), r.getFirstRow()),
						Math.min(b.getFirstColumn(), r.getFirstColumn()), Math.max(b.getLastRow(), r.getLastRow()),
						Math.max(b.getLastColumn(), r.getLastColumn()));
			}
		}
		return b != null ? b : new CcDocumentRowRange(0, 0, 0, 0);
	}

	private static boolean sideBySide(CcDocumentRowRange[] ranges) {
		if (ranges == null || ranges.length < 2) {
			return false;
		}
		for (int i = 1; i < ranges.length; i++) {
			if (ranges[i].getFirstRow() != ranges[0].getFirstRow()
					|| ranges[i].getLastRow() != ranges[0].getLastRow()) {
				return false;
			}
		}
		return true;
	}

	static int getOrientation(SortSettings settings) {
		return settings.orientation;
	}

	static int getKeyType(SortSettings settings) {
		return settings.keyType;
	}

	private boolean byColumns() {
		return orientation == 4 || keyType == KEY_COLUMNS;
	}

	/** The copied ranges in sheet order. */
	public CellRangeItem[] getItems() {
		return items;
	}

	/** The block around all copied ranges. */
	public CcDocumentRowRange getSourceRange() {
		return getRange();
	}

	/** The parts of the block between the copied ranges, which the paste leaves out. */
	public CcDocumentRowRange[] getExcludedRanges() {
		CcDocumentRowRange b = getRange();
		List gaps = new ArrayList();
		boolean columns = byColumns();
		int next = columns ? b.getFirstColumn() : b.getFirstRow();
		for (int i = 0; i < items.length; i++) {
			CcDocumentRowRange r = items[i].getRange();
			int first = columns ? r.getFirstColumn() : r.getFirstRow();
			int last = columns ? r.getLastColumn() : r.getLastRow();
			if (first > next) {
				gaps.add(columns ? new CcDocumentRowRange(b.getFirstRow(), next, b.getLastRow(), first - 1)
						: new CcDocumentRowRange(next, b.getFirstColumn(), first - 1, b.getLastColumn()));
			}
			next = Math.max(next, last + 1);
		}
		return (CcDocumentRowRange[]) gaps.toArray(new CcDocumentRowRange[gaps.size()]);
	}

	/** A copy of several ranges moves no rows: there are no editing rows. */
	public RowBlock getEditingRows() {
		return null;
	}
}
