package com.tf.calcview.edit;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;

/**
 * Helpers for copying cell formats and cell text.
 */
public final class CVFormatUtil {

	private CVFormatUtil() {
	}

	/**
	 * The selection type the format painter takes its formats from: 1 whole sheet, 3 whole rows,
	 * 5 whole columns, 8 cells. Returns 0 when there is no range or more than one, since formats
	 * are taken from one range only.
	 */
	public static int countTargets(ActiveSheet sheet, CcDocumentRowRange[] ranges) {
		if (ranges == null || ranges.length != 1 || ranges[0] == null) {
			return 0;
		}
		return CVEditTypes.getType(ranges[0]);
	}

	/**
	 * The displayed text of the cells: columns separated by tabs, rows ended by line breaks.
	 * Whole rows and columns are cut to the used part of the sheet. Several ranges follow each
	 * other.
	 */
	public static String toText(ActiveSheet sheet, CcDocumentRowRange[] ranges) {
		StringBuffer sb = new StringBuffer();
		if (sheet == null || ranges == null) {
			return "";
		}
		for (int k = 0; k < ranges.length; k++) {
			CcDocumentRowRange r = ranges[k];
			if (r == null) {
				continue;
			}
			int firstRow = r.getMinRow();
			int lastRow = r.getMaxRow();
			int firstCol = r.getMinCol();
			int lastCol = r.getMaxCol();
			if (r.isEntireColumns()) {
				lastRow = Math.max(firstRow, Math.min(lastRow, sheet.getLastRow()));
			}
			if (r.isEntireRows()) {
				int used = sheet.getLastColumn(firstRow, lastRow);
				lastCol = Math.max(firstCol, Math.min(lastCol, used));
			}
			for (int row = firstRow; row <= lastRow; row++) {
				for (int col = firstCol; col <= lastCol; col++) {
					if (col > firstCol) {
						sb.append('\t');
					}
					sb.append(cellText(sheet, row, col));
				}
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	private static String cellText(ActiveSheet sheet, int row, int col) {
		if (!sheet.hasCell(row, col)) {
			return "";
		}
		String s = sheet.getDisplayText(row, col);
		if (s == null) {
			return "";
		}
		if (s.indexOf('\t') >= 0 || s.indexOf('\n') >= 0 || s.indexOf('"') >= 0) {
			return '"' + s.replace("\"", "\"\"") + '"';
		}
		return s;
	}
}
