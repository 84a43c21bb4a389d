package com.tf.calcedit.util;

import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.SheetProtection;

/**
 * Checks made before an edit is applied or undone.
 */
public final class EditUtil {

	private EditUtil() {
	}

	/**
	 * Whether the cells may be changed: the sheet's contents are not protected, or every cell of
	 * the range is unlocked.
	 */
	public static boolean canEdit(SheetProtection protection, CcDocumentRowRange cell) {
		if (protection == null || cell == null) {
			return true;
		}
		return protection.isEditable(cell);
	}
}
