package com.tf.ccdoc;

import com.tf.xcom.ccformat.format.CcFormatCellFormat;

/**
 * Protection of one sheet: which parts are protected (contents, objects, scenarios) and whether a
 * range may be edited (all its cells unlocked) while the sheet is protected.
 */
public class SheetProtection extends CcProtectionSettings {

	public static final int CONTENTS = 1;
	public static final int OBJECTS = 2;
	public static final int SCENARIOS = 4;

	private final ActiveSheet sheet;
	private int parts = CONTENTS | OBJECTS | SCENARIOS;

	public SheetProtection(ActiveSheet sheet) {
		this.sheet = sheet;
	}

	public ActiveSheet getSheet() {
		return sheet;
	}

	/** Whether the sheet is protected and part is one of its protected parts. */
	public boolean isProtected(int part) {
		return isProtected() && (parts & part) != 0;
	}

	public void setProtectedParts(int parts) {
		this.parts = parts;
	}

	public int getProtectedParts() {
		return parts;
	}

	public boolean allowsEditing() {
		return isAllowed(ALLOW_EDIT);
	}

	public boolean allowsEditRanges() {
		return isAllowed(ALLOW_EDIT_RANGES);
	}

	/** A range is editable when the contents are not protected or every cell in it is unlocked. */
	public boolean isEditable(CcDocumentRowRange range) {
		if (!isProtected(CONTENTS)) {
			return true;
		}
		// Rows that are not stored all look alike, so one of them stands for the rest.
		int first = Math.max(range.getFirstRow(), sheet.getFirstRow() - 1);
		int last = Math.min(range.getLastRow(), sheet.getLastRow() + 1);
		first = Math.min(first, range.getLastRow());
		last = Math.max(last, first);
		for (int r = first; r <= last; r++) {
			for (int c = range.getFirstCol(); c <= range.getLastCol(); c++) {
				CcFormatCellFormat f = sheet.getCellFormat(r, c);
				if (f == null || f.isLocked()) {
					return false;
				}
			}
		}
		return true;
	}

	/** Whether every cell of the range is locked while the contents are protected. */
	public boolean isLocked(CcDocumentRowRange range) {
		if (!isProtected(CONTENTS)) {
			return false;
		}
		// Rows that are not stored all look alike, so one of them stands for the rest.
		int first = Math.max(range.getFirstRow(), sheet.getFirstRow() - 1);
		int last = Math.min(range.getLastRow(), sheet.getLastRow() + 1);
		first = Math.min(first, range.getLastRow());
		last = Math.max(last, first);
		for (int r = first; r <= last; r++) {
			for (int c = range.getFirstCol(); c <= range.getLastCol(); c++) {
				CcFormatCellFormat f = sheet.getCellFormat(r, c);
				if (f != null && !f.isLocked()) {
					return false;
				}
			}
		}
		return true;
	}

	/** The lock state of the selection: locked or unlocked when all of it is so under protected contents. */
	public int getLockState(RangeList selection) {
		boolean locked = isProtected(CONTENTS), unlocked = locked;
		for (int i = 0; i < selection.getRangeCount(); i++) {
			locked = locked && isLocked(selection.getRange(i));
			unlocked = unlocked && isEditable(selection.getRange(i));
		}
		return locked ? RangeList.LockState.LOCKED : unlocked ? RangeList.LockState.UNLOCKED : RangeList.LockState.UNKNOWN;
	}

	/** Whether the protected sheet has a locked cell in the row. */
	public boolean isRowLocked(int row) {
		return !isEditable(new CcDocumentRowRange(row, 0, row, CcDocumentRowRange.MAX_COLUMN));
	}

	/** Whether the protected sheet has a locked cell in the column. */
	public boolean isColumnLocked(int column) {
		return !isEditable(new CcDocumentRowRange(0, column, CcDocumentRowRange.MAX_ROW, column));
	}
}
