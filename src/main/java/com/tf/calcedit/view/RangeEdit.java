package com.tf.calcedit.view;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRow;
import com.tf.ccdoc.CoordinateConverter;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;

import java.awt.FontMetrics;

/**
 * Applies the rows or columns of a range after their cells changed: hidden rows and columns of
 * the range are shown again, the rows are fitted to their tallest text (Row AutoFit) and the view
 * is laid out for the new sizes.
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
			for (int row = r.getMinRow(); row <= Math.min(r.getMaxRow(), sheet.getLastRow()); row++) {
				fitRow(sheet, row);
			}
		}
		view.updateView();
	}

	/** Sets a stored row to the height of its tallest font or wrapped text, at least the default height. */
	static void fitRow(ActiveSheet sheet, int row) {
		CellRow cr = sheet.getRow(row);
		if (cr == null || cr.isHidden()) {
			return;
		}
		int pixels = 0;
		for (int col = Math.max(0, cr.getFirstColumn()); col <= cr.getLastColumn(); col++) {
			String text = sheet.getDisplayText(row, col);
			if (text == null || text.length() == 0) {
				continue;
			}
			CcFormatCellFormat f = sheet.getCellFormat(row, col);
			FontMetrics fm = sheet.getFont(f).getFontMetrics();
			int lines = 1;
			if (f.isWrapText()) {
				int width = Math.max(1, sheet.getColumnWidth(col) / CoordinateConverter.TWIPS_PER_PIXEL - 4);
				lines = RangeEditHelper.wrapLines(text, fm, width);
			}
			pixels = Math.max(pixels, lines * fm.getHeight() + 2);
		}
		cr.setHeight((short) Math.min(Short.MAX_VALUE, Math.max(sheet.getDefaultRowHeight(), pixels * CoordinateConverter.TWIPS_PER_PIXEL)));
	}
}
