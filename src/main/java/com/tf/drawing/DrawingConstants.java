package com.tf.drawing;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.ShapeAnchor;

/**
 * Shape type codes, and lookups for registries of drawn shapes. A registry keeps entries per
 * sheet index and finds them with {@link #findShape(int, int, int)}.
 */
public interface DrawingConstants {

	/** A group or other shape with no preset geometry. */
	int TYPE_NOT_PRIMITIVE = 0;
	int TYPE_RECTANGLE = 1;
	int TYPE_ROUND_RECTANGLE = 2;
	int TYPE_ELLIPSE = 3;
	int TYPE_LINE = 20;
	int TYPE_PICTURE = 75;
	/** Form controls run from 189 to 200 (see {@link #isControlType(int)}). */
	int TYPE_FIRST_CONTROL = 189;
	int TYPE_LAST_CONTROL = 200;
	/** A chart frame. */
	int TYPE_HOST_CONTROL = 201;
	/** A text box; cell comments are text boxes. */
	int TYPE_TEXT_BOX = 202;

	/** The entry of the sheet with the given index that matches id and level, or null. */
	Object findShape(int sheetIndex, int id, int level);

	/** The entry of the sheet that covers the cell, or null. */
	@SuppressWarnings("unchecked")
	default <T> T find(int sheetIndex, int row, int col) {
		return (T) findShape(sheetIndex, row, col);
	}

	/** The entry at the cell of the document's sheet (a sheet, or a book for its active sheet). */
	@SuppressWarnings("unchecked")
	default <T> T getImageAt(Object document, int row, int col) {
		ActiveSheet sheet = sheetOf(document);
		return sheet == null ? null : (T) findShape(sheet.getSheetIndex(), row, col);
	}

	/** True when a visible shape of the document's sheet covers part of the row. */
	default boolean hasShapesInRow(Object document, int row) {
		ActiveSheet sheet = sheetOf(document);
		if (sheet == null || sheet.getShapeList() == null) {
			return false;
		}
		IShapeList list = sheet.getShapeList();
		for (int i = 0; i < list.getShapeCount(); i++) {
			DrawingShape s = list.getShape(i);
			ShapeAnchor a = s.getCellAnchor();
			if (!s.isHidden() && a != null && a.getTopRow() <= row && row <= a.getBottomRow()) {
				return true;
			}
		}
		return false;
	}

	/** The sheet a document stands for: the sheet itself, or the active sheet of a book. */
	static ActiveSheet sheetOf(Object document) {
		if (document instanceof ActiveSheet) {
			return (ActiveSheet) document;
		}
		if (document instanceof CalcBook) {
			return ((CalcBook) document).getActiveSheet();
		}
		return null;
	}

	static boolean isControlType(int type) {
		return type >= TYPE_FIRST_CONTROL && type <= TYPE_LAST_CONTROL;
	}
}
