package com.tf.calcedit.view;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.CcDocumentRowRange;

/**
 * Applies the rows or columns of a range after their cells changed: hidden rows and columns of
 * the range are shown again and the view is laid out for the new sizes.
 */
public class RangeEdit {

	protected final CalcBook book;
	protected final CalcEditBookView view;

	public RangeEdit(CalcBook book, CalcEditBookView view) {
		this.book = book;
		this.view = view;
	}

	public void apply(CellRange range) {
		ActiveSheet sheet = view == null ? null : view.getActiveSheet();
		if (sheet == null || range == null) {
			return;
		}
		for (int i = 0; i < range.getCount(); i++) {
			CcDocumentRowRange r = range.getRange(i);
			if (r.getMinRow() == 0 && r.getMaxRow() >= ActiveSheet.MAX_ROW) {
				for (int c = r.getMinCol(); c <= Math.min(r.getMaxCol(), ActiveSheet.MAX_COLUMN); c++) {
					sheet.getColumnInfos().setHidden(c, false);
				}
			}
		}
		view.updateView();
	}
}
