package com.tf.calcedit.view;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CoordinateConverter;
import com.tf.ccdoc.RangeList;

import java.awt.FontMetrics;

/**
 * Applies the pending cell entry of a sheet (a formula kept while a range was picked) to the
 * cells of a selection, fits the selected columns to their widest displayed text (Column AutoFit
 * Selection), and shows them.
 */
public class RangeEditHelper {

	protected final CalcBook book;
	protected final CalcEditBookView view;

	public RangeEditHelper(CalcBook book, CalcEditBookView view) {
		this.book = book;
		this.view = view;
	}

	public void apply(RangeList selection) {
		ActiveSheet sheet = view == null ? null : view.getActiveSheet();
		if (sheet == null || selection == null) {
			return;
		}
		CalcEditTextPane pane = view.getMasterView();
		if (pane != null && view.isEditing()) {
			String text = pane.getTextControl().getText();
			view.cancelEdit();
			try {
				pane.applyFormulaWithUndo((RangeList) selection.clone(), text, true, false);
			} catch (Exception e) {
				view.handleException(e);
			}
		}
		for (int i = 0; i < selection.getCount(); i++) {
			CcDocumentRowRange r = selection.getRange(i);
			for (int col = r.getMinCol(); col <= Math.min(r.getMaxCol(), ActiveSheet.MAX_COLUMN); col++) {
				fitColumn(sheet, col, r.getMinRow(), Math.min(r.getMaxRow(), sheet.getLastRow()));
			}
		}
		view.updateView();
		view.repaintPanes();
	}

	/** Sets a column to the width of its widest displayed text in rows first..last; a column without text keeps its width. */
	static void fitColumn(ActiveSheet sheet, int col, int first, int last) {
		int pixels = 0;
		for (int row = Math.max(first, sheet.getFirstRow()); row <= last; row++) {
			String text = sheet.getDisplayText(row, col);
			if (text == null || text.length() == 0) {
				continue;
			}
			FontMetrics fm = sheet.getFont(sheet.getCellFormat(row, col)).getFontMetrics();
			String[] lines = text.split("\n");
			for (int l = 0; l < lines.length; l++) {
				pixels = Math.max(pixels, fm.stringWidth(lines[l]) + 5);
			}
		}
		if (pixels > 0) {
			sheet.getColumnInfos().setWidth(col, (short) Math.min(Short.MAX_VALUE, pixels * CoordinateConverter.TWIPS_PER_PIXEL));
		}
	}

	/** The number of lines a text takes when wrapped at words to the width, as cells draw it. */
	static int wrapLines(String text, FontMetrics fm, int width) {
		int lines = 0;
		String[] paragraphs = text.split("\n", -1);
		for (int p = 0; p < paragraphs.length; p++) {
			String line = "";
			String[] words = paragraphs[p].split(" ", -1);
			for (int w = 0; w < words.length; w++) {
				String candidate = line.length() == 0 ? words[w] : line + " " + words[w];
				if (fm.stringWidth(candidate) <= width || line.length() == 0) {
					line = candidate;
				} else {
					lines++;
					line = words[w];
				}
			}
			lines++;
		}
		return lines;
	}
}
