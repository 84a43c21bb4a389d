package com.tf.ccdoc;

/**
 * Builds the reference text of the selection of a sheet, e.g. "=Sheet2!$A$1:$B$4,Sheet2!$D$2",
 * used when the active sheet changes while a range is being picked in a dialog.
 */
public class SheetReferenceBuilder {

	public SheetReferenceBuilder() {
	}

	/** The reference text of the selection of sheet newSheet (oldSheet is the sheet left). */
	public String build(CalcBook book, int oldSheet, int newSheet) {
		if (book == null || newSheet < 0 || newSheet >= book.getSheetCount()) return "";
		ActiveSheet sheet = book.getSheet(newSheet);
		RangeList selection = sheet.getSelection();
		String prefix = DialogHost.quoteSheetName(sheet.getSheetName()) + "!";
		StringBuffer sb = new StringBuffer("=");
		int n = selection == null ? 0 : selection.size();
		for (int i = 0; i < n; i++) {
			CcDocumentRowRange r = (CcDocumentRowRange) selection.get(i).clone();
			r.setAbsolute(true);
			if (i > 0) sb.append(',');
			sb.append(prefix).append(r.toRefString(false, 0, 0));
		}
		return sb.toString();
	}
}
