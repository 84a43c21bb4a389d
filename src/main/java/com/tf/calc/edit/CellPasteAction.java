package com.tf.calc.edit;

import com.tf.calcview.edit.CVSelectionEdit;
import com.tf.calcview.edit.EditData;

/**
 * The cells of a copy, a cut or a format painting as they sit on the clipboard. Pasting reads the
 * copy data (sheet, ranges, mode) back from it.
 */
public class CellPasteAction extends CVSelectionEdit {

	public CellPasteAction(EditData data) {
		super(data);
	}
}
