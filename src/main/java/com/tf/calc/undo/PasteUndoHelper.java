package com.tf.calc.undo;

import com.tf.calc.edit.CellChange;
import com.tf.calc.edit.FormulaRefUpdater;
import com.tf.ccdoc.CellRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the formulas that a move of cells touches, so the ones that stop referring to the moved
 * ranges can be recalculated.
 */
public final class PasteUndoHelper {

	private PasteUndoHelper() {
	}

	/** The formulas (each once) that refer into the source or the target range. */
	public static CellChange[] diffRanges(FormulaRefUpdater updater, CellRange source, CellRange target) {
		List list = new ArrayList();
		if (updater != null) {
			if (source != null) {
				addAll(list, updater.getDependentsOf(source));
			}
			if (target != null) {
				addAll(list, updater.getDependentsOf(target));
			}
		}
		return (CellChange[]) list.toArray(new CellChange[list.size()]);
	}

	/** The cells of before that are not in after. */
	public static CellChange[] subtractCells(CellChange[] before, CellChange[] after) {
		List list = new ArrayList();
		if (before != null) {
			for (int i = 0; i < before.length; i++) {
				CellChange c = before[i];
				if (c != null && !contains(after, c) && !list.contains(c)) {
					list.add(c);
				}
			}
		}
		return (CellChange[]) list.toArray(new CellChange[list.size()]);
	}

	private static void addAll(List list, CellChange[] cells) {
		if (cells == null) {
			return;
		}
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] != null && !containsSame(list, cells[i])) {
				list.add(cells[i]);
			}
		}
	}

	private static boolean containsSame(List list, CellChange c) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == c) {
				return true;
			}
		}
		return false;
	}

	private static boolean contains(CellChange[] cells, CellChange c) {
		if (cells == null) {
			return false;
		}
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] == c) {
				return true;
			}
		}
		return false;
	}
}
